/*
 * Appends ints to an array that doubles when full; only items[0..size-1] hold values.
 */
package game;

public final class IntList
{
	public int[] items = new int[16];
	public int size = 0;

	public final void add(final int value)
	{
		if(this.size == this.items.length)
		{
			// At 16 entries the array grows to 32.
			final int[] items = new int[this.size * 2];
			System.arraycopy(this.items, 0, items, 0, this.size);
			this.items = items;
		}
		this.items[this.size++] = value;
	}
}
