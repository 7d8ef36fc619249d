/*
 * Sets up and runs one scrolling level built from lcdui game layers. load builds three tiled
 * layers, the props, the dishes and the actor sprites and places them in the screen's layer list;
 * reset puts the flags, camera and actor positions back to their start for a retry. Each tick,
 * checkCollisions reads the player position, clears the GameScreen movement flags that would lead
 * into walls, map edges or props, and re-orders prop and player layers by depth. updateFrame then
 * scrolls and paints the view and advances actor patrols, the bomb countdown and explosion, the
 * dialogue box, the alarm reactions and the death banner. The public flags are shared with
 * GameScreen, and load must run before reset or updateFrame because both use sprites it creates;
 * release drops the level's references and trims the shared ActorSprite list to its first six
 * entries.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Most fields outlive a single call because the sequences in updateFrame span many frames;
 * coordinates held here are world pixels.
 */
public final class LevelScene {

   /**
    * Canvas size, read once in load; updateFrame centres the camera on half of each, and the
    * dialogue box and death banner are placed from them.
    */
   private int screenWidth;
   private int screenHeight;
   private Image tilesetImage;
   /**
    * 29 by 23 tiles of 16 pixels, so the world is 464 by 368 pixels; those totals are the scroll
    * limits in updateFrame, and less one sprite size they give the edge stops 448 and 336 in
    * checkCollisions.
    */
   private TiledLayer mapLayer;
   /**
    * 5 by 4 tiles built from overlayTiles and placed at (96,128); cells holding 0 stay empty.
    */
   private TiledLayer overlayLayer;
   /**
    * 6 by 3 tiles at (0,240), and the first layer load appends.
    */
   private TiledLayer floorLayer;
   private Image signImage;
   private Image tableImage;
   private Image chairImage;
   /**
    * Scratch reference: load uses it to build each prop and checkCollisions to walk the obstacles
    * list, so after either call it holds the last prop handled.
    */
   private Sprite obstacleSprite;
   private Sprite indicatorSprite;
   private Image treeImage;
   private int[][] overlayTiles;
   /**
    * Cached player position, refreshed at the start of checkCollisions and updateFrame; reset sets
    * it to the start point (32,160).
    */
   private int playerX;
   private int playerY;
   /**
    * Props in obstaclePositions order: indices 0–15 are chairs, 16–19 tables and 20–26 trees;
    * checkCollisions uses index 20 as the switch from sprite-box tests to tile-row tests.
    */
   private Vector obstacles;
   /**
    * Each entry is {row, column} in tiles, and a left shift by 4 turns it into pixels, so {12, 7}
    * puts a chair at x 112, y 192.
    */
   private int[][] obstaclePositions;
   /**
    * Top-left world pixel of the view window passed to setViewWindow every frame.
    */
   private int viewY;
   private int viewX;
   /**
    * Where the camera would be if it followed the player; kept current even while alarmed or
    * caught freeze viewX and viewY, and copied back into them when the kind 9 actor finishes its
    * alarm reaction.
    */
   private int savedViewY;
   private int savedViewX;
   private Image npcSheet;
   /**
    * Scratch reference reused by every actor loop; after updateFrame's loop it holds the last
    * actor, which the scripted walk blocks act on per iteration.
    */
   private ActorSprite currentNpc;
   /**
    * While true, the camera stops following, checkCollisions kills the player in a wide zone, each
    * actor counts delay toward its reaction animation and the dishes are revealed; the kind 9
    * actor's reaction clears it.
    */
   public boolean alarmed;
   /**
    * Set when the explosion reaches its last frame; from then on, while the player lives,
    * updateFrame pins the camera near the left edge and draws the dialogue box each frame.
    */
   public boolean caught;
   /**
    * Set by checkCollisions while the player stands in the door zone; cleared when the bomb
    * sequence starts and by reset.
    */
   public boolean nearDoor;
   /**
    * True while the explosion animation plays; during this time checkCollisions kills a player
    * standing inside the blast box.
    */
   private boolean bossAttacking;
   /**
    * Counts frames while the bomb is shown; each multiple of 10 adds one to bossCountdown.
    */
   private int attackTimer;
   private Image explosionImage;
   private Sprite explosionSprite;
   private Image bombImage;
   private Sprite bombSprite;
   /**
    * Frame counter for the map shake that starts with the explosion; only the map layer is offset,
    * by 2 pixels up or down.
    */
   private int shakeStep;
   private boolean shaking;
   private Image roadImage;
   /**
    * Shown at (320,320) during the bomb countdown and at (376,304) while bossExiting; updateFrame
    * steps its frames only while it is visible.
    */
   private Sprite arrowSprite;
   private Image tableTopImage;
   private Sprite dishSprite;
   /**
    * Four dish sprites that are not in the layer list until the alarm reveals them one at a time.
    */
   private Vector dishSprites;
   /**
    * Rises once per 10 attackTimer frames; at 10 the bomb explodes, which is 100 frames after it
    * first appears.
    */
   public int bossCountdown;
   public boolean bossPhase;
   /**
    * False makes drawDialogue encode dialogueLines[dialogueIndex] again and restart the reveal;
    * textPosition counts the characters shown so far.
    */
   public boolean textReady;
   private byte[] textBytes;
   public int textPosition;
   public String[] dialogueLines;
   /**
    * Line shown by drawDialogue; while caught its parity picks the portrait frame, and
    * dialogueActive forces it to 4.
    */
   public int dialogueIndex;
   public boolean dialogueActive;
   /**
    * Drives the kind 13 actor's scripted walk in updateFrame; cleared when that actor is removed
    * from the layer list at the end of its route.
    */
   public boolean bossExiting;
   /**
    * Set when the kind 13 actor reaches its first turn; drives the kind 12 actor's walk, whose end
    * sets screen.doorOpened.
    */
   private boolean npcWalking;
   /**
    * Frames since the alarm began while the player lives; paces the dish reveal at 20-frame steps.
    */
   private int alarmTimer;
   /**
    * Once true, updateFrame covers the screen with the wall image and paints the death banner
    * every frame until reset clears it.
    */
   private boolean deathSequence;
   private Image wallImage;
   private Image deathImage;
   private Sprite deathSprite;
   /**
    * Frames spent on the banner's last frame; at 50 updateFrame sets finishRequested.
    */
   private int deathTimer;
   /**
    * Frame counter that lets the banner advance on every third frame only.
    */
   private int deathFrameCount;
   /**
    * Set by either death test in checkCollisions; it keeps those tests from firing again and stops
    * the dialogue, alarm timer and dishes.
    */
   public boolean playerDead;

   /**
    * Builds the whole level and fills the screen's layer list. The order of append and insert
    * calls sets the layer order: floor, player, actors, props, overlay, the shared sprite at index
    * 19, the key indicator and finally the map, with some actors inserted at index 0 instead.
    * Dishes, bomb, arrow and explosion are created here but added later by updateFrame.
    */
   public final void load(GameScreen screen) {
      this.screenWidth = screen.getWidth();
      this.screenHeight = screen.getHeight();
      screen.resetScreen();
      // Capacity 27 matches the 27 entries of obstaclePositions, and the prop loop below is
      // bounded by capacity(), so the two must stay equal.
      this.obstacles = new Vector(27);
      this.dishSprites = new Vector(4);
      // 16 chair cells, then 4 table cells, then 7 tree cells; the prop loop chooses the image by
      // index alone, so reordering entries changes which prop appears where.
      this.obstaclePositions = new int[][]{
              {12, 7}, {12, 8}, {13, 10}, {15, 10},
              {6, 23}, {6, 25}, {6, 27},
              {8, 23}, {8, 25}, {8, 27},
              {10, 23}, {10, 25}, {10, 27},
              {12, 23}, {12, 25}, {12, 27},
              {6, 24}, {6, 28}, {10, 24}, {10, 28},
              {6, 5}, {6, 11}, {11, 6}, {22, 5}, {18, 18}, {13, 17}, {22, 28}
      };
      // Indices 0–3 are shown while caught, alternating the portrait by parity; index 4 is the
      // line drawDialogue forces when dialogueActive is set.
      this.dialogueLines = new String[]{
              "Bom!!!Sao các ngươi dám?",
              "Câu này ta phải hỏi chúng mày đấy?",
              "Đây là địa bàn của bọn ta? Chúng mày mau cút đi!!",
              "Lũ khốn!Hãy xem đây!",
              "Chỗ này rất nguy hiểm!Xin ông chủ rời nhanh khỏi đây!"
      };

      // Indexed [row][column], 23 rows of 29; in a TiledLayer, 0 leaves a cell empty and other
      // values are 1-based tiles of the tileset image.
      int[][] mapCells = new int[][]{
              {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
              {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
              {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
              {6, 6, 6, 6, 6, 6, 60, 6, 6, 6, 60, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 54, 45, 6, 6},
              {6, 6, 6, 6, 6, 6, 59, 6, 6, 6, 59, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 55, 50, 6, 6},
              {6, 6, 6, 56, 6, 6, 58, 6, 6, 6, 58, 6, 6, 6, 6, 56, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6},
              {9, 9, 9, 57, 9, 10, 4, 4, 4, 4, 4, 8, 9, 9, 9, 57, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {84, 84, 84, 84, 84, 20, 6, 1, 2, 3, 6, 19, 84, 84, 84, 84, 84, 15, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {24, 25, 0, 0, 24, 25, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {29, 30, 0, 0, 29, 30, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {34, 35, 0, 0, 34, 35, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 47, 48, 40, 40, 40, 39, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {80, 80, 80, 80, 80, 80, 80, 80, 80, 5, 80, 52, 53, 44, 40, 40, 39, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
              {80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 49, 40, 40, 39, 19, 84, 15, 9, 13, 14, 14, 14, 14, 14, 14, 14},
              {80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 27, 27, 28, 26, 83, 76, 75, 78, 83, 83, 83, 83, 83, 83, 83},
              {80, 80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 26, 83, 76, 75, 78, 83, 11, 11, 83, 60, 83, 60},
              {80, 80, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80, 26, 83, 76, 75, 78, 83, 16, 16, 83, 58, 83, 59},
              {80, 80, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80, 43, 42, 76, 75, 78, 83, 21, 21, 83, 83, 83, 58},
              {40, 41, 40, 31, 32, 33, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 5, 80, 80, 76, 77, 78, 80, 80, 80, 80, 80, 80, 5},
              {40, 46, 40, 36, 37, 38, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 74, 75, 79, 80, 80, 80, 80, 80, 80, 80},
              {40, 51, 40, 40, 40, 81, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 80},
              {40, 40, 40, 40, 39, 82, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80},
              {27, 27, 27, 27, 28, 80, 80, 80, 80, 80, 5, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80}
      };

      // Cells set to 0 stay empty, so the map shows through the overlay's corners.
      this.overlayTiles = new int[][]{
              {61, 62, 62, 62, 63},
              {66, 67, 68, 68, 65},
              {0, 64, 69, 69, 70},
              {0, 71, 72, 72, 73}
      };

      // All level images load in one try block; an IOException ends it, so every image after the
      // failing one stays unloaded too.
      try {
         this.tilesetImage = Image.createImage("/bar.png");
         this.signImage = Image.createImage("/bieutuong.png");
         this.chairImage = Image.createImage("/ghe.png");
         this.tableImage = Image.createImage("/ban.png");
         this.treeImage = Image.createImage("/caycanh.png");
         this.explosionImage = Image.createImage("/no.png");
         this.roadImage = Image.createImage("/chiduong.png");
         this.bombImage = Image.createImage("/bom.png");
         this.tableTopImage = Image.createImage("/mauban.png");
         this.wallImage = Image.createImage("/mando.png");
      } catch (IOException e) {
      }

      // 16-pixel tiles on 29 columns and 23 rows give the 464 by 368 world that updateFrame
      // scrolls over.
      this.mapLayer = new TiledLayer(29, 23, this.tilesetImage, 16, 16);

      int i;
      int j;
      for (i = 0; i < 23; i++) {
         for (j = 0; j < 29; j++) {
            // setCell takes (column, row), so the loop swaps the [row][column] indices of
            // mapCells.
            this.mapLayer.setCell(j, i, mapCells[i][j]);
         }
      }

      this.overlayLayer = new TiledLayer(5, 4, this.tilesetImage, 16, 16);

      for (i = 0; i < 4; i++) {
         for (j = 0; j < 5; j++) {
            this.overlayLayer.setCell(j, i, this.overlayTiles[i][j]);
         }
      }

      this.floorLayer = new TiledLayer(6, 3, this.tilesetImage, 16, 16);
      // Row 0 ends in 0, leaving that cell empty.
      int[][] wallCells = new int[][]{
              {47, 18, 18, 18, 23, 0},
              {40, 40, 40, 40, 40, 0},
              {40, 40, 40, 40, 40, 23}
      };

      for (i = 0; i < 3; i++) {
         for (j = 0; j < 6; j++) {
            this.floorLayer.setCell(j, i, wallCells[i][j]);
         }
      }


      // Eight frames of 24 by 53; updateFrame treats frame 7 as the end of the blast, and reset
      // sets frame 0 again.
      this.explosionSprite = new Sprite(this.explosionImage, 24, 53);
      this.explosionSprite.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5, 6, 7});
      this.explosionSprite.setFrame(0);
      // Uses frames 12–15 of the road image and starts hidden until a scripted sequence shows it.
      this.arrowSprite = new Sprite(this.roadImage, 16, 16);
      this.arrowSprite.setFrameSequence(new int[]{12, 13, 14, 15});
      this.arrowSprite.setFrame(0);
      this.arrowSprite.setVisible(false);
      this.bombSprite = new Sprite(this.bombImage, 20, 20);
      this.bombSprite.setFrameSequence(new int[]{0, 1});

      int k;
      // Each pass creates a fresh dish into dishSprite and stores it, so afterwards dishSprite
      // refers to the fourth; index order here is the order in which the alarm reveals them.
      for (k = 0; k < 4; k++) {
         this.dishSprite = new Sprite(this.tableTopImage, 16, 16);
         this.dishSprite.setFrameSequence(new int[]{0, 1, 2});
         this.dishSprite.setFrame(0);
         if (k == 0) {
            this.dishSprite.setPosition(192, 320);
         }

         if (k == 1) {
            this.dishSprite.setPosition(80, 272);
         }

         if (k == 2) {
            this.dishSprite.setPosition(160, 256);
         }

         if (k == 3) {
            this.dishSprite.setPosition(32, 192);
         }

         this.dishSprites.addElement(this.dishSprite);
      }

      // Same start point as reset uses, so a retry begins where a fresh load does.
      screen.getPlayer().setPosition(32, 160);
      this.overlayLayer.setPosition(96, 128);
      this.floorLayer.setPosition(0, 240);
      this.mapLayer.setPosition(0, 0);
      // Floor first and player second; checkCollisions later moves the player to index 5 when
      // sorting it against props.
      screen.getLayers().append(this.floorLayer);
      screen.getLayers().append(screen.getPlayer());
      // allSprites is non-empty after an earlier load followed by release, which keeps entries
      // 0–5, so actors 2–5 are reused and only repositioned; otherwise all six are created.
      if (!ActorSprite.allSprites.isEmpty()) {
         // Only kinds 2, 3 and 4 are reset here; health and score double as route coordinates in
         // updateFrame, so they must match the values set on first creation.
         for (k = 2; k < 6; k++) {
            this.currentNpc = ActorSprite.getSprite(k);
            if (this.currentNpc.kind == 2) {
               if (k == 2) {
                  this.currentNpc.setPosition(400, 336);
                  this.currentNpc.health = 25;
                  this.currentNpc.score = 21;
               }

               if (k == 3) {
                  this.currentNpc.setPosition(352, 80);
                  this.currentNpc.health = 22;
                  this.currentNpc.score = 5;
               }
            }

            if (this.currentNpc.kind == 3) {
               this.currentNpc.setPosition(208, 320);
               this.currentNpc.health = 13;
               this.currentNpc.score = 20;
               this.currentNpc.setState(3);
            }

            if (this.currentNpc.kind == 4) {
               this.currentNpc.setPosition(320, 272);
               this.currentNpc.health = 20;
               this.currentNpc.score = 17;
               this.currentNpc.setState(4);
            }

            screen.getLayers().append(this.currentNpc);
         }
      } else {
         // npcSheet carries one image across consecutive actors that share it and is nulled after
         // the last of each group, so the next group's null test loads its own file; actors 0 and
         // 1 are built but not appended.
         for (k = 0; k < 6; k++) {
            if (k == 0) {
               if (this.npcSheet == null) {
                  try {
                     this.npcSheet = Image.createImage("/cop.png");
                  } catch (IOException e) {
                  }
               }

               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 1);
            }

            if (k == 1) {
               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 1);
               this.npcSheet = null;
            }

            if (k == 2) {
               if (this.npcSheet == null) {
                  try {
                     this.npcSheet = Image.createImage("/npc3.png");
                  } catch (IOException e) {
                  }
               }

               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 2);
               // Kind 2 sits at index 2 and index 3; reset and the reuse branch tell them apart by
               // that index.
               this.currentNpc.setPosition(400, 336);
               this.currentNpc.health = 25;
               this.currentNpc.score = 21;
            }

            if (k == 3) {
               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 2);
               this.currentNpc.setPosition(352, 80);
               this.currentNpc.health = 22;
               this.currentNpc.score = 5;
               this.npcSheet = null;
            }

            if (k == 4) {
               if (this.npcSheet == null) {
                  try {
                     this.npcSheet = Image.createImage("/npc1.png");
                  } catch (IOException e) {
                  }
               }

               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 3);
               // Health 13 sets this actor's patrol ends in updateFrame to x (13-2)<<4 = 176 and
               // (13+4)<<4 = 272, with the start at 208 between them.
               this.currentNpc.setPosition(208, 320);
               this.currentNpc.health = 13;
               this.currentNpc.score = 20;
               this.currentNpc.setState(3);
               this.npcSheet = null;
            }

            if (k == 5) {
               if (this.npcSheet == null) {
                  try {
                     this.npcSheet = Image.createImage("/npc2.png");
                  } catch (IOException e) {
                  }
               }

               this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 4);
               // Score 17 sets this actor's patrol ends in updateFrame to y (17-4)<<4 = 208 and
               // (17+1)<<4 = 288, starting at 272.
               this.currentNpc.setPosition(320, 272);
               this.currentNpc.health = 20;
               this.currentNpc.score = 17;
               this.npcSheet = null;
            }

            if (k >= 2) {
               screen.getLayers().append(this.currentNpc);
            }
         }
      }

      // Seventeen more actors, with the same sheet sharing as above; kinds 5, 6, 7 and 10 have
      // several members whose health values updateFrame uses to tell them apart during the alarm.
      for (k = 0; k < 17; k++) {
         if (k == 0) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/gainhay.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 5);
            this.currentNpc.setPosition(208, 160);
            this.currentNpc.health = 13;
            this.currentNpc.score = 10;
         }

         if (k == 1) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 5);
            this.currentNpc.setPosition(240, 160);
            this.currentNpc.health = 15;
            this.currentNpc.score = 10;
         }

         if (k == 2) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 5);
            this.currentNpc.setPosition(224, 192);
            this.currentNpc.health = 14;
            this.currentNpc.score = 12;
            this.npcSheet = null;
         }

         if (k == 3) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/gang1.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 6);
            // The two kind 6 actors differ in starting animation: the first on frames, the second
            // on jumpFrames.
            this.currentNpc.setFrameSequence(this.currentNpc.frames);
            this.currentNpc.setPosition(192, 80);
            this.currentNpc.health = 12;
            this.currentNpc.score = 5;
         }

         if (k == 4) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 6);
            this.currentNpc.setFrameSequence(this.currentNpc.jumpFrames);
            this.currentNpc.setPosition(128, 208);
            this.currentNpc.health = 8;
            this.currentNpc.score = 13;
            this.npcSheet = null;
         }

         if (k == 5) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/baove.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 7);
            this.currentNpc.setPosition(16, 160);
            this.currentNpc.health = 1;
            this.currentNpc.score = 10;
         }

         if (k == 6) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 7);
            this.currentNpc.setPosition(64, 160);
            this.currentNpc.health = 4;
            this.currentNpc.score = 10;
         }

         if (k == 7) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 7);
            this.currentNpc.setPosition(16, 208);
            this.currentNpc.health = 1;
            this.currentNpc.score = 13;
         }

         if (k == 8) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 7);
            this.currentNpc.setPosition(128, 240);
            this.currentNpc.health = 8;
            this.currentNpc.score = 15;
         }

         if (k == 9) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 7);
            this.currentNpc.setPosition(336, 176);
            this.currentNpc.health = 21;
            this.currentNpc.score = 11;
            this.npcSheet = null;
         }

         if (k == 10) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/casi.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 8);
            this.currentNpc.setPosition(64, 272);
            this.currentNpc.health = 4;
            this.currentNpc.score = 17;
            this.npcSheet = null;
         }

         if (k == 11) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/dj.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 9);
            this.currentNpc.setPosition(0, 288);
            // Kind 9's health does not enter any route or alarm test shown here; its reaction ends
            // on delay alone.
            this.currentNpc.health = 0;
            this.currentNpc.score = 18;
            this.npcSheet = null;
         }

         if (k == 12) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/guitar.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 11);
            this.currentNpc.setPosition(32, 256);
            this.currentNpc.health = 3;
            this.currentNpc.score = 16;
            this.npcSheet = null;
         }

         if (k == 13) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/contin.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 10);
            this.currentNpc.setFrameSequence(this.currentNpc.frames);
            this.currentNpc.setPosition(128, 152);
            this.currentNpc.health = 8;
            this.currentNpc.score = 10;
         }

         if (k == 14) {
            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 10);
            this.currentNpc.setFrameSequence(this.currentNpc.jumpFrames);
            this.currentNpc.setPosition(112, 224);
            this.currentNpc.health = 7;
            this.currentNpc.score = 14;
            this.npcSheet = null;
         }

         if (k == 15) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/danem.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 12);
            // Health 20 and score 6 set the kind 12 walk: down to y (6+14)<<4 = 320, right to x
            // (20+3)<<4 = 368, then up to y (6+11)<<4 = 272 where it leaves.
            this.currentNpc.setPosition(320, 96);
            this.currentNpc.health = 20;
            this.currentNpc.score = 6;
            this.npcSheet = null;
         }

         if (k == 16) {
            if (this.npcSheet == null) {
               try {
                  this.npcSheet = Image.createImage("/boss.png");
               } catch (IOException e) {
               }
            }

            this.currentNpc = new ActorSprite(this.npcSheet, 16, 32, 13);
            // Health 28 and score 8 set the bossExiting route: left to x (28-8)<<4 = 320, down to
            // y (8+12)<<4 = 320, right to x (28-4)<<4 = 384, then up to y (8+9)<<4 = 272 where it
            // leaves.
            this.currentNpc.setPosition(448, 128);
            this.currentNpc.health = 28;
            this.currentNpc.score = 8;
            this.npcSheet = null;
         }

         // Indices other than 10, 12, 13, 15 and 16 are appended; 10, 12, 15 and 16 are inserted
         // at index 0, ahead of every layer added so far.
         if (k != 12 && k != 10 && k != 13 && k != 15 && k != 16) {
            screen.getLayers().append(this.currentNpc);
         } else if (k != 12 && k != 10) {
            if (k == 15 || k == 16) {
               screen.getLayers().insert(this.currentNpc, 0);
            }
         } else {
            screen.getLayers().insert(this.currentNpc, 0);
         }
      }

      // The prop kind is chosen by index: below 16 a 16 by 20 chair, 16–19 a 16 by 48 table, 20
      // and up a 16 by 41 tree.
      for (k = 0; k < this.obstacles.capacity(); k++) {
         if (k < 16) {
            this.obstacleSprite = new Sprite(this.chairImage, 16, 20);
            // Shifting by 4 multiplies tile indices by 16, and the entry holds the row first, so x
            // comes from [1] and y from [0].
            this.obstacleSprite.setPosition(this.obstaclePositions[k][1] << 4, this.obstaclePositions[k][0] << 4);
         } else if (k < 20) {
            this.obstacleSprite = new Sprite(this.tableImage, 16, 48);
            this.obstacleSprite.setPosition(this.obstaclePositions[k][1] << 4, this.obstaclePositions[k][0] << 4);
         } else {
            // Trees are bottom-aligned to the bottom of their tile row: for k 21, {6, 11} gives x
            // 176 and y (7<<4) - 41 = 71.
            this.obstacleSprite = new Sprite(this.treeImage, 16, 41);
            // Trees 20 and 26 are nudged 4 pixels left; tree 25 is raised a further 8 pixels.
            if (k == 20 || k == 26) {
               this.obstacleSprite.setPosition((this.obstaclePositions[k][1] << 4) - 4, (this.obstaclePositions[k][0] + 1 << 4) - this.obstacleSprite.getHeight());
            } else if (k == 25) {
               this.obstacleSprite.setPosition(this.obstaclePositions[k][1] << 4, (this.obstaclePositions[k][0] + 1 << 4) - this.obstacleSprite.getHeight() - 8);
            } else {
               this.obstacleSprite.setPosition(this.obstaclePositions[k][1] << 4, (this.obstaclePositions[k][0] + 1 << 4) - this.obstacleSprite.getHeight());
            }
         }

         screen.getLayers().append(this.obstacleSprite);
         // Appended to obstacles in the same order as obstaclePositions, so checkCollisions can
         // index both arrays with one k.
         this.obstacles.addElement(this.obstacleSprite);
      }

      screen.getLayers().append(this.overlayLayer);
      // The shared sprite at index 19 of the actor list goes after the overlay.
      this.currentNpc = ActorSprite.getSprite(19);
      screen.getLayers().append(this.currentNpc);
      // 35 by 35 three-frame indicator at (248,216); checkCollisions counts the door zone only
      // while it is visible, the bomb sequence hides it and reset shows it again.
      this.indicatorSprite = new Sprite(screen.getKeyImage(), 35, 35);
      this.indicatorSprite.setFrameSequence(new int[]{0, 1, 2});
      this.indicatorSprite.setFrame(0);
      this.indicatorSprite.setPosition(248, 216);
      screen.getLayers().append(this.indicatorSprite);
      this.indicatorSprite.setVisible(true);
      // The map goes in last, after every sprite and the other tiled layers.
      screen.getLayers().append(this.mapLayer);
   }

   /**
    * Returns the level to its start without rebuilding it: clears every sequence flag and counter,
    * puts the player and camera back, rewinds the explosion and banner, resets flag 13 and
    * restores actors from index 2 up. It dereferences indicatorSprite and explosionSprite, which
    * only load creates.
    */
   public final void reset(GameScreen screen) {
      this.viewY = 0;
      this.viewX = 0;
      this.savedViewY = 0;
      this.savedViewX = 0;
      this.alarmed = false;
      this.caught = false;
      this.nearDoor = false;
      this.bossAttacking = false;
      this.attackTimer = 0;
      this.shakeStep = 0;
      this.shaking = false;
      this.bossCountdown = 0;
      this.bossPhase = false;
      this.textReady = false;
      this.textPosition = 0;
      this.dialogueIndex = 0;
      this.dialogueActive = false;
      this.bossExiting = false;
      this.npcWalking = false;
      this.alarmTimer = 0;
      this.deathSequence = false;
      this.deathTimer = 0;
      this.deathFrameCount = 0;
      this.playerX = 32;
      this.playerY = 160;
      // Entry 1 of the screen's sequence table replaces the death frames {34, 35, 36} set by
      // checkCollisions.
      screen.getPlayer().setFrameSequence(screen.playerFrameSequences[1]);
      screen.getPlayer().setPosition(32, 160);
      this.indicatorSprite.setVisible(true);
      this.playerDead = false;
      // Taking the explosion out of the layer list and rewinding it to frame 0 lets the bomb block
      // in updateFrame, which stops once the explosion sits on frame 7, run again.
      screen.getLayers().remove(this.explosionSprite);
      this.explosionSprite.setFrame(0);
      // The banner exists only after a first death; a game continued at the bar's prompt has none.
      if (this.deathSprite != null) {
         this.deathSprite.setFrame(0);
      }
      // updateFrame reads flags[13] to run the bomb sequence and checkCollisions tests hasFlag(13)
      // at the door; both entries are cleared before setFlag(13) is called.
      screen.flags[13] = false;
      screen.doneFlags[13] = false;
      screen.setFlag(13);

      // Walks every actor from index 2, including the seventeen built by the second loop in load;
      // only kinds 2, 3 and 4 get their position, health and score restored.
      for (int i = 2; i < ActorSprite.allSprites.size(); i++) {
         this.currentNpc = ActorSprite.getSprite(i);
         if (this.currentNpc.kind == 2) {
            if (i == 2) {
               this.currentNpc.setPosition(400, 336);
               this.currentNpc.health = 25;
               this.currentNpc.score = 21;
            }

            if (i == 3) {
               this.currentNpc.setPosition(352, 80);
               this.currentNpc.health = 22;
               this.currentNpc.score = 5;
            }
         } else if (this.currentNpc.kind == 3) {
            this.currentNpc.setPosition(208, 320);
            this.currentNpc.health = 13;
            this.currentNpc.score = 20;
            this.currentNpc.setState(3);
         } else if (this.currentNpc.kind == 4) {
            this.currentNpc.setPosition(320, 272);
            this.currentNpc.health = 20;
            this.currentNpc.score = 17;
            this.currentNpc.setState(4);
         } else {
            // Other kinds are only passed to setState with their own kind number.
            this.currentNpc.setState(this.currentNpc.kind);
         }
      }
   }

   /**
    * Only ever clears GameScreen's paired movement flags (canUp and canUp2, and so on) for each
    * blocked direction; none is set back to true here. The tests compare exact coordinates, so a
    * wall stops the player only when its x or y equals the listed value. It also fires the door
    * finish, both death triggers and the prop depth sort.
    */
   public final void checkCollisions(GameScreen screen) {
      this.playerX = screen.getPlayer().getX();
      this.playerY = screen.getPlayer().getY();

      // World edges: x 0 clears the canRight pair, and x 448, which is 16 short of the 464-pixel
      // map width, clears the canLeft pair.
      if (playerX == 0) {
         screen.canRight = false;
         screen.canRight2 = false;
      }
      if (playerX == 448) {
         screen.canLeft = false;
         screen.canLeft2 = false;
      }

      // y 336 is 32 short of the 368-pixel map height; y 80 is the top limit.
      if (playerY == 336) {
         screen.canUp = false;
         screen.canUp2 = false;
      }
      if (playerY == 80) {
         screen.canDown = false;
         screen.canDown2 = false;
      }

      // The door zone is x 241–271 at y 216. This test reads canDown before the wall test further
      // down clears it for y 216 and x 209–271, so moving it below that test would always find
      // canDown false here.
      if (playerX > 240 && playerX < 272 && playerY == 216 && this.indicatorSprite.isVisible()) {
         this.nearDoor = true;
         if (!screen.hasFlag(13) && (screen.canDown2 || screen.canDown)) {
            screen.finishRequested = true;
         }
      }

      // Inclusive blast box of x 208–272 and y 208–304 while the explosion plays; the playerDead
      // guard keeps the death animation from restarting each frame.
      if (!(playerX < 208 || playerX > 272 || playerY < 208 || playerY > 304) && this.bossAttacking && !this.playerDead) {
         screen.getPlayer().setFrameSequence(new int[]{34, 35, 36});
         this.playerDead = true;
         this.deathSequence = true;

         try {
            // The banner image and sprite are built on the first death only and kept; reset
            // rewinds the sprite instead of rebuilding it.
            if (this.deathImage == null) {
               this.deathImage = Image.createImage("/youdie.png");
               this.deathSprite = new Sprite(this.deathImage, 120, 60);
               this.deathSprite.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5, 6, 7});
            }
         } catch (Exception e) {
         }
      }

      // Alarm death zone: y above 160 with x up to 272, or x past 272 with y above 224; for
      // example (200,170) dies and (300,200) survives.
      if ((playerY > 160 && playerX <= 272 || playerX > 272 && playerY > 224) && this.alarmed && !this.playerDead) {
         screen.getPlayer().setFrameSequence(new int[]{34, 35, 36});
         this.playerDead = true;
         this.deathSequence = true;

         try {
            if (this.deathImage == null) {
               this.deathImage = Image.createImage("/youdie.png");
               this.deathSprite = new Sprite(this.deathImage, 120, 60);
               this.deathSprite.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5, 6, 7});
            }
         } catch (Exception e) {
         }
      }

      // The tests from here to the prop loop are fixed wall edges, each an exact coordinate on one
      // axis plus a range on the other.
      if (playerX < 160 && playerY == 152) {
         screen.canDown2 = false;
         screen.canDown = false;
      }

      // x 80 stops the canRight pair for y 225–271 and from y 316 down; x 96 stops it for y
      // 257–315.
      if (playerX == 80 && playerY > 224 && playerY < 272 || playerX == 96 && playerY > 256 && playerY < 316 || playerX == 80 && playerY >= 316) {
         screen.canRight2 = false;
         screen.canRight = false;
      }

      if (playerY == 316 && playerX < 96) {
         screen.canDown2 = false;
         screen.canDown = false;
      }

      if (playerY == 240 && playerX < 80 || playerY == 256 && playerX >= 80 && playerX < 96) {
         screen.canUp = false;
         screen.canUp2 = false;
      }

      if (playerX == 96 && playerY < 168 || playerX == 160 && playerY >= 152 && playerY < 184 || playerX == 208 && playerY > 176 && playerY < 216) {
         screen.canLeft = false;
         screen.canLeft2 = false;
      }

      if (playerY == 168 && playerX > 96 && playerX <= 160 || playerY == 184 && playerX > 160 && playerX < 208 || playerY == 216 && playerX > 208 && playerX < 272) {
         screen.canDown = false;
         screen.canDown2 = false;
      }

      if (playerX == 256 && playerY < 264 && playerY > 192 || (playerX == 288 || playerX == 336) && playerY < 296 && playerY > 188) {
         screen.canLeft = false;
         screen.canLeft2 = false;
      }

      if (playerY == 264 && (playerX > 256 && playerX <= 288 || playerX >= 352)) {
         screen.canDown = false;
         screen.canDown2 = false;
      }

      if ((playerX == 352 || playerX == 304) && playerY < 296 && playerY > 188) {
         screen.canRight2 = false;
         screen.canRight = false;
      }

      if (playerY == 188 && (playerX > 272 && playerX < 304 || playerX > 336) || playerY == 88 && playerX >= 176 && playerX < 272) {
         screen.canUp2 = false;
         screen.canUp = false;
      }

      if (playerX == 272 && playerY < 192 && playerY > 88 || playerX == 176 && playerY < 96) {
         screen.canRight2 = false;
         screen.canRight = false;
      }

      // Props 0–19 use their own sprite box; the band y in (top-24, top+height-28) is the player's
      // blocked range. For the chair at (112,192), height 20, x 96 blocks the canLeft pair for y
      // 169–183, and y 168 and y 184 stop up and down.
      for (int k = 0; k < this.obstacles.size(); k++) {
         this.obstacleSprite = (Sprite) this.obstacles.elementAt(k);
         if (k < 20) {
            if (playerX == this.obstacleSprite.getX() - 16 && playerY > this.obstacleSprite.getY() - 24 && playerY < this.obstacleSprite.getY() + this.obstacleSprite.getHeight() - 28) {
               screen.canLeft2 = false;
               screen.canLeft = false;
            }

            if (playerX == this.obstacleSprite.getX() + 16 && playerY > this.obstacleSprite.getY() - 24 && playerY < this.obstacleSprite.getY() + this.obstacleSprite.getHeight() - 28) {
               screen.canRight = false;
               screen.canRight2 = false;
            }

            if (playerY == this.obstacleSprite.getY() - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.canUp2 = false;
               screen.canUp = false;
            }

            if (playerY == this.obstacleSprite.getY() + this.obstacleSprite.getHeight() - 28 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.canDown2 = false;
               screen.canDown = false;
            }

            // Depth sort: when the player is above a prop's footprint and overlaps it
            // horizontally, the prop is re-inserted at index 5; when below, the prop goes to k +
            // 20 and the player to index 5, so their order flips as the player crosses the
            // footprint.
            if (playerY <= this.obstacleSprite.getY() - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.getLayers().insert(this.obstacleSprite, 5);
            }

            if (playerY > this.obstacleSprite.getY() - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.getLayers().insert(this.obstacleSprite, k + 20);
               screen.getLayers().insert(screen.getPlayer(), 5);
            }

         } else {
            // Trees use their tile row from obstaclePositions instead of the sprite top, since the
            // tree sprite reaches above its tile; for k 21 at row 6 the player is stopped at y 72
            // going up and y 84 going down.
            if (playerX == this.obstacleSprite.getX() - 16 && playerY > (this.obstaclePositions[k][0] << 4) - 24 && playerY < (this.obstaclePositions[k][0] + 1 << 4) - 28) {
               screen.canLeft2 = false;
               screen.canLeft = false;
            }

            if (playerX == this.obstacleSprite.getX() + 16 && playerY > (this.obstaclePositions[k][0] << 4) - 24 && playerY < (this.obstaclePositions[k][0] + 1 << 4) - 28) {
               screen.canRight = false;
               screen.canRight2 = false;
            }

            if (playerY == (this.obstaclePositions[k][0] << 4) - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.canUp2 = false;
               screen.canUp = false;
            }

            if (playerY == (this.obstaclePositions[k][0] + 1 << 4) - 28 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.canDown2 = false;
               screen.canDown = false;
            }

            // Same depth sort as for chairs and tables, measured from the tree's tile row.
            if (playerY <= (this.obstaclePositions[k][0] << 4) - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.getLayers().insert(this.obstacleSprite, 5);
            }

            if (playerY > (this.obstaclePositions[k][0] << 4) - 24 && playerX > this.obstacleSprite.getX() - 16 && playerX < this.obstacleSprite.getX() + this.obstacleSprite.getWidth()) {
               screen.getLayers().insert(this.obstacleSprite, k + 20);
               screen.getLayers().insert(screen.getPlayer(), 5);
            }

         }
      }
   }

   /**
    * Draws the bottom dialogue box: a 60-pixel filled strip 90 pixels above the bottom, the
    * portrait, the frame and a typewriter reveal of the current line. Called once per frame by
    * updateFrame while caught or dialogueActive.
    */
   private void drawDialogue(Graphics g, GameScreen screen) {
      g.setColor(55, 77, 91);
      g.fillRect(20, this.screenHeight - 90, this.screenWidth - 40, 60);
      if (this.caught) {
         if (this.dialogueIndex % 2 == 0) {
            screen.getPortrait().setFrame(0);
         } else {
            screen.getPortrait().setFrame(1);
         }
      } else if (this.dialogueActive) {
         screen.getPortrait().setFrame(1);
         this.dialogueIndex = 4;
      }

      screen.getPortrait().setPosition(20, this.screenHeight - 85);
      screen.getPortrait().paint(g);
      screen.getDialogFrame().setPosition(20, this.screenHeight - 90);
      screen.getDialogFrame().paint(g);
      // The first call after textReady goes false encodes the line into a byte array sized by its
      // character count; each later call reveals one more character, so a 30-character line is
      // complete 30 calls later.
      if (!this.textReady) {
         this.textBytes = new byte[this.dialogueLines[this.dialogueIndex].length()];
         FontRenderer.encode(this.dialogueLines[this.dialogueIndex], this.textBytes);
         this.textReady = true;
         this.textPosition = 0;
      } else if (this.textPosition < this.dialogueLines[this.dialogueIndex].length()) {
         ++this.textPosition;
      }

      // Draws characters 0 to textPosition of the encoded bytes in a box that starts at x 75 and
      // is 50 pixels narrower than the dialogue frame.
      FontRenderer.draw(g, this.textBytes, 0, this.textPosition, (byte) 0, (byte) 0, false, 2, 75,
              this.screenHeight - 85, screen.getDialogFrame().getWidth() - 50, 50);
   }

   /**
    * Runs one frame: camera, paint, actor animation and scripted walks, map shake, bomb and
    * explosion, dialogue or death banner, death overlay and dish reveal. The layer list is painted
    * before the actors move, so changes made here show on the next frame.
    */
   public final void updateFrame(GameScreen screen, Graphics g) {
      this.playerY = screen.getPlayer().getY();
      this.playerX = screen.getPlayer().getX();

      if (!this.alarmed && !this.caught) {
         // The camera centres on the player only while both half-screens fit inside the 368 by 464
         // world; with a 320-pixel screen it follows for y 161–207 and otherwise stays at its last
         // value.
         if (this.playerY + this.screenHeight / 2 < 368 && this.playerY - this.screenHeight / 2 > 0) {
            this.viewY = this.playerY - this.screenHeight / 2;
            this.savedViewY = this.viewY;
         }

         if (this.playerX - this.screenWidth / 2 > 0 && 464 - this.playerX > this.screenWidth / 2) {
            this.viewX = this.playerX - this.screenWidth / 2;
            this.savedViewX = this.viewX;
         }
      } else {
         if (this.playerY + this.screenHeight / 2 < 368 && this.playerY - this.screenHeight / 2 > 0) {
            this.savedViewY = this.playerY - this.screenHeight / 2;
         }

         if (this.playerX - this.screenWidth / 2 > 0 && 464 - this.playerX > this.screenWidth / 2) {
            this.savedViewX = this.playerX - this.screenWidth / 2;
         }
      }

      // The caught branch below changes viewX and viewY after this call, so that view takes effect
      // on the next frame.
      screen.getLayers().setViewWindow(this.viewX, this.viewY, this.screenWidth, this.screenHeight);
      screen.getLayers().paint(g, 0, 0);
      // The sign image is drawn after the layers at world point (112,0), converted to screen space
      // by subtracting the view.
      g.drawImage(this.signImage, 112 - this.viewX, -this.viewY, 0);

      // Actors 0 and 1 are skipped. Collected actors skip the patrol code and only play their
      // turnFrames.
      for (int k = 2; k < ActorSprite.allSprites.size(); k++) {
         this.currentNpc = ActorSprite.getSprite(k);
         if (!this.currentNpc.collected) {
            // Kinds 3 and 4 are animated by their patrols and kinds 12 and 13 only by their
            // scripted walks, so they are left out of this plain frame step.
            if (this.currentNpc.kind != 3 && this.currentNpc.kind != 4 && this.currentNpc.kind != 12 && this.currentNpc.kind != 13) {
               this.currentNpc.nextFrame();
            }

            // Kind 3 patrols horizontally at 2 pixels a frame: hit moves it right and dead moves
            // it left. At each end it switches to frames, counts timer, and after 100 counts on
            // frame 0 turns round; with health 13 the 96-pixel run between 176 and 272 takes 48
            // frames.
            if (this.currentNpc.kind == 3) {
               if (!this.currentNpc.attacking) {
                  if (this.currentNpc.animating) {
                     if (this.currentNpc.hit) {
                        this.currentNpc.move(2, 0);
                     }

                     if (this.currentNpc.dead) {
                        this.currentNpc.move(-2, 0);
                     }

                     this.currentNpc.nextFrame();
                  }

                  // + binds tighter than <<, so this is (health+4)<<4, the right end of the route.
                  if (this.currentNpc.getX() == this.currentNpc.health + 4 << 4) {
                     if (this.currentNpc.animating) {
                        this.currentNpc.clearStates();
                        this.currentNpc.setFrameSequence(this.currentNpc.frames);
                     }

                     this.currentNpc.nextFrame();
                     ++this.currentNpc.timer;
                     if (this.currentNpc.getFrame() == 0 && this.currentNpc.timer >= 100) {
                        this.currentNpc.animating = true;
                        this.currentNpc.stunned = false;
                        this.currentNpc.timer = 0;
                        if (!this.currentNpc.falling) {
                           this.currentNpc.falling = true;
                           this.currentNpc.setFrameSequence(this.currentNpc.walkFrames);
                           this.currentNpc.dead = true;
                           this.currentNpc.hit = false;
                        }
                     }
                  }

                  // (health-2)<<4 is the left end; reaching it turns the actor to run right with
                  // runFrames.
                  if (this.currentNpc.getX() == this.currentNpc.health - 2 << 4) {
                     if (this.currentNpc.animating) {
                        this.currentNpc.clearStates();
                        this.currentNpc.setFrameSequence(this.currentNpc.frames);
                     }

                     this.currentNpc.nextFrame();
                     ++this.currentNpc.timer;
                     if (this.currentNpc.getFrame() == 0 && this.currentNpc.timer >= 100) {
                        this.currentNpc.timer = 0;
                        this.currentNpc.animating = true;
                        this.currentNpc.falling = false;
                        if (!this.currentNpc.stunned) {
                           this.currentNpc.stunned = true;
                           this.currentNpc.setFrameSequence(this.currentNpc.runFrames);
                           this.currentNpc.dead = false;
                           this.currentNpc.hit = true;
                        }
                     }
                  }
               } else {
                  this.currentNpc.nextFrame();
               }
            }

            // Kind 4 patrols vertically: facingLeft moves it up and hidden moves it down, 2 pixels
            // a frame. The top end (score-4)<<4 turns it down at once; at the bottom end
            // (score+1)<<4 it plays frames to 7, holds 100 counts, steps back to frame 0, then
            // heads up.
            if (this.currentNpc.kind == 4) {
               if (!this.currentNpc.attacking) {
                  if (this.currentNpc.animating) {
                     if (this.currentNpc.facingLeft) {
                        this.currentNpc.move(0, -2);
                     }

                     if (this.currentNpc.hidden) {
                        this.currentNpc.move(0, 2);
                     }

                     this.currentNpc.nextFrame();
                  }

                  if (this.currentNpc.getY() == this.currentNpc.score - 4 << 4) {
                     this.currentNpc.shooting = false;
                     this.currentNpc.timer = 0;
                     if (!this.currentNpc.jumping) {
                        this.currentNpc.setFrameSequence(this.currentNpc.attackFrames);
                        this.currentNpc.jumping = true;
                        this.currentNpc.hidden = true;
                        this.currentNpc.facingLeft = false;
                     }
                  }

                  if (this.currentNpc.getY() == this.currentNpc.score + 1 << 4) {
                     if (this.currentNpc.animating) {
                        this.currentNpc.clearStates();
                        this.currentNpc.setFrameSequence(this.currentNpc.frames);
                     }

                     // Paused keeps the animation from leaving frame 7 while timer counts; after
                     // 100 counts prevFrame runs the sequence backward to 0.
                     if (this.currentNpc.getFrame() != 7 && !this.currentNpc.paused) {
                        this.currentNpc.nextFrame();
                     }

                     if (this.currentNpc.getFrame() == 7) {
                        ++this.currentNpc.timer;
                        this.currentNpc.paused = true;
                     }

                     if (this.currentNpc.timer >= 100) {
                        this.currentNpc.prevFrame();
                        if (this.currentNpc.getFrame() == 0) {
                           this.currentNpc.paused = false;
                           this.currentNpc.timer = 0;
                           this.currentNpc.animating = true;
                           this.currentNpc.jumping = false;
                           if (!this.currentNpc.shooting) {
                              this.currentNpc.setFrameSequence(this.currentNpc.idleFrames);
                              this.currentNpc.shooting = true;
                              this.currentNpc.hidden = false;
                              this.currentNpc.facingLeft = true;
                           }
                        }
                     }
                  }
               } else {
                  this.currentNpc.nextFrame();
               }
            }
         }

         // The kind 13 walk only changes a position when a coordinate equals a turn point exactly,
         // so every leg relies on 2-pixel steps from even coordinates: 448 to 320 in x, 128 to 320
         // in y, 320 to 384 in x, then 320 to 272 in y.
         if (this.bossExiting) {
            this.arrowSprite.setPosition(376, 304);
            // The arrow is re-inserted two slots from the end of the list on each loop pass while
            // bossExiting.
            screen.getLayers().insert(this.arrowSprite, screen.getLayers().getSize() - 2);
            this.arrowSprite.setVisible(true);
            if (this.currentNpc.kind == 13) {
               this.currentNpc.nextFrame();
               if (this.currentNpc.facingLeft) {
                  this.currentNpc.move(0, -2);
               }

               if (this.currentNpc.dead) {
                  this.currentNpc.move(-2, 0);
               }

               if (this.currentNpc.hit) {
                  this.currentNpc.move(2, 0);
               }

               if (this.currentNpc.hidden) {
                  this.currentNpc.move(0, 2);
               }

               // The walk starts only once the actor's animating flag is false and it shows frame
               // 3; it then walks left.
               if (!this.currentNpc.animating && this.currentNpc.getFrame() == 3) {
                  this.currentNpc.animating = true;
                  this.currentNpc.setFrameSequence(this.currentNpc.walkFrames);
                  this.currentNpc.dead = true;
               }

               // At x 320 the actor turns down, and npcWalking starts the kind 12 walk.
               if (this.currentNpc.getX() == this.currentNpc.health - 8 << 4 && !this.currentNpc.jumping) {
                  this.currentNpc.setFrameSequence(this.currentNpc.attackFrames);
                  this.currentNpc.jumping = true;
                  this.currentNpc.hidden = true;
                  this.currentNpc.dead = false;
                  this.npcWalking = true;
               }

               if (this.currentNpc.getY() == this.currentNpc.score + 12 << 4) {
                  if (!this.currentNpc.stunned) {
                     this.currentNpc.stunned = true;
                     this.currentNpc.setFrameSequence(this.currentNpc.runFrames);
                     this.currentNpc.hit = true;
                     this.currentNpc.hidden = false;
                  }

                  if (this.currentNpc.getX() == this.currentNpc.health - 4 << 4 && !this.currentNpc.shooting) {
                     this.currentNpc.shooting = true;
                     this.currentNpc.setFrameSequence(this.currentNpc.idleFrames);
                     this.currentNpc.facingLeft = true;
                     this.currentNpc.hit = false;
                  }
               }

               // At (384,272) the actor leaves the layer list and bossExiting ends.
               if (this.currentNpc.getY() == this.currentNpc.score + 9 << 4 && this.currentNpc.getX() == this.currentNpc.health - 4 << 4) {
                  screen.getLayers().remove(this.currentNpc);
                  this.bossExiting = false;
                  this.currentNpc.facingLeft = false;
               }
            }
         }

         // Same pattern for kind 12: it starts moving down at once, turns right at y 320, turns up
         // at x 368 and leaves at (368,272), which also sets screen.doorOpened.
         if (this.npcWalking && this.currentNpc.kind == 12) {
            this.currentNpc.nextFrame();
            if (this.currentNpc.facingLeft) {
               this.currentNpc.move(0, -2);
            }

            if (this.currentNpc.dead) {
               this.currentNpc.move(-2, 0);
            }

            if (this.currentNpc.hit) {
               this.currentNpc.move(2, 0);
            }

            if (this.currentNpc.hidden) {
               this.currentNpc.move(0, 2);
            }

            if (!this.currentNpc.jumping) {
               this.currentNpc.setFrameSequence(this.currentNpc.attackFrames);
               this.currentNpc.jumping = true;
               this.currentNpc.hidden = true;
            }

            if (this.currentNpc.getY() == this.currentNpc.score + 14 << 4) {
               if (!this.currentNpc.stunned) {
                  this.currentNpc.setFrameSequence(this.currentNpc.runFrames);
                  this.currentNpc.stunned = true;
                  this.currentNpc.hidden = false;
                  this.currentNpc.hit = true;
               }

               if (this.currentNpc.getX() == this.currentNpc.health + 3 << 4 && !this.currentNpc.shooting) {
                  this.currentNpc.setFrameSequence(this.currentNpc.idleFrames);
                  this.currentNpc.shooting = true;
                  this.currentNpc.hit = false;
                  this.currentNpc.facingLeft = true;
               }
            }

            if (this.currentNpc.getY() == this.currentNpc.score + 11 << 4 && this.currentNpc.getX() == this.currentNpc.health + 3 << 4) {
               this.currentNpc.facingLeft = false;
               screen.getLayers().remove(this.currentNpc);
               this.npcWalking = false;
               screen.doorOpened = true;
            }
         }

         // A collected actor plays its turnFrames until the last index, then holds it there.
         if (this.currentNpc.collected && this.currentNpc.getFrame() != this.currentNpc.turnFrames.length - 1) {
            this.currentNpc.nextFrame();
         }

         // Each alarmed frame adds one to the actor's delay; the kind blocks below turn that count
         // into a reaction animation, and most end by setting collected so the actor only plays
         // turnFrames afterwards.
         if (this.alarmed) {
            ++this.currentNpc.delay;
            if (this.currentNpc.kind == 3) {
               if (!this.currentNpc.attacking) {
                  this.currentNpc.setFrameSequence(this.currentNpc.fallFrames);
                  this.currentNpc.attacking = true;
               }

               // Kind 3 falls at once and turns to its death frames after 80 frames; kind 4 below
               // waits 100.
               if (!this.currentNpc.collected && this.currentNpc.delay >= 80) {
                  this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
               }
            }

            if (this.currentNpc.kind == 4) {
               if (!this.currentNpc.attacking) {
                  this.currentNpc.setFrameSequence(this.currentNpc.fallFrames);
                  this.currentNpc.attacking = true;
               }

               if (!this.currentNpc.collected && this.currentNpc.delay >= 100) {
                  this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
               }
            }

            if (this.currentNpc.kind == 5) {
               // Health tells the three kind 5 actors apart: 13 and 15 switch to death frames
               // after 20 frames.
               if ((this.currentNpc.health == 13 || this.currentNpc.health == 15) && this.currentNpc.delay >= 20 && !this.currentNpc.collected) {
                  this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  this.currentNpc.delay = 0;
               }

               // The health 14 actor shows hurtFrames but stops on the last index of deathFrames,
               // since turnFrames is set to those; its delay restarts every 20 frames.
               if (this.currentNpc.health == 14 && this.currentNpc.delay >= 20) {
                  if (!this.currentNpc.collected) {
                     this.currentNpc.setFrameSequence(this.currentNpc.hurtFrames);
                     this.currentNpc.collected = true;
                     this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  }

                  this.currentNpc.delay = 0;
               }
            }

            // Kind 6 members differ by health: 12 falls and dies after 50 frames, 8 bounces and
            // dies after 30.
            if (this.currentNpc.kind == 6) {
               if (this.currentNpc.health == 12) {
                  if (!this.currentNpc.attacking) {
                     this.currentNpc.setFrameSequence(this.currentNpc.fallFrames);
                     this.currentNpc.attacking = true;
                  }

                  if (!this.currentNpc.collected && this.currentNpc.delay >= 50) {
                     this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                     this.currentNpc.collected = true;
                     this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  }
               }

               if (this.currentNpc.health == 8) {
                  if (!this.currentNpc.attacking) {
                     this.currentNpc.setFrameSequence(this.currentNpc.bounceFrames);
                     this.currentNpc.attacking = true;
                  }

                  if (!this.currentNpc.collected && this.currentNpc.delay >= 30) {
                     this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                     this.currentNpc.collected = true;
                     this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  }
               }
            }

            // Kind 7 with health 1 or 4 bounces then ends on hurtFrames after 40 frames; with 8 or
            // 21 it falls then ends on deathFrames after 50.
            if (this.currentNpc.kind == 7) {
               if (this.currentNpc.health == 1 || this.currentNpc.health == 4) {
                  if (!this.currentNpc.attacking) {
                     this.currentNpc.setFrameSequence(this.currentNpc.bounceFrames);
                     this.currentNpc.attacking = true;
                  }

                  if (!this.currentNpc.collected && this.currentNpc.delay >= 40) {
                     this.currentNpc.setFrameSequence(this.currentNpc.hurtFrames);
                     this.currentNpc.collected = true;
                     this.currentNpc.turnFrames = this.currentNpc.hurtFrames;
                  }
               }

               if (this.currentNpc.health == 8 || this.currentNpc.health == 21) {
                  if (!this.currentNpc.attacking) {
                     this.currentNpc.setFrameSequence(this.currentNpc.fallFrames);
                     this.currentNpc.attacking = true;
                  }

                  if (!this.currentNpc.collected && this.currentNpc.delay >= 50) {
                     this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                     this.currentNpc.collected = true;
                     this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  }
               }
            }

            if (this.currentNpc.kind == 8 && this.currentNpc.delay >= 20 && !this.currentNpc.collected) {
               this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
               this.currentNpc.collected = true;
               this.currentNpc.turnFrames = this.currentNpc.deathFrames;
               this.currentNpc.delay = 0;
            }

            if (this.currentNpc.kind == 9) {
               if (!this.currentNpc.attacking) {
                  this.currentNpc.setFrameSequence(this.currentNpc.fallFrames);
                  this.currentNpc.attacking = true;
               }

               // After 100 alarmed frames kind 9 ends the alarm for the whole level: alarmed goes
               // false, the camera jumps back to the saved view and the final dialogue line is
               // started.
               if (!this.currentNpc.collected && this.currentNpc.delay >= 100) {
                  this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  this.alarmed = false;
                  this.viewY = this.savedViewY;
                  this.viewX = this.savedViewX;
                  this.dialogueActive = true;
               }
            }

            if (this.currentNpc.kind == 10) {
               if (this.currentNpc.health == 8 && this.currentNpc.delay >= 20 && !this.currentNpc.collected) {
                  this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  this.currentNpc.delay = 0;
               }

               if (this.currentNpc.health == 7 && this.currentNpc.delay >= 20 && !this.currentNpc.collected) {
                  this.currentNpc.setFrameSequence(this.currentNpc.hurtFrames);
                  this.currentNpc.collected = true;
                  this.currentNpc.turnFrames = this.currentNpc.deathFrames;
                  this.currentNpc.delay = 0;
               }
            }

            if (this.currentNpc.kind == 11 && this.currentNpc.delay >= 20 && !this.currentNpc.collected) {
               this.currentNpc.setFrameSequence(this.currentNpc.deathFrames);
               this.currentNpc.collected = true;
               this.currentNpc.turnFrames = this.currentNpc.deathFrames;
               this.currentNpc.delay = 0;
            }
         }
      }

      // A 13-step shake: steps 1, 4 and 8 lower the map by 2 pixels, steps 2, 6 and 10 raise it by
      // 2, and step 12 puts it back at (0,0) and stops.
      if (this.shaking) {
         if (this.shakeStep == 1) {
            this.mapLayer.setPosition(0, 2);
         }

         if (this.shakeStep == 2) {
            this.mapLayer.setPosition(0, -2);
         }

         if (this.shakeStep == 4) {
            this.mapLayer.setPosition(0, 2);
         }

         if (this.shakeStep == 6) {
            this.mapLayer.setPosition(0, -2);
         }

         if (this.shakeStep == 8) {
            this.mapLayer.setPosition(0, 2);
         }

         if (this.shakeStep == 10) {
            this.mapLayer.setPosition(0, -2);
         }

         if (this.shakeStep == 12) {
            this.shakeStep = 0;
            this.shaking = false;
            this.mapLayer.setPosition(0, 0);
         }

         ++this.shakeStep;
      }

      this.indicatorSprite.nextFrame();
      // Bomb countdown and explosion, run while flag 13 is set.
      if (screen.flags[13]) {
         // Once the explosion has stopped on frame 7 this block stays off, so the bomb does not
         // return after the blast until reset rewinds the explosion.
         if (!this.bossAttacking && this.explosionSprite.getFrame() != 7) {
            this.indicatorSprite.setVisible(false);
            this.nearDoor = false;
            this.bossPhase = true;
            this.bombSprite.setPosition(256, 224);
            // Bomb and arrow are re-inserted two slots from the end of the list every frame while
            // the countdown runs.
            screen.getLayers().insert(this.bombSprite, screen.getLayers().getSize() - 2);
            this.bombSprite.nextFrame();
            this.arrowSprite.setPosition(320, 320);
            screen.getLayers().insert(this.arrowSprite, screen.getLayers().getSize() - 2);
            this.arrowSprite.setVisible(true);
            ++this.attackTimer;
            if (this.attackTimer % 10 == 0) {
               ++this.bossCountdown;
            }

            // Ten countdown ticks of ten frames: the bomb is replaced by the explosion at
            // (256,200), the map starts shaking and the blast box in checkCollisions becomes live.
            if (this.bossCountdown >= 10) {
               this.bossAttacking = true;
               this.bossPhase = false;
               this.attackTimer = 0;
               this.shaking = true;
               this.explosionSprite.setPosition(256, 200);
               screen.getLayers().insert(this.explosionSprite, screen.getLayers().getSize() - 2);
               screen.getLayers().remove(this.bombSprite);
            }
         }

         if (this.bossAttacking) {
            this.explosionSprite.nextFrame();
            // Frame 7 ends the blast: bossAttacking clears before nextFrame can wrap past the last
            // frame, caught starts the dialogue and the arrow goes away.
            if (this.explosionSprite.getFrame() == 7) {
               this.bossAttacking = false;
               this.caught = true;
               screen.getLayers().remove(this.arrowSprite);
               this.arrowSprite.setVisible(false);
            }
         }
      }

      if (!this.playerDead) {
         // Screens narrower than 300 pixels get view y 90 and wider ones 120, both with x 0.
         if (this.caught) {
            if (this.screenWidth < 300) {
               this.viewX = 0;
               this.viewY = 90;
            } else {
               this.viewX = 0;
               this.viewY = 120;
            }

            this.drawDialogue(g, screen);
         }

         if (this.dialogueActive) {
            this.drawDialogue(g, screen);
         }
      } else if (screen.getPlayer().getFrame() != 2) {
         screen.getPlayer().nextFrame();
      } else {
         // The 120 by 60 banner is centred: on a 240 by 320 screen it sits at (60,130).
         this.deathSprite.setPosition((this.screenWidth - 120) / 2, (this.screenHeight - 60) / 2);
         ++this.deathFrameCount;
         // The banner advances every third frame, reaching frame 7 after about 21 frames; 50 more
         // frames on that frame then set finishRequested.
         if (this.deathFrameCount % 3 == 0 && this.deathSprite.getFrame() != 7) {
            this.deathSprite.nextFrame();
         }

         if (this.deathSprite.getFrame() == 7) {
            ++this.deathTimer;
            if (this.deathTimer >= 50) {
               screen.finishRequested = true;
            }
         }
      }

      if (this.arrowSprite.isVisible()) {
         this.arrowSprite.nextFrame();
      }

      // Eight rows of the wall image at 40-pixel steps cover 320 pixels of height before the
      // banner is painted on top.
      if (this.deathSequence) {
         for (int i = 0; i < 8; i++) {
            g.drawImage(this.wallImage, 0, i * 40, 0);
         }
         this.deathSprite.paint(g);
      }

      if (this.alarmed && !this.playerDead) {
         ++this.alarmTimer;

         // Dish j is inserted once alarmTimer reaches (j+1)*20, so they appear at 20, 40, 60 and
         // 80 frames; each advances to frame 2 and holds there.
         for (int j = 0; j < 4; j++) {
            if (this.alarmTimer >= (j + 1) * 20) {
               this.dishSprite = (Sprite) this.dishSprites.elementAt(j);
               if (this.dishSprite.getFrame() != 2) {
                  this.dishSprite.nextFrame();
               }

               screen.getLayers().insert(this.dishSprite, screen.getLayers().getSize() - 2);
            }
         }
      }

   }

   /**
    * Empties the prop and dish vectors and nulls the level's layers, sprites, images and arrays;
    * load must run again before reset or updateFrame can use this object.
    */
   public final void release() {
      this.obstacles.removeAllElements();
      this.dishSprites.removeAllElements();
      this.mapLayer = null;
      this.overlayLayer = null;
      this.floorLayer = null;
      this.indicatorSprite = null;
      this.overlayTiles = null;
      this.obstacles = null;
      this.dishSprites = null;
      this.currentNpc = null;
      this.explosionSprite = null;
      this.bombSprite = null;
      this.arrowSprite = null;
      this.dishSprite = null;
      this.dialogueLines = null;
      this.obstaclePositions = null;
      this.tilesetImage = null;
      this.signImage = null;
      this.tableImage = null;
      this.chairImage = null;
      this.obstacleSprite = null;
      this.treeImage = null;
      this.npcSheet = null;
      this.roadImage = null;
      this.explosionImage = null;
      this.bombImage = null;
      this.tableTopImage = null;
      this.wallImage = null;

      // Removing from the end down keeps the indices still to be visited stable; entries 0–5
      // survive so the next load takes its reuse branch.
      for (int i = ActorSprite.allSprites.size() - 1; i >= 6; i--) {
         ActorSprite.allSprites.removeElementAt(i);
      }

      Runtime.getRuntime().freeMemory();
   }
}
