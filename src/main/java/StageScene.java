/*
 * Builds one scrolling stage and then drives it each frame: a 20 by 23 tile map of 16-pixel tiles,
 * a three-row overlay strip, trees, decor sprites and actor sprites, all added to the screen's
 * LayerManager. setup must run first, because it fills the layers and the fields the other two
 * methods read. After that, checkCollisions and render run per frame, and release drops everything
 * at the end. Movement is limited by clearing the screen's canUp/canDown/canLeft/canRight pairs at
 * fixed pixel coordinates, and dialogs are started by touching actors. Actors are read from the
 * static ActorSprite.allSprites vector: indices 2 to 5, and its last four entries.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class StageScene {
	private Image tileSheet;
	private TiledLayer mapLayer;
	private TiledLayer bottomLayer;

	/**
	 * Screen size in pixels, copied from the screen in setup and used as the view window size.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Top-left corner of the LayerManager view window in map pixels; render moves it to follow the
	 * player.
	 */
	private int viewX;
	private int viewY;
	private int playerY;
	private int playerX;

	private Image maleImage;
	private Image femaleImage;
	private Image treeImage;
	private Sprite treeSprite;
	/**
	 * Holds the three tree sprites in the order setup creates them, so index 0 is always the tree
	 * at (112, 279).
	 */
	private Vector treeSprites;
	private Sprite maleSprite;
	private Sprite femaleSprite;

	/**
	 * Scratch reference shared by every loop in this class; it holds whichever actor the last loop
	 * looked at.
	 */
	private ActorSprite currentNpc;
	private Image npcImage;

	private Image perfumeImage;
	private Sprite perfumeSprite;
	private Image smokeImage;
	private Sprite smokeSprite;
	private Sprite keySprite;
	private Image maubanImage;
	private Sprite maubanSprite;
	/**
	 * Counts how many of the last four actors render has marked collected; render stops scanning
	 * once it reaches 4.
	 */
	private int caughtCount;

	public boolean questionPhase;

	/**
	 * Encoded bytes passed to FontRenderer; the dialog text and the "Skip" label share this
	 * buffer.
	 */
	private byte[] textBytes;
	/**
	 * Typewriter counter: how many characters of the current dialog line are drawn, raised by one
	 * each render.
	 */
	public int visibleChars;
	public boolean textReady;
	public boolean skipHeld;
	public boolean keyNearby;
	private int animTick;

	private String[] hintTexts;
	public String[] currentTexts;
	/**
	 * Index into currentTexts of the dialog line now shown.
	 */
	public int textIndex;
	public boolean dialogActive;
	public boolean dialogShown;
	private String[] keyTexts;
	private boolean keyUsed;
	public boolean waitingForKey;

	public Sprite chiDuongSprite;
	private Image chiDuongImage;

	private Image mandoImage;
	private boolean mandoVisible;

	/**
	 * Loads all images, builds both tile layers and places every sprite, appending them to the
	 * screen's layers in paint order.
	 */
	public final void setup(GameScreen screen) {
		int i;
		viewWidth = screen.getWidth();
		viewHeight = screen.getHeight();
		screen.resetScreen();
		// Starting vertical scroll; on screens narrower than 300 pixels the view starts at y 90
		// instead of 170.
		if (viewWidth < 300) {
			this.viewX = 0;
			this.viewY = 90;
		} else {
			this.viewX = 0;
			this.viewY = 170;
		}
		this.treeSprites = new Vector(3);
		this.hintTexts = (new String[] { "Xin l\u1ed7i c\u00f4 em! Ch\u1ed7 n\u00e0y kh\u00f4ng th\u1ec3 v\u00e0o \u0111\u01b0\u1ee3c.",
				"Hmn... T\u00ean tr\u00f9m ch\u1eafc ch\u1eafn trong kia? L\u00e0m sao \u0111\u1ec3 nh\u1eadn ra h\u1eafn?",
				"A! C\u00f3 c\u00e1ch r\u1ed3i! Ch\u1eb3ng ph\u1ea3i m\u00ecnh c\u00f3 k\u00ednh v\u00e0 son sao?" });
		this.keyTexts = (new String[] {
				"M\u00ecnh c\u1ea7n c\u00e1i tay \u0111\u1ec3 \u0111\u1ed9t nh\u1eadp v\u00e0o nh\u00e0 h\u1eafn."
						+ "A! D\u00f9ng th\u1eaft l\u01b0ng \u0111\u1ec3 ch\u1eb7t." });

		// 23 rows of 20 tile indices, one per 16-pixel cell; in a TiledLayer, index 0 leaves a
		// cell empty.
		int[][] cells = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 2, 3, 4, 5, 2, 2, 6, 2, 2, 3, 4, 5, 2, 2, 6, 2, 2, 2, 2 }, { 8, 18, 9, 10, 9, 10, 9, 13, 10, 18, 10, 9, 10, 9, 10, 13, 10, 9, 10, 9 }, { 8, 16, 16, 16, 16, 17, 16, 20, 16, 16, 17, 12, 12, 12, 16, 13, 16, 17, 12, 12 }, { 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11, 11, 11, 19, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11, 11, 11, 26, 24, 22, 11, 11, 11 }, { 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11, 11, 11, 27, 24, 22, 11, 11, 11 }, { 2, 2, 11, 11, 2, 2, 2, 2, 2, 2, 2, 11, 11, 2, 2, 2, 2, 2, 2, 2 }, { 10, 10, 11, 11, 10, 10, 10, 10, 10, 10, 10, 11, 11, 10, 10, 10, 10, 10, 10, 10 }, { 16, 16, 11, 11, 16, 16, 16, 16, 16, 16, 16, 11, 11, 16, 16, 16, 16, 16, 16, 16 }, { 14, 7, 14, 14, 14, 14, 7, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }, { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 }, { 14, 14, 14, 7, 14, 14, 14, 14, 14, 14, 7, 14, 14, 14, 14, 14, 14, 14, 14, 14 }, { 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 } };
		// Any failed load is swallowed and leaves that field null, which the TiledLayer and Sprite
		// constructors below reject with an exception.
		try {
			this.tileSheet = Image.createImage("/wc.png");
			this.maleImage = Image.createImage("/nam.png");
			this.femaleImage = Image.createImage("/nu.png");
			this.treeImage = Image.createImage("/caycanh.png");
			this.perfumeImage = Image.createImage("/nuochoa.png");
			this.smokeImage = Image.createImage("/smoke.png");
			this.chiDuongImage = Image.createImage("/chiduong.png");
			this.mandoImage = Image.createImage("/mando.png");
			this.maubanImage = Image.createImage("/mauban.png");
		} catch (IOException err) {
		}

		// 20 x 16 = 320 by 23 x 16 = 368 pixels; cells is indexed [row][col], while setCell takes
		// (col, row).
		this.mapLayer = new TiledLayer(20, 23, this.tileSheet, 16, 16);
		for (i = 0; i < 23; i++) {
			for (int col = 0; col < 20; col++) {
				this.mapLayer.setCell(col, i, cells[i][col]);
			}
		}
		// A 15 by 3 copy of map rows 16 to 18, with columns 2, 3, 11 and 12 left empty; placing it
		// at y 256 = 16 x 16 lines it up over those same map rows.
		this.bottomLayer = new TiledLayer(15, 3, this.tileSheet, 16, 16);
		for (i = 0; i < 3; i++) {
			for (int col = 0; col < 15; col++) {
				if (col == 2 || col == 3 || col == 11 || col == 12) {
					this.bottomLayer.setCell(col, i, 0);
				} else {
					this.bottomLayer.setCell(col, i, cells[i + 16][col]);
				}
			}
		}
		this.maubanSprite = new Sprite(this.maubanImage, 16, 16);
		this.maubanSprite.setFrameSequence(new int[] { 0, 1, 2 });
		this.maubanSprite.setFrame(0);
		this.chiDuongSprite = new Sprite(this.chiDuongImage, 16, 16);
		this.chiDuongSprite.setFrameSequence(new int[] { 0, 1, 2, 3 });
		this.chiDuongSprite.setFrame(0);
		this.keySprite = new Sprite(screen.getKeyImage(), 35, 35);
		this.keySprite.setVisible(false);
		this.maleSprite = new Sprite(this.maleImage, 22, 28);
		this.femaleSprite = new Sprite(this.femaleImage, 22, 28);
		this.perfumeSprite = new Sprite(this.perfumeImage, 16, 16);
		this.perfumeSprite.setVisible(false);
		this.smokeSprite = new Sprite(this.smokeImage, 54, 70);
		this.smokeSprite.setVisible(false);
		// The player starts at (128, 320), below the overlay strip at y 256 to 303.
		this.bottomLayer.setPosition(0, 256);
		this.maleSprite.setPosition(149, 264);
		this.femaleSprite.setPosition(69, 264);
		screen.getPlayer().setPosition(128, 320);
		this.mapLayer.setPosition(0, 0);
		// LayerManager paints earlier-appended layers on top, so the player is appended first and
		// the map last, making the map the background.
		screen.getLayers().append(screen.getPlayer());
		screen.getLayers().append(this.maleSprite);
		screen.getLayers().append(this.femaleSprite);
		// All three trees share one image; only their positions differ.
		for (i = 0; i < 3; i++) {
			this.treeSprite = new Sprite(this.treeImage, 16, 41);
			if (i == 0) {
				this.treeSprite.setPosition(112, 279);
			}
			if (i == 1) {
				this.treeSprite.setPosition(0, 71);
			}
			if (i == 2) {
				this.treeSprite.setPosition(128, 71);
			}
			this.treeSprites.addElement(this.treeSprite);
			screen.getLayers().append(this.treeSprite);
		}
		// A non-empty list means actors from an earlier stage are still held, so entries 2 to 5
		// are reused and only repositioned by kind.
		if (!ActorSprite.allSprites.isEmpty()) {
			for (i = 2; i < 6; i++) {
				this.currentNpc = ActorSprite.getSprite(i);
				// Both kind-2 entries are placed here, telling them apart by index 2 or 3.
				if (this.currentNpc.kind == 2) {
					if (i == 2) {
						this.currentNpc.setPosition(128, 112);
						this.currentNpc.health = 8;
						this.currentNpc.score = 7;
					}
					if (i == 3) {
						this.currentNpc.setPosition(192, 208);
						this.currentNpc.health = 12;
						this.currentNpc.score = 13;
					}
				}
				if (this.currentNpc.kind == 3) {
					this.currentNpc.setPosition(128, 160);
					this.currentNpc.health = 8;
					this.currentNpc.score = 10;
					this.currentNpc.setState(3);
					this.currentNpc.setFrameSequence(this.currentNpc.frames);
				}
				if (this.currentNpc.kind == 4) {
					this.currentNpc.setPosition(176, 144);
					this.currentNpc.health = 11;
					this.currentNpc.score = 9;
					this.currentNpc.setState(4);
					this.currentNpc.setFrameSequence(new int[] { 12 });
				}
				screen.getLayers().append(this.currentNpc);
			}
		} else {
			// Fresh start: six actors are built, with each image loaded once and shared by a pair.
			// For example, i 0 loads cop.png, i 1 reuses it and then clears npcImage, so i 2 loads
			// a new image.
			for (i = 0; i < 6; i++) {
				if (i == 0) {
					if (this.npcImage == null) {
						try {
							this.npcImage = Image.createImage("/cop.png");
						} catch (IOException err) {
						}
					}
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 1);
				}
				if (i == 1) {
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 1);
					this.npcImage = null;
				}
				if (i == 2) {
					if (this.npcImage == null) {
						try {
							this.npcImage = Image.createImage("/npc3.png");
						} catch (IOException err) {
						}
					}
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 2);
					this.currentNpc.setPosition(128, 112);
					this.currentNpc.health = 8;
					this.currentNpc.score = 7;
				}
				if (i == 3) {
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 2);
					this.currentNpc.setPosition(192, 208);
					this.currentNpc.health = 12;
					this.currentNpc.score = 13;
					this.npcImage = null;
				}
				if (i == 4) {
					if (this.npcImage == null) {
						try {
							this.npcImage = Image.createImage("/npc1.png");
						} catch (IOException err) {
						}
					}
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 3);
					this.currentNpc.setPosition(128, 160);
					this.currentNpc.health = 8;
					this.currentNpc.score = 10;
					this.currentNpc.setFrameSequence(this.currentNpc.frames);
					this.npcImage = null;
				}
				if (i == 5) {
					if (this.npcImage == null) {
						try {
							this.npcImage = Image.createImage("/npc2.png");
						} catch (IOException err) {
						}
					}
					this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 4);
					this.currentNpc.setPosition(176, 144);
					this.currentNpc.health = 11;
					this.currentNpc.score = 9;
					this.currentNpc.setFrameSequence(new int[] { 12 });
					this.npcImage = null;
				}
				// The two kind-1 actors are created but never added to the layers, so they are not
				// painted here.
				if (i != 0 && i != 1) {
					screen.getLayers().append(this.currentNpc);
				}
			}
		}
		// These four, of kinds 14 to 17, are created after the others, which is why
		// checkCollisions and render reach them as the last four entries of allSprites.
		for (i = 0; i < 4; i++) {
			if (i == 0) {
				if (this.npcImage == null) {
					try {
						this.npcImage = Image.createImage("/maninwc3.png");
					} catch (IOException err) {
					}
				}
				this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 14);
				this.currentNpc.setPosition(40, 256);
				this.npcImage = null;
			}
			if (i == 1) {
				if (this.npcImage == null) {
					try {
						this.npcImage = Image.createImage("/maninwc1.png");
					} catch (IOException err) {
					}
				}
				this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 15);
				this.currentNpc.setPosition(32, 128);
				this.npcImage = null;
			}
			if (i == 2) {
				if (this.npcImage == null) {
					try {
						this.npcImage = Image.createImage("/maninwc2.png");
					} catch (IOException err) {
					}
				}
				this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 16);
				this.currentNpc.setPosition(64, 208);
				this.npcImage = null;
			}
			if (i == 3) {
				if (this.npcImage == null) {
					try {
						this.npcImage = Image.createImage("/bossinwc.png");
					} catch (IOException err) {
					}
				}
				this.currentNpc = new ActorSprite(this.npcImage, 16, 32, 17);
				this.currentNpc.setPosition(48, 160);
				this.npcImage = null;
			}
			screen.getLayers().append(this.currentNpc);
		}
		// These two sprites start hidden and are appended just before the map, so they paint above
		// it.
		this.chiDuongSprite.setPosition(16, 336);
		this.chiDuongSprite.setVisible(false);
		this.maubanSprite.setPosition(48, 176);
		screen.getLayers().append(this.chiDuongSprite);
		screen.getLayers().append(this.maubanSprite);
		this.maubanSprite.setVisible(false);
		screen.getLayers().append(this.mapLayer);
	}

	/**
	 * Reads the player position, clears the screen's movement flags that would cross a wall, tree
	 * or edge, starts dialogs on contact, and reorders layers. It returns true if any direction
	 * was blocked. It only ever clears flags and never sets one back to true.
	 */
	public final boolean checkCollisions(GameScreen screen) {
		boolean blocked = false;
		this.playerX = screen.getPlayer().getX();
		this.playerY = screen.getPlayer().getY();
		int total = ActorSprite.allSprites.size();
		// The first of the last four actors starts the hint dialog on contact, but only while it
		// is uncollected, no dialog has been shown and questionPhase is off.
		if (!(this.currentNpc = ActorSprite.getSprite(total - 4))
				.collidesWith(screen.getPlayer(), false)) {
			if (this.currentNpc.collected == false) {
				dialogShown = false;
			}
		} else {
			if (this.currentNpc.collected == false && dialogShown == false
					&& !questionPhase) {
				dialogActive = true;
				currentTexts = hintTexts;
			}
		}
		// At row 280, downward movement is allowed only through the x ranges [176, 200) and, once
		// that actor is collected, also [32, 56). For example, x 40 at y 280 is blocked before the
		// collection and free after it.
		if (this.currentNpc.collected) {
			if (this.playerY == 280) {
				if (this.playerX < 32
						|| (this.playerX >= 56 && this.playerX < 176)
						|| this.playerX >= 200) {
					screen.canDown = false;
					screen.canDown2 = false;
					blocked = true;
				}
			}
		} else if (this.playerY == 280) {
			if (this.playerX < 176 || this.playerX >= 200) {
				screen.canDown = false;
				screen.canDown2 = false;
				blocked = true;
			}
		}
		// The last actor starts the key dialog on contact once it is collected and questionPhase
		// is on; keyUsed then switches the portrait frame in render.
		this.currentNpc = ActorSprite.getSprite(total - 1);
		if (this.currentNpc.collidesWith(screen.getPlayer(), false)) {
			if (this.currentNpc.collected == true && dialogShown == false
					&& questionPhase) {
				dialogActive = true;
				currentTexts = keyTexts;
				waitingForKey = true;
				keyUsed = true;
			}
		} else {
			if (this.currentNpc.collected == true
					&& screen.hasFlag(14) == false) {
				dialogShown = false;
			}
		}
		// Fixed edges: no moving down from y 72, and no moving up from y 336. At y 272, moving up
		// is allowed only through the same two gaps as row 280.
		if (this.playerY == 72) {
			screen.canDown = false;
			screen.canDown2 = false;
			blocked = true;
		}
		if (this.playerY == 336) {
			screen.canUp = false;
			screen.canUp2 = false;
			blocked = true;
		} else if (this.playerY == 272) {
			if (this.playerX < 32
					|| (this.playerX >= 56 && this.playerX < 176)
					|| this.playerX >= 200) {
				screen.canUp = false;
				screen.canUp2 = false;
				blocked = true;
			}
		}
		// Right movement stops at x 0 and at x 120 above row 280; left movement stops at x 224 on
		// the lower rows, and at x 208 or x 80 above row 280.
		if (this.playerX == 0 || (this.playerX == 120 && this.playerY < 280)) {
			screen.canRight = false;
			screen.canRight2 = false;
			blocked = true;
		}

		if ((this.playerX == 224 && this.playerY >= 272)
				|| (this.playerX == 208 && this.playerY < 280)
				|| (this.playerY < 280 && this.playerX == 80)) {
			screen.canLeft = false;
			screen.canLeft2 = false;
			blocked = true;
		}
		// The key can be picked up only at y 280 with x strictly between 48 and 80, while
		// keySprite is visible; keyPickupPending is raised only until screen flag 7 is set.
		if ((this.playerX > 48 && this.playerX < 80)
				&& this.playerY == 280 && this.keySprite.isVisible()) {
			keyNearby = true;
			if (!screen.hasFlag(7)) {
				screen.keyPickupPending = true;
			}
		} else {
			keyNearby = false;
		}

		for (int i = 0; i < 3; i++) {
			this.treeSprite = (Sprite) this.treeSprites.elementAt(i);
			// Tree blocking uses the tree height of 41 minus 24. For the tree at (112, 279),
			// moving down is blocked at y 296 with x in (96, 128), and sideways movement is
			// blocked at x 96 or 128 for y in (279, 296).
			if (this.playerY == this.treeSprite.getY() + 41 - 24
					&& this.playerX > this.treeSprite.getX() - 16
					&& this.playerX < this.treeSprite.getX() + 16) {
				screen.canDown = false;
				screen.canDown2 = false;
				blocked = true;
			}
			if (this.playerX == this.treeSprite.getX() - 16
					&& this.playerY < this.treeSprite.getY() + 41 - 24
					&& this.playerY > this.treeSprite.getY()) {
				screen.canLeft = false;
				screen.canLeft2 = false;
				blocked = true;
			}
			if (this.playerX == this.treeSprite.getX() + 16
					&& this.playerY < this.treeSprite.getY() + 41 - 24
					&& this.playerY > this.treeSprite.getY()) {
				screen.canRight = false;
				screen.canRight2 = false;
				blocked = true;
			}
		}

		// LayerManager.insert first removes a layer that is already present, so these calls
		// reorder the layers each frame instead of adding copies. On row 280 and below, the
		// overlay strip is removed and the player moves to the top; above it, the overlay and
		// nearby sprites are put back above the player.
		if (this.playerY >= 280) {
			screen.getLayers().remove(this.bottomLayer);
			screen.getLayers().insert(screen.getPlayer(), 0);
		} else {
			screen.getLayers().insert(this.maleSprite, 0);
			screen.getLayers().insert(this.femaleSprite, 1);
			this.treeSprite = (Sprite) this.treeSprites.elementAt(0);
			screen.getLayers().insert(this.treeSprite, 2);
			screen.getLayers().insert(this.perfumeSprite, 3);
			screen.getLayers().insert(this.bottomLayer, 4);
		}

		return blocked;
	}

	/**
	 * Scrolls the view around the player, paints the layers, steps the actor animations, then
	 * draws the dialog box and runs the flag-driven sequence over the painted frame.
	 */
	public final void render(GameScreen screen, Graphics gfx) {
		this.playerY = screen.getPlayer().getY();
		this.playerX = screen.getPlayer().getX();

		// The view centres on the player only while both vertical edges stay inside 0 to 400;
		// otherwise it keeps its last value. For example, with height 320 and playerY 200, 360 <
		// 400 and 40 > 0, so viewY becomes 40.
		if (this.playerY + this.viewHeight / 2 < 400
				&& this.playerY - this.viewHeight / 2 > 0) {
			this.viewY = this.playerY - this.viewHeight / 2;
		}
		// Same rule across, with 240 as the right limit. For example, width 176 and playerX 128
		// give 40 > 0 and 112 > 88, so viewX becomes 40.
		if (this.playerX - this.viewWidth / 2 > 0) {
			if (240 - this.playerX > this.viewWidth / 2) {
				this.viewX = this.playerX - this.viewWidth / 2;
			}
		}

		screen.getLayers().setViewWindow(this.viewX, this.viewY,
				this.viewWidth, this.viewHeight);
		screen.getLayers().paint(gfx, 0, 0);

		// Actors 2 to 5 advance one frame on every render, with no delay.
		for (int i = 2; i < 6; i++) {
			this.currentNpc = ActorSprite.getSprite(i);
			this.currentNpc.nextFrame();
		}

		int totalSprites = ActorSprite.allSprites.size();
		// Each of the last four actors counts renders and advances a frame when its threshold is
		// reached. While uncollected, kinds 14, 15, 16 and 17 wait 30, 10, 20 and 40 renders, and
		// kind 17 steps every render while attacking.
		for (int i = totalSprites - 4; i < totalSprites; i++) {
			this.currentNpc = ActorSprite.getSprite(i);
			++this.currentNpc.counter;
			if (this.currentNpc.collected == false) {
				if (this.currentNpc.kind == 14
						&& this.currentNpc.counter >= 30) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 15
						&& this.currentNpc.counter >= 10) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 16
						&& this.currentNpc.counter >= 20) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 17) {
					if (this.currentNpc.attacking == false) {
						if (this.currentNpc.counter >= 40) {
							this.currentNpc.counter = 0;
							this.currentNpc.nextFrame();
						}
					} else if (this.currentNpc.collected == false) {
						this.currentNpc.nextFrame();
					}
				}
			} else if (this.currentNpc.getFrame() != this.currentNpc.turnFrames.length - 1) {
				// After collection, the faster thresholds of 5, 10, 15 and 20 apply. The animation
				// stops once the frame index reaches the last index of turnFrames, which render
				// has set to deathFrames.
				if (this.currentNpc.kind == 14
						&& this.currentNpc.counter >= 5) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 15
						&& this.currentNpc.counter >= 10) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 16
						&& this.currentNpc.counter >= 15) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
				if (this.currentNpc.kind == 17
						&& this.currentNpc.counter >= 20) {
					this.currentNpc.counter = 0;
					this.currentNpc.nextFrame();
				}
			}
		}
		// The panel is 60 pixels tall and inset 20 pixels from each side, with its top 90 pixels
		// above the bottom of the screen.
		if (this.dialogActive == true) {
			gfx.setColor(55, 77, 91);
			gfx.fillRect(20, this.viewHeight - 90, this.viewWidth - 40,
					60);
			if (this.dialogActive == true) {
				// Portrait frame 1 is shown only for the first line before the key dialog; every
				// other line uses frame 4.
				if (this.textIndex == 0 && this.keyUsed == false) {
					screen.getPortrait().setFrame(1);
				} else {
					screen.getPortrait().setFrame(4);
				}
			}
			screen.getPortrait().setPosition(20, this.viewHeight - 85);
			screen.getPortrait().paint(gfx);
			screen.getDialogFrame().setPosition(20, this.viewHeight - 90);
			screen.getDialogFrame().paint(gfx);
			// The first render of a line encodes it and resets the counter, and each later render
			// reveals one more character until the whole line shows.
			if (this.textReady == false) {
				this.textBytes = new byte[this.currentTexts[this.textIndex]
						.length()];
				FontRenderer.encode(this.currentTexts[this.textIndex],
						this.textBytes);
				this.textReady = true;
				this.visibleChars = 0;
			} else if (this.visibleChars < this.currentTexts[this.textIndex]
					.length()) {
				++this.visibleChars;
			}
			FontRenderer.draw(gfx, this.textBytes, 0, this.visibleChars,
					(byte) 0, (byte) 0, false, 2, 75,
					this.viewHeight - 85,
					screen.getDialogFrame().getWidth() - 50, 50);
		}

		// This sequence needs both screen flags 2 and 3. While skipHeld is true, the last actor
		// switches to its fall frames once, questionPhase turns on and the mando overlay is shown.
		if (screen.flags[2] && screen.flags[3]) {
			int npcCount = ActorSprite.allSprites.size();
			int layerCount = screen.getLayers().getSize();
			this.currentNpc = ActorSprite.getSprite(npcCount - 1);

			if (!this.currentNpc.attacking && this.skipHeld) {
				this.mandoVisible = true;
				this.questionPhase = true;
				this.currentNpc
						.setFrameSequence(this.currentNpc.fallFrames);
				this.currentNpc.attacking = true;
				this.textBytes = new byte["Skip".length()];
				FontRenderer.encode("Skip", this.textBytes);
			}

			if (this.skipHeld) {
				++this.animTick;
				// The Skip label is drawn only on even ticks, so it blinks.
				if (this.animTick % 2 == 0) {
					FontRenderer.draw(gfx, this.textBytes, 0,
							this.textBytes.length, (byte) 0, 1,
							this.viewWidth / 2 - 10,
							this.viewHeight - 50);
				}
			}
			// When skipHeld drops, the dying guard makes this run once: it hides the overlay,
			// restores the actor's frames and shows the key at (64, 288). layerCount was read
			// before this insert, so the key goes two places above the bottom layer.
			if (this.skipHeld == false && this.currentNpc.dying == false) {
				this.mandoVisible = false;
				this.keySprite.setPosition(64, 288);
				screen.getLayers().insert(this.keySprite, layerCount - 2);
				this.keySprite.setVisible(true);
				this.currentNpc.setFrameSequence(this.currentNpc.frames);
				this.currentNpc.dying = true;
				this.currentNpc.attacking = false;
			}
			if (this.keySprite.isVisible()) {
				this.keySprite.nextFrame();
			}
			// Once flag 7 is set, the key is removed and the perfume and smoke sprites are
			// inserted once, since each insert is guarded by visibility.
			if (screen.flags[7]) {
				screen.getLayers().remove(this.keySprite);
				this.keySprite.setVisible(false);

				if (this.perfumeSprite.isVisible() == false) {
					this.perfumeSprite.setPosition(56, 296);
					screen.getLayers().insert(this.perfumeSprite,
							layerCount - 3);
					this.perfumeSprite.setVisible(true);
				}
				if (this.smokeSprite.isVisible() == false) {
					this.smokeSprite.setPosition(32, 232);
					screen.getLayers().insert(this.smokeSprite, layerCount - 3);
					this.smokeSprite.setVisible(true);
				}
				if (this.perfumeSprite.isVisible()) {
					this.perfumeSprite.nextFrame();
				}
				// Smoke rises 8 pixels every second tick and jumps back to (32, 232) whenever its
				// frame sequence returns to frame 0.
				if (this.smokeSprite.isVisible()) {
					++this.animTick;
					if (this.animTick % 2 == 0) {
						this.smokeSprite.nextFrame();
						this.smokeSprite.move(0, -8);
					}
					if (this.smokeSprite.getFrame() == 0) {
						this.smokeSprite.setPosition(32, 232);
					}
				}
				// Each of the last four actors is marked collected once its delay passes its
				// kind's limit: 80, 100, 120 or 150. Every actor is counted only once, because
				// collected ones are skipped.
				if (this.caughtCount != 4) {
					int index = npcCount - 4;

					while (true) {
						if (index >= npcCount) {
							break;
						}

						// the delay is bumped on the sprite from the previous step
						this.currentNpc.delay++;
						this.currentNpc = ActorSprite.getSprite(index);
						if (!this.currentNpc.collected
								&& ((this.currentNpc.kind == 14 && this.currentNpc.delay >= 80)
										|| (this.currentNpc.kind == 15 && this.currentNpc.delay >= 100)
										|| (this.currentNpc.kind == 16 && this.currentNpc.delay >= 120) || (this.currentNpc.kind == 17 && this.currentNpc.delay >= 150))) {
							this.currentNpc.collected = true;
							this.currentNpc.setFrameSequence(this
									.currentNpc.deathFrames);
							this.currentNpc.turnFrames = this.currentNpc.deathFrames;
							++this.caughtCount;
							this.currentNpc.counter = 0;
						}

						++index;
					}
				}
			}
		}
		// Runs once, guarded by doneFlags[14], and setFlag(14) is called right away. It marks the
		// dialog as shown, locks input, stores the resume x and reveals maubanSprite.
		if (screen.flags[5] && !screen.doneFlags[14]) {
			screen.setFlag(14);
			this.dialogShown = true;
			screen.speechSprite = null;
			screen.inputLocked = true;
			screen.resumeX = screen.playerX;
			this.maubanSprite.setVisible(true);

		}

		if (chiDuongSprite.isVisible()) {
			chiDuongSprite.nextFrame();
		}

		// The overlay is painted after everything else: eight copies down the left edge at
		// 40-pixel steps, covering y 0 to 320.
		if (mandoVisible) {
			for (int i = 0; i < 8; i++) {
				gfx.drawImage(mandoImage, 0, 40 * i, 0);
			}
		}
	}

	/**
	 * Drops the references to the stage's layers, sprites and images, and empties
	 * ActorSprite.allSprites, so the next setup takes its fresh-start branch and builds new
	 * actors.
	 */
	public final void release() {
		this.mapLayer = null;
		this.bottomLayer = null;
		this.maleSprite = null;
		this.femaleSprite = null;
		this.treeSprites = null;
		this.perfumeSprite = null;
		this.smokeSprite = null;
		this.keySprite = null;
		this.chiDuongSprite = null;
		this.treeSprite = null;
		this.tileSheet = null;
		this.maleImage = null;
		this.femaleImage = null;
		this.treeImage = null;
		this.npcImage = null;
		this.perfumeImage = null;
		this.smokeImage = null;
		this.chiDuongImage = null;
		this.mandoImage = null;
		ActorSprite.allSprites.removeAllElements();
		Runtime.getRuntime().freeMemory();
	}
}
