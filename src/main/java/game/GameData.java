package game;

/**
 * The game's tables. Art: every set draws one 24x24 cell of sheet.png (0 floor, 1 wall, 2 player,
 * 3 enemy, 4 npc, 5 item and icon, 6 effect, 7 boss) with a single frame, and all sets share one
 * frames table and one actions table of one-tick actions.
 */
public final class GameData
{
	/** One frame of one part: clip 0 at offset 0, 0, untransformed. */
	public static final short[][][] frames = {{{0, 0, 0, 0}}};
	/** Action rows are {ticks, frame}; the icons index up to 36. */
	public static final short[][][] actions = new short[37][][];
	public static final short[][] playerCells = cell(2), enemyCells = cell(3), npcCells = cell(4), itemCells = cell(5), effectCells = cell(6), bossCells = cell(7);
	public static final short[][] tileClips = {{0, 0, 24, 24}, {24, 0, 24, 24}};
	/** Four bytes a tile, [2] the clip and [3] the transform: layer 0 floor, layer 1 wall. */
	public static final byte[][] tileset = {{0, 0, 0, 0}, {0, 0, 1, 0}};
	public static final short[][] numberClips = effectCells, npcClips = npcCells, townsfolkClips = npcCells, allyClips = npcCells, specialClips = npcCells, turretClips = enemyCells, itemClips = itemCells, iconClips = itemCells, pickupClips = itemCells, markerClips = itemCells, rewardClips = itemCells, beamClips = effectCells, effectClips = effectCells, loadingClips = effectCells, weaponClips = bossCells, menuClips = bossCells;
	public static final short[][][] numberFrames = frames, npcFrames = frames, townsfolkFrames = frames, allyFrames = frames, specialFrames = frames, turretFrames = frames, itemFrames = frames, iconFrames = frames, pickupFrames = frames, markerFrames = frames, rewardFrames = frames, beamFrames = frames, effectFrames = frames, loadingFrames = frames, weaponFrames = frames, menuFrames = frames;
	public static final short[][][] numberActions = actions, npcActions = actions, townsfolkActions = actions, allyActions = actions, specialActions = actions, turretActions = actions, itemActions = actions, iconActions = actions, pickupActions = actions, markerActions = actions, rewardActions = actions, beamActions = actions, effectActions = actions, loadingActions = actions, weaponActions = actions, menuActions = actions;
	/** Player layers 0..2 (legs, body, shotgun), then 3 the bullet. */
	public static final short[][][] playerClips = {playerCells, playerCells, playerCells, effectCells};
	public static final short[][][][] playerFrames = {frames, frames, frames, frames};
	public static final short[][][][] playerActions = {actions, actions, actions, actions};
	/** By enemy kind; kinds 6 and 7 also draw the shots 50 and 51. */
	public static final short[][][] enemyClips = {enemyCells, enemyCells, enemyCells, enemyCells, enemyCells, enemyCells, enemyCells, enemyCells};
	public static final short[][][][] enemyFrames = {frames, frames, frames, frames, frames, frames, frames, frames};
	public static final short[][][][] enemyActions = {actions, actions, actions, actions, actions, actions, actions, actions};

	/** A row a map index: {id or -1, up, down, left, right, x, y, w, h}; the map is w/4 x h/4 tiles. */
	public static final int[][] rooms = new int[45][];
	public static final String[] mapNames = new String[45];
	/** Things on the maps: {map, what, tileX, tileY, value}. what: 0 enemy (value = kind), 1 trap, 2 turret (value = range in px), 3 hazard, 4 block, 5 chest, 6 npc (value = id), 7 crowd (value = layer), 8 walker. */
	public static final int[][] spawns = {
		{44, 6, 3, 3, 1}, {44, 6, 6, 3, 2}, {44, 6, 13, 3, 3}, {44, 6, 16, 3, 4}, {44, 6, 3, 12, 5}, {44, 6, 6, 12, 6}, {44, 6, 13, 12, 7}, {44, 6, 16, 12, 8}, {44, 6, 10, 5, 9},
		{44, 7, 4, 6, 0}, {44, 7, 5, 6, 1}, {44, 7, 4, 5, 2}, {44, 8, 2, 10, 0}, {44, 8, 15, 6, 0},
		{0, 6, 5, 5, 10}, {0, 0, 14, 4, 0}, {0, 0, 5, 11, 1}, {0, 0, 15, 12, 2}, {0, 0, 10, 3, 3}, {0, 1, 8, 13, 0}, {0, 3, 3, 13, 0}, {0, 4, 14, 8, 0}, {0, 5, 17, 2, 0},
		{1, 0, 4, 4, 4}, {1, 0, 15, 4, 5}, {1, 0, 5, 12, 6}, {1, 0, 14, 12, 7}, {1, 0, 10, 4, 1}, {1, 2, 17, 13, 120}, {1, 4, 6, 8, 0}, {1, 5, 2, 2, 0}, {1, 3, 8, 13, 0},
		{37, 0, 5, 5, 3}, {37, 0, 14, 10, 5}, {37, 5, 10, 13, 0}
	};
	/** Roles by npc id: 9 has the special art and 10, the soldier in field 0, the generic art. */
	public static final int[] npcRoles = {0, 0, 0, 0, 0, 0, 0, 0, 0, 20, -1};
	/** Ids of town 44's merchant, supplier, repairer, upgrader and three story npcs. */
	public static final int[][] shopNpcIds = {{1, 2, 3, 4, 5, 6, 7}};
	public static final int questGiverId = 8;
	public static final String[] npcTalk = {
		"",
		"",
		"",
		"Giáp đã được sửa chữa.",
		"",
		"Thành phố này đã yên bình quá lâu rồi.",
		"Phía đông có nhiều kẻ thù, hãy cẩn thận.",
		"Pháo đài phía nam có một tên trùm rất mạnh.",
		"",
		"Tôi đang đợi một người bạn.",
		"Đừng đi qua cổng khi chưa sẵn sàng."
	};
	/** Hp, experience and touch damage by enemy kind. */
	public static final int[] enemyHp = {30, 40, 50, 60, 80, 100, 40, 60};
	public static final int[] enemyExp = {10, 12, 15, 18, 22, 26, 15, 20};
	public static final int[] enemyDamage = {5, 6, 7, 8, 9, 10, 5, 6};
	/** {type, mapIndex, params[0], params[1], params[2], experience reward}, given in this order. */
	public static final int[][] missions = {
		{0, 1, -1, 0, 1, 50},
		{1, 0, 0, 1, 0, 60},
		{2, 1, 1, 3, 0, 80},
		{4, 1, 20, 0, 0, 80},
		{5, 0, 0, 0, 0, 100},
		{6, 1, 0, 5, 0, 100},
		{3, 36, 0, 0, 0, 200}
	};
	public static final String[] missionTalk = {
		"Hãy đến Rừng mưa xem tình hình.",
		"Hạ gục tên chỉ huy ở Cánh đồng.",
		"Thu thập 3 tài liệu ở Rừng mưa.",
		"Trụ vững 20 giây ở Rừng mưa.",
		"Hộ tống người bạn qua Cánh đồng.",
		"Tiêu diệt 5 kẻ thù ở Rừng mưa.",
		"Đánh bại tên trùm ở Pháo đài."
	};
	/** The kill-target mission's foe, and the escort route, in tiles. */
	public static final int[] targetTile = {16, 3};
	public static final int[][] escortTiles = {{3, 8}, {6, 8}, {6, 12}, {10, 12}};
	public static final String[] itemNames = {"Hộp máu", "Tài liệu", "", "", "", "", "", "", "", "", "", "", "Tiền"};
	public static final String helpText = "Phím mũi tên: di chuyển. Phím 5 hoặc giữa: bắn. Phím 9: pháo. Phím 0: bản đồ. Phím mềm trái: thoát, phải: tạm ngưng.";
	public static final String aboutText = "Shen Yunlong chiến đấu để bảo vệ thị trấn. Phiên bản 1.0.";
	public static final String ghbUrl = "http://gamehub.example";
	public static final String smsNumber = "5555";

	static
	{
		for(int i = 0; i < actions.length; ++i)
		{
			actions[i] = new short[][] {{1, 0}};
		}
		for(int i = 0; i < rooms.length; ++i)
		{
			rooms[i] = new int[] {-1, -1, -1, -1, -1, 0, 0, 0, 0};
		}
		rooms[44] = new int[] {44, -1, -1, -1, 0, 0, 0, 80, 64};
		rooms[0] = new int[] {0, -1, -1, 44, 1, 100, 0, 80, 64};
		rooms[1] = new int[] {1, -1, 36, 0, -1, 200, 0, 80, 64};
		rooms[36] = new int[] {36, 1, 37, -1, -1, 200, 84, 80, 64};
		rooms[37] = new int[] {37, 36, -1, -1, -1, 200, 168, 80, 64};
		mapNames[44] = "Thị Trấn";
		mapNames[0] = "Cánh Đồng";
		mapNames[1] = "Rừng Mưa";
		mapNames[36] = "Pháo Đài";
		mapNames[37] = "Sau Cổng";
	}

	private static short[][] cell(final int index)
	{
		return new short[][] {{(short)(index * 24), 0, 24, 24}};
	}
}
