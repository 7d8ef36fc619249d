/**
 * The first house room (level 5): a plain 15x20 floor, an 8x7 wall grid at (64, 160) that lines
 * up with the arrow board, four sensors and the cup.
 */
public final class EntranceLevel extends GameLevel
{
	public int spawnPoints[][];

	public final void loadLevel(GameScreen screen) {
		loadImages();

		viewWidth = screen.getWidth();
		viewHeight = screen.getHeight();

		screen.resetScreen();
		viewX = 0;
		viewY = 0;

		dialogTexts = new String[] {
			"Đã qua được căn phòng đầu tiên. Tiếp tục thôi!"
		};

		// Indexed [row][column]: 20 rows of 15 columns. Rows 0 to 2 stay 0; every other cell is
		// tile 68.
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
		// Size in tiles. getOverlayLayer and panTo read these, so with 16-pixel tiles the view
		// pans within 240 by 320 pixels.
		viewTileX = 15;
		viewTileY = 20;

		// Nine columns per row as buildWallMap reads them; LevelEffect scans the first eight.
		// Cells (5, 1) and (3, 4) are the walls inside the board.
		int[][] wallMapData = new int[][] {
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 1, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 1, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 2, 0 }
		};

		// Walking up uses sequence 0 too.
		screen.getPlayer().setFrameSequence(screen.playerFrameSequences[0]);
		// build() records this spot as the respawn point after loadLevel returns.
		screen.getPlayer().setPosition(80, 272);
		// LayerManager paints layers appended earlier on top. So the player covers the walls, and
		// the map, appended last, lies at the bottom.
		screen.getLayers().append(screen.getPlayer());

		buildWallMap(8, 7, wallMapData);
		wallLayer.setPosition(64, 160);
		screen.getLayers().append(wallLayer);

		createWarnings(screen, spawnPoints, 2);

		bomb1Sprite.setPosition(32, 176);
		screen.getLayers().append(bomb1Sprite);

		bomb2Sprite.setPosition(192, 240);
		screen.getLayers().append(bomb2Sprite);

		// Board cell (4, 0): two arrows take the player there from the entrance below cell (1, 6).
		screen.getCup().setPosition(128, 160);
		screen.getCup().setFrame(14);
		screen.getLayers().append(screen.getCup());

		roadSprite.setFrameSequence(new int[]{ 4, 5, 6, 7 });
		roadSprite.setPosition(80, 288);
		screen.getLayers().append(roadSprite);

		mapLayer.setPosition(0, 0);
		screen.getLayers().append(mapLayer);
	}
}
