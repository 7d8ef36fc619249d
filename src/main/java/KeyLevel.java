/**
 * Builds a level in the same order as CupSearchLevel, but turns scrolling on at construction,
 * chooses the vertical view offset from screen width and switches screen input off. Its map is 17
 * columns by 20 rows, it supplies thirteen spawn cells, and it places the road sprite hidden.
 */
public final class KeyLevel extends GameLevel
{	
	public int spawnPoints[][];
	
	public KeyLevel() {
		// Set in the constructor rather than in loadLevel, so the flag holds from creation, before
		// the level is loaded.
		scrolling = true;
	}
       
	public final void loadLevel(GameScreen screen) {
		loadImages();
        
        viewWidth = screen.getWidth();
        viewHeight = screen.getHeight();
        
        screen.resetScreen();
        
        // Only the vertical offset depends on width: a 240-pixel-wide screen gets viewY 2, a
        // 320-pixel one gets 40, and viewX is 8 either way.
        if (viewWidth < 300) {
			viewX = 8;
			viewY = 2;
		} else {
			viewX = 8;
			viewY = 40;
		}

		// Nothing in loadLevel sets this back to true, so input stays off after loading until
		// other code enables it.
		screen.inputEnabled = false;
		
		dialogTexts = new String[] {
			"Lấy được chìa khóa rồi!",
			"Chắc chắn đây là chìa khóa để mở 1 căn phòng bí mật khác.",
			"Bực mình thật! Hắn để chiếc cup ở đâu? Thời gian càng ngày càng gấp rút."
		};
		
		// Twenty rows of 17 tile indexes, matching buildMap(17, 20, ...) with columns first.
		int[][] mapArray = new int[][] {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			{ 28, 29, 30, 0, 53, 54, 0, 53, 41, 54, 0, 40, 54, 0, 28, 29, 30 }, 
			{ 31, 32, 33, 55, 56, 57, 52, 43, 44, 45, 52, 56, 57, 55, 31, 32, 33 }, 
			{ 34, 35, 36, 58, 59, 60, 55, 46, 47, 48, 55, 59, 60, 58, 34, 35, 36 }, 
			{ 37, 38, 39, 61, 38, 38, 9, 49, 50, 51, 9, 38, 38, 61, 37, 38, 39 }, 
			{ 69, 69, 69, 69, 69, 69, 12, 69, 69, 69, 12, 69, 69, 69, 69, 69, 69 }, 
			{ 7, 8, 1, 2, 3, 68, 68, 68, 68, 68, 65, 68, 1, 3, 14, 14, 14 }, 
			{ 10, 8, 4, 5, 6, 68, 68, 68, 68, 68, 68, 68, 4, 6, 14, 14, 14 }, 
			{ 7, 8, 136, 137, 138, 68, 68, 68, 68, 68, 68, 68, 136, 138, 14, 14, 14 }, 
			{ 10, 8, 139, 140, 141, 68, 68, 68, 68, 68, 68, 68, 139, 141, 14, 14, 14 }, 
			{ 7, 8, 142, 143, 144, 68, 68, 68, 68, 68, 68, 68, 142, 144, 14, 14, 14 }, 
			{ 10, 8, 2, 2, 3, 68, 68, 68, 68, 68, 68, 68, 1, 3, 14, 14, 14 }, 
			{ 7, 8, 4, 5, 6, 68, 68, 65, 68, 68, 68, 68, 4, 6, 14, 14, 14 }, 
			{ 10, 8, 14, 14, 14, 68, 68, 68, 68, 68, 68, 68, 14, 14, 13, 14, 15 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 17, 18 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 17, 18 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 17, 18 }, 
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 26, 27 }
		};
		// Thirteen cell pairs, passed to createWarnings with 4 rather than the 3 used by
		// CupSearchLevel.
		spawnPoints = new int[][] {
			{ 12, 5 }, { 11, 8 }, { 13, 8 }, { 12, 10 }, 
			{ 8, 4 }, { 14, 4 }, { 15, 4 }, 
			{ 14, 10 }, { 15, 10 }, 
			{ 14, 12 }, { 12, 12 }, { 10, 12 }, { 8, 12 }
		};
		
		buildMap(17, 20, mapArray);
		viewTileX = 17;
		viewTileY = 20;
		
		int[][] wallMapData = new int[][] {
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 0, 0, 0 }            
		};
		
		// Set up player
		screen.getPlayer().setFrameSequence(screen.playerFrameSequences[1]);
		screen.getPlayer().setPosition(128, 112);
		screen.getLayers().append(screen.getPlayer());
		
		// set up wall layer
		buildWallMap(9, 8, wallMapData);
		wallLayer.setPosition(64, 128);
		screen.getLayers().append(wallLayer);
		
		createWarnings(screen, spawnPoints, 4);
		
		bomb1Sprite.setPosition(96, 140);
		screen.getLayers().append(bomb1Sprite);
		
		bomb2Sprite.setPosition(160, 156);
		screen.getLayers().append(bomb2Sprite);
		
		screen.getCup().setPosition(92, 192);
		screen.getCup().setFrame(14);
		screen.getLayers().append(screen.getCup());
		
		roadSprite.setFrameSequence(new int[]{ 4, 5, 6, 7 });
		roadSprite.setPosition(208, 176);
		// The road sprite is placed and appended but starts hidden; CupSearchLevel never hides it.
		roadSprite.setVisible(false);
		screen.getLayers().append(roadSprite);
		
		mapLayer.setPosition(0, 0);
		screen.getLayers().append(mapLayer);
	}
}
