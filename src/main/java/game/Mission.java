package game;

/**
 * One quest from the quest giver. state: -1 locked, 0 open, 1 active, 2 done. Types: 0 go to map
 * params[2]; 1 kill params[1] foes (params[0] -1 any, else the mission's Target); 2 collect
 * params[1] of item params[0]; 3 beat the boss of mapIndex; 4 survive params[0] seconds in
 * mapIndex; 5 escort the Target along the path in mapIndex; 6 kill params[1] foes in mapIndex.
 */
public class Mission
{
	public int type;
	public int state = -1;
	public boolean finished = false;
	public int mapIndex;
	public int[] params;
	public int[] progress = new int[2];

	/**
	 * Counts (types 1, 2 and 6) are kept in progress[1], seconds (type 4) in progress[0], and the
	 * other types set progress[0] to 1 when they are done.
	 */
	public final boolean isComplete()
	{
		switch(this.type)
		{
			case 1:
			case 2:
			case 6:
				return this.progress[1] >= this.params[1];
			case 4:
				return this.progress[0] >= this.params[0];
			default:
				return this.progress[0] == 1;
		}
	}
}
