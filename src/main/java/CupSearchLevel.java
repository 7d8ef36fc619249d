/**
 * Sets up one fixed level by writing into fields it inherits, since none of viewX, dialogTexts,
 * mapLayer or the sprites are declared here. loadLevel loads images, records the screen size and
 * resets the screen. It then fills in three dialog lines, a 19-by-17 tile map, a 9-by-8 wall grid
 * and eleven spawn cells. Finally it positions and appends the player, the wall layer, the
 * warnings, two bombs, the cup, an animated road sprite and, last, the map layer.
 */
public final class CupSearchLevel extends GameLevel 
{
	public boolean active;
	/**
	 * Pairs of cell numbers handed to createWarnings; held in a public field rather than a local,
	 * so they remain reachable after loadLevel returns.
	 */
	public int spawnPoints[][];
	       
	public final void loadLevel(GameScreen screen) {
		loadImages();
        
        viewWidth = screen.getWidth();
        viewHeight = screen.getHeight();
        
        screen.resetScreen();
		// Fixed view offset; unlike KeyLevel, this level does not vary it with screen width.
		viewX = 4;
		viewY = 0;
		
		dialogTexts = new String[] {
			"Phù, cuối cùng thì cũng qua được cửa. Phải hành động thật nhanh!",
			"Ngôi nhà này quá kiên cố. Hắn ta giấu cái cup ở đâu nhỉ?",
			"A, có 1 căn phòng."
		};
		
		// Seventeen rows of 19 tile indexes each, listed top row first; buildMap below takes
		// columns before rows (19, 17), so the array's shape must stay in step with those two
		// arguments.
		int[][] mapArray = new int[][] {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 66, 66, 66, 70, 71, 72, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 13, 14, 15, 73, 74, 75, 0, 0, 0, 0, 0, 0, 28, 29, 30, 0, 40, 41, 42 }, 
			{ 16, 17, 18, 76, 77, 78, 0, 0, 0, 0, 0, 52, 31, 32, 33, 52, 43, 44, 45 }, 
			{ 19, 20, 21, 79, 80, 81, 85, 86, 75, 75, 75, 55, 34, 35, 36, 55, 46, 47, 48 }, 
			{ 22, 23, 24, 82, 83, 84, 88, 89, 90, 87, 132, 58, 37, 38, 39, 58, 49, 50, 51 }, 
			{ 25, 26, 27, 69, 69, 69, 91, 92, 93, 129, 135, 61, 69, 69, 69, 61, 69, 69, 69 }, 
			{ 14, 14, 14, 1, 2, 3, 68, 68, 68, 68, 68, 68, 68, 14, 14, 14, 136, 137, 138 }, 
			{ 14, 14, 14, 4, 5, 6, 68, 68, 68, 68, 68, 68, 68, 14, 14, 14, 139, 140, 141 }, 
			{ 14, 14, 14, 14, 14, 14, 68, 68, 68, 68, 68, 68, 68, 14, 14, 14, 142, 143, 144 }, 
			{ 14, 14, 14, 14, 14, 14, 68, 65, 68, 65, 68, 68, 68, 14, 14, 14, 14, 14, 14 }, 
			{ 94, 95, 96, 66, 66, 14, 68, 68, 68, 68, 68, 68, 68, 14, 14, 14, 14, 14, 14 }, 
			{ 97, 98, 99, 137, 138, 14, 68, 68, 68, 68, 68, 68, 68, 1, 2, 3, 14, 14, 14 }, 
			{ 100, 101, 102, 140, 141, 14, 68, 68, 68, 68, 68, 68, 68, 4, 5, 6, 14, 14, 14 }, 
			{ 103, 104, 105, 143, 144, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }
		};
		spawnPoints = new int[][] {
			{ 14, 6 }, { 14, 8 }, { 12, 8 }, 
			{ 9, 5 }, { 11, 5 }, { 11, 7 }, { 11, 9 }, 
			{ 13, 5 }, { 16, 5 }, { 16, 13 }, { 10, 13 }
		};
		
		buildMap(19, 17, mapArray);
		// These repeat the map's column and row counts passed to buildMap.
		viewTileX = 19;
		viewTileY = 17;
		
		// Eight rows of nine cells, matching buildWallMap(9, 8, ...) below, again columns first.
		int[][] wallMapData = new int[][] {
			{ 2, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 1, 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 }            
		};
		
		// Set up player
		screen.getPlayer().setFrameSequence(screen.playerFrameSequences[1]);
		screen.getPlayer().setPosition(16, 144);
		screen.getLayers().append(screen.getPlayer());
		
		// set up wall layer
		buildWallMap(9, 8, wallMapData);
		wallLayer.setPosition(80, 144);
		screen.getLayers().append(wallLayer);
		
		// The last argument is 3 here and 4 in KeyLevel.
		createWarnings(screen, spawnPoints, 3);
		
		bomb1Sprite.setPosition(176, 156);
		screen.getLayers().append(bomb1Sprite);
		
		bomb2Sprite.setPosition(192, 188);
		screen.getLayers().append(bomb2Sprite);
		
		screen.getCup().setPosition(172, 224);
		// KeyLevel also shows the cup at frame 14.
		screen.getCup().setFrame(14);
		screen.getLayers().append(screen.getCup());
		
		roadSprite.setFrameSequence(new int[]{ 4, 5, 6, 7 });
		roadSprite.setPosition(64, 192);
		screen.getLayers().append(roadSprite);
		
		mapLayer.setPosition(0, 0);
		// The map layer is appended after every sprite, so it is the last entry in the layer list.
		screen.getLayers().append(mapLayer);
	}
}
