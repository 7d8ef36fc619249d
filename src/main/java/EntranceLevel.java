/**
 * The first house room (level 5): a plain 15x20 floor, an 8x7 wall grid at (64, 160) that lines
 * up with the arrow board, four sensors and the cup.
 */
public final class EntranceLevel extends GameLevel
{
	public int spawnPoints[][];

	public final void loadLevel(GameScreen lp) {
		loadImages();

		viewWidth = lp.getWidth();
		viewHeight = lp.getHeight();

		lp.resetScreen();
		viewX = 0;
		viewY = 0;

		dialogTexts = new String[] {
			"Đã qua được căn phòng đầu tiên. Tiếp tục thôi!"
		};

		int[][] mapArray = new int[20][15];
		for (int row = 3; row < 20; row++) {
			for (int col = 0; col < 15; col++) {
				mapArray[row][col] = 68;
			}
		}
		// Each pair is {row, column} in tiles; the board starts at tile (4, 10).
		spawnPoints = new int[][] {
			{ 10, 5 }, { 13, 10 }, { 12, 6 }, { 15, 9 }
		};

		buildMap(15, 20, mapArray);
		viewTileX = 15;
		viewTileY = 20;

		// Nine columns per row as buildWallMap reads them; LevelEffect scans the first eight.
		// Cells (5, 1) and (3, 4) are the walls inside the board.
		int[][] EntryMap = new int[][] {
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 1, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 1, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 }
		};

		lp.getPlayer().setFrameSequence(lp.playerFrameSequences[0]);
		lp.getPlayer().setPosition(80, 272);
		lp.getLayers().append(lp.getPlayer());

		buildWallMap(8, 7, EntryMap);
		wallLayer.setPosition(64, 160);
		lp.getLayers().append(wallLayer);

		createWarnings(lp, spawnPoints, 2);

		bomb1Sprite.setPosition(32, 176);
		lp.getLayers().append(bomb1Sprite);

		bomb2Sprite.setPosition(192, 240);
		lp.getLayers().append(bomb2Sprite);

		// Board cell (4, 0): two arrows take the player there from the entrance below cell (1, 6).
		lp.getCup().setPosition(128, 160);
		lp.getCup().setFrame(14);
		lp.getLayers().append(lp.getCup());

		roadSprite.setFrameSequence(new int[]{ 4, 5, 6, 7 });
		roadSprite.setPosition(80, 288);
		lp.getLayers().append(roadSprite);

		mapLayer.setPosition(0, 0);
		lp.getLayers().append(mapLayer);
	}
}
