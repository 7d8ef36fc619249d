/*
 * Builds one town area for the level stored in the GameScreen and runs its per-call logic. enter
 * loads images and fills a 32 by 28 grid of 16-pixel tiles. It then stacks copied tile overlays,
 * the player, cars and six ActorSprite characters into the screen's LayerManager. checkTriggers
 * clears the screen's movement flags at walls and reorders overlays around the player, while
 * render moves the camera, paints, types dialog and steps the chase, smoke and character patrols.
 * moveCars drives the level 0 car crash, and public fields carry state that GameScreen reads and
 * advances; enter must run before the other methods because they use what it creates.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Only levels 0, 2 and 4 get a player position and level-specific sprites in enter; other level
 * values skip those branches.
 */
public final class TownMap {

	/**
	 * One tile sheet serves the world layer and every overlay, so overlay cells reuse the world
	 * grid's tile indices.
	 */
	private Image townMapImage;

	private Image hotelImage;

	private Image nypdImage;

	private Image gunImage;

	private Image garbageImage;

	private Image cars1Image;

	private Image cars2Image;

	private Image cars3Image;

	private Image carracImage;

	private Image khoiImage;

	/**
	 * Sixteen frames of 64 by 64, created only when the level is not 4.
	 */
	private Sprite khoiSprite;

	/**
	 * Three 35 by 35 frames cut from the screen's key image; exists only off level 4, where
	 * crossSprite takes its place in render.
	 */
	private Sprite pedestrianSprite;

	/**
	 * Frames of 111 by 44; on level 0 it replaces the two colliding cars, on level 2 it is placed
	 * at entry.
	 */
	private Sprite carracSprite;

	private Sprite garbageSprite;

	private TiledLayer roadLayer;

	/**
	 * Appended before the player, so it always paints over the player.
	 */
	private TiledLayer buildingLayer;

	/**
	 * Put on top only while the player is in the band checked near the end of checkTriggers.
	 */
	private TiledLayer wallLayer;

	private TiledLayer lowerStripLayer;

	private TiledLayer upperStripLayer;

	/**
	 * Chooses between two road-edge rules in checkTriggers: without it the player is stopped going
	 * down at y 224, with it going up at y 240.
	 */
	private boolean roadLayerShown;

	private Sprite car1Sprite;

	/**
	 * Created on levels 0 and 4; render moves it 10 pixels left per call while car2Moving is set.
	 */
	public Sprite car2Sprite;

	private Sprite car3Sprite;

	/**
	 * The full 512 by 448 map, appended last so it is the bottom layer.
	 */
	private TiledLayer worldLayer;

	private int viewWidth;

	private int viewHeight;

	/**
	 * While set, render stops following the player, forces a fixed camera and draws bars; a chase
	 * timeout clears it.
	 */
	public boolean cameraLocked;

	/**
	 * Set by the crash in moveCars or at entry on levels 2 and 4; it turns off the caught test and
	 * enables the carrac animation and kind 1 movement.
	 */
	public boolean chaseActive;

	/**
	 * -1 means idle; render sets it to 0 when the crash animation ends. Nothing in this class
	 * increases it, and reaching 5000 ends the chase.
	 */
	public int chaseTimer;

	/**
	 * Nothing in this class increases it; reaching 3000 starts a smoke puff and resets it to 0.
	 */
	public int shotTimer;

	/**
	 * Records whether car3Sprite was last moved in front of the player, so each crossing of y 160
	 * reorders it once.
	 */
	private boolean car3Visible;

	/**
	 * Same role for carracSprite around y 176.
	 */
	private boolean car3LowerVisible;

	/**
	 * Level 4 counterpart for car2Sprite around y 208 and 224.
	 */
	private boolean car2Visible;

	public boolean explosionActive;

	/**
	 * Only read here; the smoke advances a frame when it is even.
	 */
	public int explosionFrameCounter;

	/**
	 * Cached from the player sprite at the start of checkTriggers and render.
	 */
	private int playerX;

	private int playerY;

	/**
	 * Top-left corner of the view window in world pixels.
	 */
	private int cameraX;

	private int cameraY;

	/**
	 * Scratch slot that carries a loaded image to the second character of a pair, then is set to
	 * null.
	 */
	private Image npcImage;

	/**
	 * Scratch reference reused by each loop; it carries nothing between calls.
	 */
	private ActorSprite currentNpc;

	/**
	 * Set in enter only on levels 0 and 2; render indexes it with dialogIndex.
	 */
	public String[] dialogLines;

	private String[] townDialogs = {
		"Này anh bạn, biết Jim Baruva ở đâu không?",
		"Hắn hay vào quán bar Black Cat, nhưng muốn nhận ra hắn là ai?",
		"thì anh phải có hồ sơ tuyệt mật về hắn ở nhà kho cảnh sát.",
		"Làm thế nào để vào được đấy?",
		"Đây là khu phố hỗn loạn, cơ hội của anh sẽ đến ngay thôi!",
		"Cơ hội của a đến rồi đấy!"
	};

	/**
	 * Eight lines used on level 2.
	 */
	private String[] alleyDialogs = {
		"Tôi biết anh bạn đang tìm ai?",
		"Sao ông biết?",
		"Hắn hay vào quán bar đó nhưng ở trong đó",
		"có rất nhiều đàn em  của hắn và cả các băng nhóm đối đầu!",
		"Tôi làm j để tiếp cận hắn?",
		"Anh cần phải gây ra một vụ ẩu đả",
		"Bằng cách nào?",
		"Anh sẽ mua thuốc nổ chứ"
	};

	/**
	 * Set while the player touches the talking character; render then blinks a prompt.
	 */
	public boolean showSpeech;

	/**
	 * While set, render draws the dialog box and keeps showSpeech cleared.
	 */
	public boolean dialogActive;

	/**
	 * Blocks the prompt from being set; on level 2 it is cleared when the player walks away unless
	 * screen.flags[13] is set, and it lets the kind 4 character reverse.
	 */
	public boolean suspectSeen;

	public int dialogIndex;

	/**
	 * Encoded glyph bytes shared by the prompt and the current dialog line.
	 */
	private byte[] speechBytes;

	/**
	 * Counts prompt calls; its parity makes the prompt blink.
	 */
	private int speechTimer;

	/**
	 * False until the current line has been encoded; typing starts on the following call.
	 */
	public boolean dialogStarted;

	/**
	 * Characters of the current line drawn so far, one more per call up to the line length.
	 */
	public int typedCharCount;

	private int dialogHoldTimer;

	/**
	 * Set together with a new dialogIndex so render clears dialogStarted and types the new line
	 * from zero.
	 */
	public boolean dialogJustEnded;

	/**
	 * False while enter runs and true only once every layer has been appended.
	 */
	public boolean initialized;

	/**
	 * Last camera values reached while following the player; restored when the chase ends.
	 */
	private int savedCameraX;

	private int savedCameraY;

	private Image crossImage;

	/**
	 * Level 4 only: frames 12 to 15 of 16 by 16 cells.
	 */
	private Sprite crossSprite;

	public boolean car2Moving;

	/**
	 * Set on level 4 in the band at y 228; render then draws taller bars.
	 */
	public boolean screenFlash;

	/**
	 * Rebuilds the area for screen.level. Layer order matters: overlays are appended before the
	 * player so they paint over it, the player before the cars and characters, and worldLayer
	 * last.
	 */
	public final void enter(GameScreen screen) {
		viewWidth = screen.getWidth();
		viewHeight = screen.getHeight();
		screen.resetScreen();
		// Keeps the chase timeout idle until the crash animation sets it to 0.
		chaseTimer = -1;
		initialized = false;
		// Tile indices of the whole town: 28 rows of 32 columns; parts are reused for overlay layers
		int[][] tiles = {
			{ 1, 68, 68, 68, 68, 68, 32, 68, 68, 68, 68, 68, 1, 68, 68, 68, 68, 68, 32, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71 },
			{ 1, 68, 2, 68, 2, 68, 32, 68, 68, 68, 68, 68, 1, 68, 2, 68, 2, 68, 32, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71 },
			{ 1, 68, 33, 68, 33, 68, 32, 68, 68, 68, 68, 68, 1, 68, 33, 68, 33, 68, 32, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71, 71 },
			{ 1, 68, 64, 68, 64, 68, 32, 68, 68, 68, 68, 68, 1, 68, 64, 68, 64, 68, 32, 71, 71, 14, 15, 15, 15, 15, 15, 15, 15, 15, 16, 71 },
			{ 1, 68, 68, 68, 68, 68, 32, 68, 2, 68, 2, 68, 1, 68, 68, 68, 68, 68, 32, 71, 71, 45, 46, 46, 46, 46, 46, 46, 46, 46, 47, 71 },
			{ 1, 68, 68, 68, 68, 68, 32, 68, 33, 68, 33, 68, 1, 68, 68, 68, 68, 68, 32, 71, 71, 45, 46, 46, 46, 46, 46, 46, 46, 46, 47, 71 },
			{ 1, 32, 68, 5, 68, 1, 32, 68, 64, 68, 64, 68, 1, 9, 10, 10, 10, 11, 32, 71, 71, 76, 77, 77, 77, 77, 77, 77, 77, 77, 78, 71 },
			{ 1, 32, 68, 36, 68, 1, 32, 68, 68, 68, 68, 68, 1, 40, 41, 41, 41, 42, 32, 12, 13, 72, 17, 18, 72, 17, 18, 72, 17, 18, 72, 7 },
			{ 3, 4, 63, 67, 63, 3, 4, 63, 63, 63, 63, 63, 3, 40, 41, 41, 41, 42, 4, 43, 44, 73, 48, 49, 73, 79, 80, 73, 79, 80, 19, 7 },
			{ 34, 6, 69, 7, 7, 8, 35, 69, 7, 7, 7, 7, 34, 40, 41, 41, 41, 42, 35, 74, 75, 73, 48, 49, 19, 73, 73, 73, 19, 73, 19, 7 },
			{ 65, 37, 38, 38, 38, 39, 66, 7, 7, 7, 7, 7, 65, 40, 41, 41, 41, 42, 66, 7, 69, 7, 7, 7, 7, 7, 7, 69, 7, 7, 7, 7 },
			{ 69, 7, 7, 69, 69, 7, 7, 7, 7, 7, 69, 7, 69, 7, 69, 7, 69, 69, 7, 7, 7, 7, 7, 7, 69, 7, 7, 7, 7, 7, 7, 7 },
			{ 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 },
			{ 7, 50, 50, 7, 7, 7, 50, 50, 7, 7, 7, 50, 50, 7, 7, 7, 7, 50, 50, 7, 7, 7, 50, 50, 7, 7, 7, 50, 50, 7, 7, 7 },
			{ 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 20, 20, 20, 21, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 51, 51, 51, 52, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 22, 55, 22, 23, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 26, 27, 27, 27, 27, 27, 27, 28, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 51, 86, 51, 52, 7, 56, 56, 56, 56, 56, 56, 56, 56, 7, 57, 58, 58, 58, 58, 58, 58, 59, 12, 13, 7, 7, 12, 13, 12, 13, 12, 13 },
			{ 51, 51, 51, 52, 83, 56, 56, 56, 56, 56, 56, 56, 56, 7, 57, 58, 58, 58, 58, 58, 58, 59, 43, 44, 7, 69, 43, 44, 43, 44, 43, 44 },
			{ 51, 51, 51, 52, 83, 7, 7, 7, 7, 69, 7, 7, 7, 87, 57, 58, 58, 58, 58, 58, 58, 59, 74, 75, 7, 7, 74, 75, 74, 75, 74, 75 },
			{ 51, 51, 51, 52, 83, 69, 7, 7, 7, 7, 7, 7, 7, 87, 57, 51, 51, 51, 51, 51, 51, 59, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 51, 51, 22, 23, 83, 7, 7, 7, 69, 7, 7, 7, 69, 87, 88, 89, 89, 89, 89, 89, 89, 90, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 84, 85, 53, 54, 83, 7, 7, 7, 7, 7, 7, 7, 7, 87, 91, 92, 93, 92, 93, 93, 92, 60, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 84, 85, 53, 54, 83, 7, 7, 7, 7, 7, 69, 7, 7, 87, 29, 30, 30, 30, 30, 30, 30, 62, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 84, 85, 53, 54, 83, 7, 7, 7, 7, 7, 7, 7, 7, 87, 29, 61, 61, 61, 61, 61, 61, 62, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 84, 85, 7, 7, 83, 69, 7, 7, 7, 7, 7, 7, 7, 87, 29, 31, 31, 31, 31, 31, 31, 62, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 },
			{ 7, 7, 7, 7, 83, 7, 7, 69, 7, 7, 7, 7, 69, 87, 7, 69, 7, 7, 7, 7, 69, 7, 83, 7, 7, 7, 7, 7, 7, 7, 7, 7 }
		};

		// Any exception stops loading at the failing call and is ignored, leaving the rest of this
		// block's resources unset.
		try {
			townMapImage = Image.createImage("/townmap.png");
			// 32 by 28 cells of 16 pixels give the 512 by 448 world that render and checkTriggers
			// use as bounds.
			worldLayer = new TiledLayer(32, 28, townMapImage, 16, 16);
			for (int row = 0; row < 28; row++){
				for (int col = 0; col < 32; col++) {
					worldLayer.setCell(col, row, tiles[row][col]);
				}
			}

			roadLayer = new TiledLayer(4, 2, townMapImage, 16, 16);
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 4; col++) {
					// Rows 15 and 16, columns 0 to 3; positioned later at (0,240), the same spot
					// in the world.
					roadLayer.setCell(col, row, tiles[row + 15][col]);
				}
			}

			buildingLayer = new TiledLayer(8, 7, townMapImage, 16, 16);
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 8; col++) {
					// Rows 17 to 23, columns 14 to 21, so it lands at (14*16, 17*16) = (224,272).
					buildingLayer.setCell(col, row, tiles[row + 17][col + 14]);
				}
			}

			wallLayer = new TiledLayer(10, 3, townMapImage, 16, 16);
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 10; col++) {
					// Cell 0 is empty in a TiledLayer, so columns 2 and 3 leave a gap in the copy
					// of rows 18 to 20, columns 22 to 31.
					if (col != 2 && col != 3) {
						wallLayer.setCell(col, row, tiles[row + 18][col + 22]);
					} else {
						wallLayer.setCell(col, row, 0);
					}
				}
			}

			lowerStripLayer = new TiledLayer(4, 1, townMapImage, 16, 16);
			upperStripLayer = new TiledLayer(2, 1, townMapImage, 16, 16);
			for (int row = 0; row < 1; row++) {
				for (int col = 0; col < 4; col++) {
					// Column 1 is skipped and keeps the empty cell 0 that a new TiledLayer starts
					// with.
					if (col == 0 || col == 2 || col == 3) {
						lowerStripLayer.setCell(col, 0, tiles[17][col]);
					}
				}
			}
			for (int row = 0; row < 1; row++) {
				for (int col = 0; col < 2; col++) {
					// Copies row 17 columns 2 and 3 (22 and 23), the same indices that row 22
					// holds there, matching its placement at (32,352).
					upperStripLayer.setCell(col, 0, tiles[17][col + 2]);
				}
			}

			if (screen.level != 4) {
				khoiImage = Image.createImage("/khoi.png");
				carracImage = Image.createImage("/carrac.png");
				carracSprite = new Sprite(carracImage, 111, 44);
				khoiSprite = new Sprite(khoiImage, 64, 64);
				// All sixteen frames in order; render removes the sprite when the sequence wraps
				// back to 0.
				khoiSprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 });
				khoiSprite.setFrame(0);
			}

			gunImage = Image.createImage("/gun.png");
			hotelImage = Image.createImage("/hotel.png");
			nypdImage = Image.createImage("/nypd.png");
			garbageImage = Image.createImage("/garbage.png");
			garbageSprite = new Sprite(garbageImage, 24, 24);

			cars1Image = Image.createImage("/cars1.png");
			cars2Image = Image.createImage("/cars2.png");
			cars3Image = Image.createImage("/cars3.png");

			if (screen.level != 4) {
				pedestrianSprite = new Sprite(screen.getKeyImage(), 35, 35);
				pedestrianSprite.setFrameSequence(new int[] { 0, 1, 2 });
				pedestrianSprite.setFrame(0);
			} else {
				crossImage = Image.createImage("/chiduong.png");
				crossSprite = new Sprite(crossImage, 16, 16);
				crossSprite.setFrameSequence(new int[] { 12, 13, 14, 15 });
				crossSprite.setFrame(0);
			}

			car3Sprite = new Sprite(cars3Image, 64, 32);
		} catch (Exception ignored) {
		}

		// Start positions and dialog lines differ per level.
		if (screen.level == 0) {
			screen.getPlayer().setPosition(32, 240);
			dialogLines = townDialogs;
		}
		if (screen.level == 2) {
			screen.getPlayer().setPosition(240, 160);
			dialogLines = alleyDialogs;
		}
		if (screen.level == 4) {
			screen.getPlayer().setPosition(208, 384);
			// Starting camera for level 4; render replaces it once the player is inside the follow
			// bounds.
			cameraX = 96;
			cameraY = 170;
		}

		garbageSprite.setPosition(40, 408);
		roadLayer.setPosition(0, 240);
		buildingLayer.setPosition(224, 272);
		wallLayer.setPosition(352, 288);
		car3Sprite.setPosition(144, 176);
		lowerStripLayer.setPosition(0, 272);
		upperStripLayer.setPosition(32, 352);

		// LayerManager paints index 0 on top and append adds at the back, so these two overlays
		// cover the player appended next.
		screen.getLayers().append(buildingLayer);
		screen.getLayers().append(upperStripLayer);
		screen.getLayers().append(screen.getPlayer());

		if (screen.level == 0) {
			// 21 entries that hold frame 5 for nine steps; render watches for the last index, 20.
			carracSprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 7, 8, 9, 10, 11, 12 });
			car1Sprite = new Sprite(cars1Image, 64, 32);
			car2Sprite = new Sprite(cars2Image, 64, 32);
			// The cars start 944 pixels apart and moveCars closes the gap.
			car1Sprite.setPosition(-384, 192);
			car2Sprite.setPosition(560, 192);
			screen.getLayers().append(car1Sprite);
			screen.getLayers().append(car2Sprite);
		}

		if (screen.level == 2) {
			// Level 2 starts straight in the five-entry loop, so index 20 is never reached and
			// chaseTimer stays -1.
			carracSprite.setFrameSequence(new int[] { 8, 9, 10, 11, 12 });
			carracSprite.setPosition(64, 192);
			carracSprite.setFrame(0);
			screen.getLayers().append(carracSprite);
			chaseActive = true;
		}

		if (screen.level == 4) {
			chaseActive = true;
			// Appended further down, after the characters.
			car2Sprite = new Sprite(cars2Image, 64, 32);
			car2Sprite.setPosition(112, 224);
		}

		screen.getLayers().append(car3Sprite);
		screen.getLayers().append(garbageSprite);

		// Six characters, indices 0 to 5. When ActorSprite.allSprites already holds six, the
		// existing ones are fetched and reset with setState(kind) instead of created; position,
		// health and score are reassigned either way.
		for (int npcIndex = 0; npcIndex < 6; npcIndex++) {
			if (npcIndex == 0) {
				if (ActorSprite.allSprites.size() < 6) {
					if (npcImage == null) {
						try {
							npcImage = Image.createImage("/cop.png");
						} catch (IOException ignored) {
						}
					}
					currentNpc = new ActorSprite(npcImage, 16, 32, 1);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
					currentNpc.setState(currentNpc.kind);
				}
				// render reads health and score as tile numbers: for kind 1 the stop lines are
				// y=(score+3)*16 and x=(health+4)*16, here 176 and 128.
				if (screen.level == 0) {
					currentNpc.setPosition(64, 128);
					currentNpc.health = 4;
					currentNpc.score = 8;

				} else if (screen.level == 2 || screen.level == 4) {
					currentNpc.setPosition(128, 176);
					currentNpc.health = 8;
					currentNpc.score = 11;
					currentNpc.clearStates();
				}
			}
			if (npcIndex == 1) {
				if (ActorSprite.allSprites.size() < 6) {
					currentNpc = new ActorSprite(npcImage, 16, 32, 1);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
					currentNpc.setState(currentNpc.kind);
				}
				// For kind 1 this gives x stop (2+4)*16 = 96, reached from 32 in 4-pixel steps.
				if (screen.level == 0) {
					currentNpc.setPosition(32, 128);
					currentNpc.health = 2;
					currentNpc.score = 8;
				} else if (screen.level == 2 || screen.level == 4) {
					currentNpc.setPosition(96, 176);
					currentNpc.health = 6;
					currentNpc.score = 11;
					currentNpc.clearStates();
				}
				// The second member of the pair reuses the image loaded for index 0, then drops it
				// so the next pair loads its own.
				npcImage = null;
			}
			if (npcIndex == 2) {
				if (ActorSprite.allSprites.size() < 6) {
					if (npcImage == null) {
						try {
							npcImage = Image.createImage("/npc3.png");
						} catch (IOException ignored) {
						}
					}
					currentNpc = new ActorSprite(npcImage, 16, 32, 2);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
				}
				currentNpc.setPosition(224, 160);
				currentNpc.health = 14;
				currentNpc.score = 11;
			}
			if (npcIndex == 3) {
				if (ActorSprite.allSprites.size() < 6) {
					currentNpc = new ActorSprite(npcImage, 16, 32, 2);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
				}
				currentNpc.setPosition(400, 160);
				currentNpc.health = 25;
				currentNpc.score = 10;
				npcImage = null;
			}
			if (npcIndex == 4) {
				if (ActorSprite.allSprites.size() < 6) {
					if (npcImage == null) {
						try {
							npcImage = Image.createImage("/npc1.png");
						} catch (IOException ignored) {
						}
					}
					currentNpc = new ActorSprite(npcImage, 16, 32, 3);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
					currentNpc.setState(currentNpc.kind);
				}
				// For kind 3 render patrols x between (18-2)*16 = 256 and (18+4)*16 = 352;
				// starting at 288 with 2-pixel steps lands on both exactly.
				currentNpc.setPosition(288, 160);
				currentNpc.health = 18;
				currentNpc.score = 11;
				npcImage = null;
			}
			if (npcIndex == 5) {
				if (ActorSprite.allSprites.size() < 6) {
					if (npcImage == null) {
						try {
							npcImage = Image.createImage("/npc2.png");
						} catch (IOException ignored) {
						}
					}
					currentNpc = new ActorSprite(npcImage, 16, 32, 4);
				} else {
					currentNpc = ActorSprite.getSprite(npcIndex);
					currentNpc.setState(currentNpc.kind);
				}
				// For kind 4 render patrols y between (23-4)*16 = 304 and (23+1)*16 = 384;
				// starting at 368 with 2-pixel steps lands on both.
				currentNpc.setPosition(160, 368);
				currentNpc.health = 10;
				currentNpc.score = 23;
				npcImage = null;
			}
			// Appended after the player and overlays, so characters paint behind them.
			screen.getLayers().append(currentNpc);
		}

		if (screen.level == 0) {
			pedestrianSprite.setPosition(38, 128);
			screen.getLayers().append(pedestrianSprite);
		}
		if (screen.level == 2) {
			pedestrianSprite.setPosition(332, 342);
			screen.getLayers().append(pedestrianSprite);
		}
		if (screen.level == 4) {
			crossSprite.setPosition(136, 264);
			screen.getLayers().append(crossSprite);
			screen.getLayers().append(car2Sprite);
		}

		screen.getLayers().append(worldLayer);
		initialized = true;
	}

	/**
	 * Recomputes which directions to forbid at the player's exact coordinates and clears the
	 * matching pair of GameScreen flags. It only ever clears them and never sets them back, and it
	 * also moves overlays in front of or behind the player.
	 */
	public final void checkTriggers(GameScreen screen) {
		playerX = screen.getPlayer().getX();
		playerY = screen.getPlayer().getY();

		if (screen.level == 0) {
			// Character 5 is the level 0 talker; the prompt state is frozen while a dialog runs or
			// suspectSeen is set.
			currentNpc = ActorSprite.getSprite(5);
			if (!dialogActive && !suspectSeen) {
				if (currentNpc.collidesWith(screen.getPlayer(), false)) {
					showSpeech = true;
				} else {
					showSpeech = false;
				}
			}
		}
		if (screen.level == 2) {
			currentNpc = ActorSprite.getSprite(3);
			if (currentNpc.collidesWith(screen.getPlayer(), false)) {
				if (!dialogActive && !suspectSeen) {
					showSpeech = true;
				}
			} else {
				showSpeech = false;
				if (!screen.flags[13]) {
					suspectSeen = false;
				}
			}
		}

		// Outside a chase, standing on y 144 left of x 80 while a down flag is still set marks the
		// player caught and resets screen.playerX to spawnX. It runs before the wall tests, so it
		// reads the flags as the caller left them.
		if (!chaseActive && playerY == 144 && playerX < 80 && (screen.canDown2 || screen.canDown)) {
			screen.caught = true;
			screen.playerX = screen.spawnX;
		}

		// Block movement at the map edges, walls and building outlines
		if (playerY == 416) {
			screen.canUp = false;
			screen.canUp2 = false;
		}
		// Flag names follow GameScreen: x 0 clears the canRight pair and x 492 the canLeft pair.
		if (playerX == 0) {
			screen.canRight = false;
			screen.canRight2 = false;
		}
		if (playerX == 492) {
			screen.canLeft2 = false;
			screen.canLeft = false;
		}

		// Each test needs an exact coordinate match, so a wall only blocks when the player's step
		// lands on that value.
		if (playerX >= 0 && playerX <= 48 && playerY == 224 && !roadLayerShown
			|| (playerX <= 48 && playerX >= 24 || playerX < 16) && playerY == 264 || playerX >= 24 && playerX < 60 && playerY == 400) {
			screen.canDown = false;
			screen.canDown2 = false;
		}
		if (playerX == 48 && playerY >= 224 && playerY <= 336 || playerX == 16 && (playerY >= 336 && playerY <= 400 || playerY > 248 && playerY < 264)) {
			screen.canLeft = false;
			screen.canLeft2 = false;
		}
		if (playerY == 248 && (playerX < 16 || playerX > 16 && playerX <= 48) || playerY == 328 && playerX > 16 && playerX <= 48 || playerX < 64 && playerY == 240 && roadLayerShown) {
			screen.canUp = false;
			screen.canUp2 = false;
		}
		if (playerX == 0 && playerY >= 224 && playerY <= 416 || playerX == 16 && playerY > 248 && playerY < 264 || playerX == 32 && playerY == 384 || playerX == 64 && playerY >= 216 && playerY <= 400) {
			screen.canRight = false;
			screen.canRight2 = false;
		}

		// insert of a layer already present moves it rather than adding a copy, and remove does
		// nothing when it is absent, so repeating these each call is harmless.
		if (playerX < 64 && playerY < 256 && playerY >= 232) {
			screen.getLayers().insert(lowerStripLayer, 2);
		}
		if (playerX < 64 && playerY >= 256) {
			screen.getLayers().remove(lowerStripLayer);
		}

		if ((playerX < 32 || playerX >= 72 && playerX < 112 || playerX > 176 && playerX <= 304) && playerY == 152 || (playerX >= 16 && playerX <= 80 || playerX >= 104 && playerX <= 192) && playerY == 120) {
			screen.canDown = false;
			screen.canDown2 = false;
		}
		if (playerX == 112 && playerY >= 120 && playerY <= 132 || (playerX == 112 || playerX == 304) && playerY >= 128 && playerY < 152 || playerY >= 112 && playerY <= 152 && playerX == 28) {
			screen.canRight = false;
			screen.canRight2 = false;
		}
		if (playerY >= 112 && playerY <= 152 && playerX == 64 || playerX == 176 && playerY < 152 && playerY >= 120) {
			screen.canLeft = false;
			screen.canLeft2 = false;
		}
		if (playerX >= 304 && playerY == 136) {
			screen.canDown2 = false;
			screen.canDown = false;
		}

		// These four tests box in car3Sprite at (144,176), 64 wide: down at y 180, up at y 160,
		// sides at x 136 and 208.
		if (playerX > 128 && playerX < 208 && playerY == 180) {
			screen.canDown = false;
			screen.canDown2 = false;
		}
		if (playerX > 136 && playerX < 208 && playerY == 160) {
			screen.canUp = false;
			screen.canUp2 = false;
		}
		if (playerX == 208 && playerY < 180 && playerY >= 160) {
			screen.canRight = false;
			screen.canRight2 = false;
		}
		if (playerX == 136 && playerY < 180 && playerY >= 160) {
			screen.canLeft = false;
			screen.canLeft2 = false;
		}

		// Entering the band at y 228 removes the player and crossSprite from the layers and sets
		// screenFlash.
		if (screen.level == 4) {
			if (playerX > 104 && playerX < 176 && playerY == 228) {
				screen.canDown = false;
				screen.canDown2 = false;
				screen.getLayers().remove(screen.getPlayer());
				screen.getLayers().remove(crossSprite);
				screenFlash = true;
			}
			if (playerX > 104 && playerX < 176 && playerY == 208) {
				screen.canUp = false;
				screen.canUp2 = false;
			}
			if (playerX == 176 && playerY < 228 && playerY >= 208) {
				screen.canRight = false;
				screen.canRight2 = false;
			}
			if (playerX == 104 && playerY < 228 && playerY >= 208) {
				screen.canLeft = false;
				screen.canLeft2 = false;
			}
		}

		// The wreck's box follows carracSprite's current position. Because << binds looser than +
		// and /, with the wreck at x 64 the right side is ((64+96)/4+1)*4 = 164 and the left side
		// 64/4*4 = 64; the bottom line is the wreck's bottom less the player's height.
		if (screen.level != 4) {
			if (playerX > carracSprite.getX() && playerX < carracSprite.getX() + 100 && playerY == carracSprite.getY() + carracSprite.getHeight() - screen.getPlayer().getHeight()) {
				screen.canDown2 = false;
				screen.canDown = false;
			}
			if (playerX == (carracSprite.getX() + 96) / 4 + 1 << 2 && playerY < carracSprite.getY() + carracSprite.getHeight() - screen.getPlayer().getHeight() && playerY > carracSprite.getY() - 16) {
				screen.canRight2 = false;
				screen.canRight = false;
			}
			if (playerX == carracSprite.getX() / 4 << 2 && playerY < carracSprite.getY() + carracSprite.getHeight() - screen.getPlayer().getHeight() && playerY > carracSprite.getY() - 16) {
				screen.canLeft2 = false;
				screen.canLeft = false;
			}
			if (playerX > carracSprite.getX() && playerX < 208 && playerY == carracSprite.getY() - 16) {
				screen.canUp2 = false;
				screen.canUp = false;
			}
			// These pairs put the sprites in front of the player while it is above them and back
			// at index 7 when below; at exactly y 160 or 176 neither branch of a pair runs.
			if (playerX > carracSprite.getX() - 16 && playerX < 224 && playerY < 160 && !car3Visible) {
				screen.getLayers().insert(car3Sprite, 2);
				screen.getLayers().insert(carracSprite, 1);
				car3Visible = true;
			}
			if (playerX > carracSprite.getX() - 16 && playerX < 224 && playerY > 160 && car3Visible) {
				screen.getLayers().insert(car3Sprite, 7);
				car3Visible = false;
			}
			if (playerX > carracSprite.getX() - 16 && playerX < 224 && playerY <= 176 && !car3LowerVisible) {
				screen.getLayers().insert(carracSprite, 1);
				car3LowerVisible = true;
			}
			if (playerX > carracSprite.getX() - 16 && playerX < 224 && playerY > 176 && car3LowerVisible) {
				screen.getLayers().insert(carracSprite, 6);
				screen.getLayers().insert(car3Sprite, 7);
				car3LowerVisible = false;
			}
		} else {
			// Level 4 uses fixed x ranges, and car2Sprite joins the reordering.
			if (playerX > 112 && playerX < 224 && playerY <= 160 && !car3Visible) {
				screen.getLayers().insert(car3Sprite, 2);
				car3Visible = true;
			}
			if (playerX > 112 && playerX < 224 && playerY > 176 && car3Visible) {
				screen.getLayers().insert(car3Sprite, 7);
				car3Visible = false;
			}
			if (playerX > 80 && playerX < 192 && playerY <= 208 && !car2Visible) {
				screen.getLayers().insert(car2Sprite, 2);
				car2Visible = true;
			}
			if (playerX > 80 && playerX < 192 && playerY > 224 && car2Visible) {
				screen.getLayers().insert(car2Sprite, 7);
				car2Visible = false;
			}
		}

		if (playerX == 436 && playerY > 336) {
			screen.canLeft = false;
			screen.canLeft2 = false;
		}
		if (playerX > 436 && playerY == 336) {
			screen.canUp = false;
			screen.canUp2 = false;
		}

		// x 216 to 344 and y 256 to 408 enclose the 128-pixel-wide buildingLayer at (224,272).
		if (playerX == 216 && playerY > 256 && playerY <= 408) {
			screen.canLeft = false;
			screen.canLeft2 = false;
		}
		if (playerX > 216 && playerX < 344 && playerY == 408) {
			screen.canDown = false;
			screen.canDown2 = false;
		}
		if (playerX == 344 && playerY > 256 && playerY <= 408) {
			screen.canRight = false;
			screen.canRight2 = false;
		}
		if (playerX > 216 && playerX < 344 && playerY == 256) {
			screen.canUp = false;
			screen.canUp2 = false;
		}

		if ((playerX >= 344 && playerX < 384 || playerX >= 408) && playerY == 304) {
			screen.canUp = false;
			screen.canUp2 = false;
		}
		if ((playerX >= 344 && playerX < 384 || playerX >= 408) && playerY == 308) {
			screen.canDown = false;
			screen.canDown2 = false;
		}
		// Phase 8 puts roadLayer on top and phase 2 removes it, both only at y 288 left of x 64;
		// other phases leave it as it is.
		if (playerX < 64 && playerY == 288 && screen.phase == 8) {
			screen.getLayers().insert(roadLayer, 0);
			roadLayerShown = true;
		}
		if (playerX < 64 && playerY == 288 && screen.phase == 2) {
			roadLayerShown = false;
			screen.getLayers().remove(roadLayer);
		}

		if (playerY >= 256 && playerY <= 304 && playerX >= 336) {
			screen.getLayers().insert(wallLayer, 0);
		}
		if (playerY > 304 && playerX >= 336) {
			screen.getLayers().remove(wallLayer);
		}
	}

	/**
	 * Moves the cars 32 pixels closer per call. From x -384 and 560 their 64-pixel boxes first
	 * overlap on the 28th call (64 to 128 and 112 to 176); pixel-level checking can take more
	 * calls if the overlap is transparent. Needs car1Sprite, which only level 0 creates.
	 */
	public final void moveCars(GameScreen screen) {
		car1Sprite.move(16, 0);
		car2Sprite.move(-16, 0);
		if (car1Sprite.collidesWith(car2Sprite, true)) {
			screen.getLayers().remove(car1Sprite);
			screen.getLayers().remove(car2Sprite);
			// The wreck takes car1's spot at index 4, and chaseActive starts its animation in
			// render.
			carracSprite.setPosition(car1Sprite.getX(), car1Sprite.getY());
			screen.getLayers().insert(carracSprite, 4);
			chaseActive = true;
		}
	}

	/**
	 * Paints one frame and steps the animations; the fixed camera and car2 move set at the end
	 * show from the next call because painting has already happened.
	 */
	public final void render(Graphics graphics, GameScreen screen) {
		playerX = screen.getPlayer().getX();
		playerY = screen.getPlayer().getY();

		// The camera follows the player only while the half-screen margin stays inside the 512 by
		// 448 bounds. Otherwise it holds its last value. The saved copy lets the camera return
		// there after a locked cutscene.
		if (!cameraLocked) {
			// With a 320-pixel view the camera follows y only for a player y from 161 to 287.
			if (playerY + viewHeight / 2 < 448 && playerY - viewHeight / 2 > 0) {
				cameraY = playerY - viewHeight / 2;
				savedCameraY = cameraY;
			}
			if (playerX - viewWidth / 2 > 0 && 512 - playerX > viewWidth / 2) {
				cameraX = playerX - viewWidth / 2;
				savedCameraX = cameraX;
			}
		}
		screen.getLayers().setViewWindow(cameraX, cameraY, viewWidth, viewHeight);
		screen.getLayers().paint(graphics, 0, 0);
		if (screen.level != 4) {
			pedestrianSprite.nextFrame();
		} else {
			crossSprite.nextFrame();
		}

		// The prompt is encoded into a 3-byte buffer on every call and drawn on even speechTimer
		// values, so it blinks every other call near the bottom-right corner.
		if (showSpeech && !cameraLocked) {
			speechTimer++;
			speechBytes = new byte[3];
			FontRenderer.encode("Nói", speechBytes);
			if (speechTimer % 2 == 0) {
				FontRenderer.draw(graphics, speechBytes, 0, 3, (byte) 0, 0, viewWidth - 20, viewHeight - 45);
			}
		}

		if (dialogActive) {
			if (dialogJustEnded) {
				dialogStarted = false;
				dialogJustEnded = false;
			}
			showSpeech = false;
			graphics.setColor(55, 77, 91);
			graphics.fillRect(20, viewHeight - 90, viewWidth - 40, 60);

			// The portrait frame is chosen per line index.
			if (screen.level == 0) {
				if (dialogIndex == 0 || dialogIndex == 3) {
					screen.getPortrait().setFrame(4);
				} else {
					screen.getPortrait().setFrame(1);
				}
				// The camera locks for the cutscene only if the chase has not started.
				if (dialogIndex == 4) {
					dialogHoldTimer++;
					if (dialogHoldTimer >= 100) {
						dialogActive = false;
						if (!chaseActive) {
							cameraLocked = true;
						}
					}
				}
			} else {
				if (dialogIndex == 1 || dialogIndex == 4 || dialogIndex == 6 || dialogIndex == 8) {
					screen.getPortrait().setFrame(4);
				} else {
					screen.getPortrait().setFrame(2);
				}
			}
			screen.getPortrait().setPosition(20, viewHeight - 85);
			screen.getPortrait().paint(graphics);
			screen.getDialogFrame().setPosition(20, viewHeight - 90);
			screen.getDialogFrame().paint(graphics);

			if (!dialogStarted) {
				// The byte buffer has the line's String length, so FontRenderer.encode is assumed
				// to produce one byte per char.
				speechBytes = new byte[dialogLines[dialogIndex].length()];
				FontRenderer.encode(dialogLines[dialogIndex], speechBytes);
				dialogStarted = true;
				typedCharCount = 0;
			} else {
				// A line of 40 characters is fully shown 40 calls after the call that encoded it.
				if (typedCharCount < dialogLines[dialogIndex].length()) {
					typedCharCount++;
				}
				FontRenderer.draw(graphics, speechBytes, 0, typedCharCount, (byte) 0, (byte) 0, false, 2, 75, viewHeight - 85, screen.getDialogFrame().getWidth() - 55, 50);
			}
		}

		if (screen.level != 4 && chaseActive) {
			carracSprite.nextFrame();
			// Index 20 is the last entry of the level 0 crash sequence; the new five-entry loop
			// restarts the frame index, so this fires once.
			if (carracSprite.getFrame() == 20) {
				carracSprite.setFrameSequence(new int[] { 8, 9, 10, 11, 12 });
				chaseTimer = 0;
			}
			if (chaseTimer >= 5000) {
				cameraLocked = false;
				screen.levelDone = true;
				screen.barHeight = 0;
				chaseTimer = -1;
				dialogActive = true;
				dialogIndex = 5;
				dialogJustEnded = true;
				cameraX = savedCameraX;
				cameraY = savedCameraY;
			}
			if (shotTimer >= 3000) {
				explosionActive = true;
				// The smoke is centered on the wreck and sits on its bottom edge, then rises 4
				// pixels a frame. It is removed when its 16-frame sequence wraps back to 0. The
				// frame advances only when explosionFrameCounter is even, which is also advanced
				// outside this class, so the wrap is only tested on those frames.
				khoiSprite.setPosition(carracSprite.getX() + (carracSprite.getWidth() - khoiSprite.getWidth()) / 2, carracSprite.getY() + carracSprite.getHeight() - khoiSprite.getHeight());
				screen.getLayers().insert(khoiSprite, 0);
				shotTimer = 0;
			}
			if (explosionActive) {
				if (explosionFrameCounter % 2 == 0) {
					khoiSprite.nextFrame();
				}
				khoiSprite.move(0, -4);
				if (khoiSprite.getFrame() == 0 && explosionFrameCounter % 2 == 0) {
					screen.getLayers().remove(khoiSprite);
					explosionActive = false;
				}
			}
		}

		// Steps each character by its kind; movement only lands on the stop lines because the
		// start positions and step sizes line up as traced in enter.
		for (int npcIndex = 0; npcIndex < 6; npcIndex++) {
			currentNpc = ActorSprite.getSprite(npcIndex);

			// A moving kind 1 character switches to attackFrames and drops 4 pixels per call until
			// y (score+3)*16, then uses runFrames and moves right 4 until x (health+4)*16, where
			// it freezes on frame 32; stunned keeps the y switch from repeating.
			if (chaseActive && currentNpc.kind == 1 && currentNpc.animating) {
				if (!currentNpc.jumping) {
					currentNpc.setFrameSequence(currentNpc.attackFrames);
					currentNpc.hidden = true;
					currentNpc.jumping = true;
				}
				if (currentNpc.hidden) {
					currentNpc.move(0, 4);
				}
				if (currentNpc.hit) {
					currentNpc.move(4, 0);
				}
				currentNpc.nextFrame();
				if (currentNpc.getY() == currentNpc.score + 3 << 4 && !currentNpc.stunned) {
					currentNpc.setFrameSequence(currentNpc.runFrames);
					currentNpc.hit = true;
					currentNpc.hidden = false;
					currentNpc.stunned = true;
				}
				if (currentNpc.getX() == currentNpc.health + 4 << 4) {
					currentNpc.setFrameSequence(new int[] { 32 });
					currentNpc.clearStates();
				}
			}

			if (currentNpc.kind == 2) {
				currentNpc.nextFrame();
			}

			// Kind 3 walks right 2 while hit and left 2 while dead. At each end it replays frames,
			// and once its timer reaches 100 on frame 0 it turns around; falling and stunned
			// record which end was handled last.
			if (currentNpc.kind == 3) {
				if (currentNpc.animating) {
					if (currentNpc.hit) {
						currentNpc.move(2, 0);
					}
					if (currentNpc.dead) {
						currentNpc.move(-2, 0);
					}
					currentNpc.nextFrame();
				}

				if (currentNpc.getX() == currentNpc.health + 4 << 4) {
					if (currentNpc.animating) {
						currentNpc.clearStates();
						currentNpc.setFrameSequence(currentNpc.frames);
					}
					currentNpc.nextFrame();
					currentNpc.timer++;
					if (currentNpc.getFrame() == 0 && currentNpc.timer >= 100) {
						currentNpc.animating = true;
						currentNpc.stunned = false;
						currentNpc.timer = 0;
						if (!currentNpc.falling) {
							currentNpc.falling = true;
							currentNpc.setFrameSequence(currentNpc.walkFrames);
							currentNpc.dead = true;
							currentNpc.hit = false;
						}
					}
				}

				if (currentNpc.getX() == currentNpc.health - 2 << 4) {
					if (currentNpc.animating) {
						currentNpc.clearStates();
						currentNpc.setFrameSequence(currentNpc.frames);
					}
					currentNpc.nextFrame();
					currentNpc.timer++;
					if (currentNpc.getFrame() == 0 && currentNpc.timer >= 100) {
						currentNpc.timer = 0;
						currentNpc.animating = true;
						currentNpc.falling = false;
						if (!currentNpc.stunned) {
							currentNpc.stunned = true;
							currentNpc.setFrameSequence(currentNpc.runFrames);
							currentNpc.dead = false;
							currentNpc.hit = true;
						}
					}
				}
			}

			// Kind 4 rises 2 while facingLeft and sinks 2 while hidden; at the top line it starts
			// down.
			if (currentNpc.kind == 4) {
				if (currentNpc.animating) {
					if (currentNpc.facingLeft) {
						currentNpc.move(0, -2);
					}
					if (currentNpc.hidden) {
						currentNpc.move(0, 2);
					}
					currentNpc.nextFrame();
				}
				if (currentNpc.getY() == currentNpc.score - 4 << 4) {
					currentNpc.shooting = false;
					currentNpc.timer = 0;
					if (!currentNpc.jumping) {
						currentNpc.setFrameSequence(currentNpc.attackFrames);
						currentNpc.jumping = true;
						currentNpc.hidden = true;
						currentNpc.facingLeft = false;
					}
				}
				// At the bottom it plays up to frame 7 and stops; only with suspectSeen does it
				// wait 100 calls, play back to frame 0 and head up on idleFrames.
				if (currentNpc.getY() == currentNpc.score + 1 << 4) {
					if (currentNpc.animating) {
						currentNpc.clearStates();
						currentNpc.setFrameSequence(currentNpc.frames);
					}
					if (currentNpc.getFrame() != 7 && !currentNpc.paused) {
						currentNpc.nextFrame();
					}
					if (suspectSeen) {
						if (currentNpc.getFrame() == 7) {
							currentNpc.timer++;
							currentNpc.paused = true;
						}
						if (currentNpc.timer >= 100) {
							currentNpc.prevFrame();
							if (currentNpc.getFrame() == 0) {
								currentNpc.paused = false;
								currentNpc.timer = 0;
								currentNpc.animating = true;
								currentNpc.jumping = false;
								if (!currentNpc.shooting) {
									currentNpc.setFrameSequence(currentNpc.idleFrames);
									currentNpc.shooting = true;
									currentNpc.hidden = false;
									currentNpc.facingLeft = true;
								}
							}
						}
					}
				}
			}
		}

		// Drawn after the layers, these images sit on top at fixed world positions shifted by the
		// camera.
		graphics.drawImage(hotelImage, 64 - cameraX, 256 - cameraY, 0);
		graphics.drawImage(nypdImage, 132 - cameraX, 16 - cameraY, 0);
		graphics.drawImage(gunImage, 368 - cameraX, 88 - cameraY, 0);
		graphics.drawImage(cars1Image, 448 - cameraX, 352 - cameraY, 0);
		graphics.drawImage(cars2Image, 448 - cameraX, 384 - cameraY, 0);
		graphics.drawImage(cars3Image, 448 - cameraX, 416 - cameraY, 0);

		// The fixed cutscene camera takes effect on the next call; a 240 by 320 view gives cameraY
		// = -320/24 = -13.
		if (cameraLocked) {
			if (viewWidth <= 240) {
				cameraX = 0;
				cameraY = -viewHeight / 24;
			} else {
				cameraX = 0;
				cameraY = 50;
			}
			graphics.fillRect(0, viewHeight - screen.barHeight, viewWidth, screen.barHeight);
			graphics.fillRect(0, 0, viewWidth, 2 * screen.barHeight);
		}
		// Both bars are twice barHeight tall here.
		if (screenFlash) {
			graphics.fillRect(0, viewHeight - 2 * screen.barHeight, viewWidth, 2 * screen.barHeight);
			graphics.fillRect(0, 0, viewWidth, 2 * screen.barHeight);
		}
		if (car2Moving) {
			car2Sprite.move(-10, 0);
			screen.getLayers().insert(roadLayer, 0);
		}
	}

	/**
	 * Drops this object's references to images and main layers. The screen's LayerManager may
	 * still hold layers appended in enter, and the other methods dereference these fields, so
	 * enter must run again before them.
	 */
	public final void release() {
		roadLayer = null;
		garbageSprite = null;
		buildingLayer = null;
		wallLayer = null;
		car1Sprite = null;
		car2Sprite = null;
		khoiSprite = null;
		worldLayer = null;
		garbageImage = null;
		carracImage = null;
		khoiImage = null;
		townMapImage = null;
		hotelImage = null;
		nypdImage = null;
		gunImage = null;
		cars1Image = null;
		cars2Image = null;
		cars3Image = null;
		Runtime.getRuntime().freeMemory();
	}
}
