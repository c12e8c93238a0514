/*
 * A map Sprite with five int fields, all 0 except parentIndex (-1).
 */
package game;

public class Npc extends Sprite
{
	public int role = 0;
	public int layer = 0;
	public int parentIndex = -1;
	public int npcId = 0;
	public int questFlag = 0;
}
