/*
 * Runs the arrow-tile puzzle shown over levels 5 to 8. The player places arrow tiles from a
 * four-kind stock on a 7 by 7 board, and a locked run then walks the player sprite across it. init
 * picks each level's board origin, stock, start position and obstacle and spawn data, then adds
 * the board layer and cursor sprite to the screen's layer manager. The move and select methods,
 * placeBlock and dropBlock edit the board. Once locked is set, update moves the player; paint
 * calls update on every repaint, so each painted frame moves the run 2 pixels. reset restores the
 * level for another try, and dispose drops the images and layers, so init must run again after it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class LevelEffect {

    /**
     * Index 0 to 3 of the highlighted stock kind; it picks the counts entry to spend and the
     * option row framed in red.
     */
    private int selectedOption = 0;
    /**
     * One flag per option, set while a block taken from that option's stock is being carried;
     * placeBlock keeps at most one set.
     */
    private boolean[] marked = new boolean[4];

    /**
     * Cursor cell on the 7 by 7 board, 0 to 6 on each axis; its pixel position is (cell + origin)
     * << 4.
     */
    private int cursorCol;
    private int cursorRow;

    private int screenWidth;
    private int screenHeight;

    /**
     * When true, paint shows the stock panel instead of the button bar.
     */
    public boolean showCounter;
    public boolean active;

    /**
     * While true, update moves the player on each paint; only reset and dispose clear it here.
     */
    public boolean locked;

    private TiledLayer optionLayer;
    private TiledLayer boardLayer;

    private Image arrowImage;
    private Image markerImage;
    private Image buttonImage;

    private Sprite cursorSprite;

    /**
     * Starting stock of each of the four tile kinds for the level; counts is the live copy that
     * placeBlock spends and reset refills from here.
     */
    private int[] initialCounts;
    private int[] counts;
    private byte[] textBytes;

    /**
     * Level number copied from the screen; only levels 5 to 8 configure anything.
     */
    private int levelId;
    /**
     * Board origin in map tiles; board cell (c, r) is drawn at pixel ((c + originCol) << 4, (r +
     * originRow) << 4).
     */
    private int originCol;
    private int originRow;
    /**
     * Bounds of the obstacle-layer area scanned for collisions during a run.
     */
    private int obstacleCols;
    private int obstacleRows;
    /**
     * Shift, in tiles, of obstacle cells relative to the board; level 5 has none.
     */
    private int colOffset;
    private int rowOffset;

    /**
     * Player position cached at the start of each update step; the teleport checks rewrite it
     * before the collision tests use it.
     */
    private int playerX;
    private int playerY;
    /**
     * Player animation sequences taken from the screen; update uses index 0 for up, 1 for down, 2
     * for right and 3 for left.
     */
    private int[][] frameSequences;

    private TiledLayer obstacleLayer;
    /**
     * Rows of {row, col} in map tiles; both the cursor and the run treat each entry as an
     * impassable cell.
     */
    private int[][] blockPositions;

    /**
     * Set once the run hits something and stays set until reset; while it is set, each update step
     * raises bombsActive again and clears the direction.
     */
    private boolean blocked;
    /**
     * Guards the one-time choice of the run's starting direction.
     */
    private boolean moveStarted;

    /**
     * Current run direction; clearMoves runs before each new direction is set, so at most one of
     * these is true.
     */
    private boolean movedUp;
    private boolean movedDown;
    private boolean movedLeft;
    private boolean movedRight;

    /**
     * One flag per teleport pair; once a pair is used it stays spent until reset clears the flag.
     */
    private boolean flipped1;
    private boolean flipped2;
    private boolean flipped3;

    /**
     * Must run before any other method, since they all use fields created here; a level other than
     * 5 to 8 leaves counts, blockPositions and obstacleLayer null.
     */
    public final void init(GameScreen screen) {

        screenWidth = screen.getWidth();
        screenHeight = screen.getHeight();

        frameSequences = screen.playerFrameSequences;
        levelId = screen.level;

        if (levelId == 5) {
            screen.getPlayer().setPosition(80, 272);
            screen.flags[9] = false;
            screen.flags[13] = false;

            cursorCol = 3;
            cursorRow = 5;
            originCol = 4;
            originRow = 10;
            obstacleCols = 8;
            obstacleRows = 7;
            colOffset = 0;
            rowOffset = 0;
            // The level 5 board and obstacles line up, so both offsets are zero.
            blockPositions = screen.level5.spawnPoints;
            obstacleLayer = screen.level5.wallLayer;

            initialCounts = new int[]{
                0, 3, 1, 2
            };
            counts = new int[]{
                0, 3, 1, 2
            };
        }

        if (levelId == 6) {

            screen.getPlayer().setPosition(128, 96);
            screen.flags[9] = false;

            cursorCol = 3;
            cursorRow = 1;
            originCol = 5;
            originRow = 8;

            obstacleCols = 9;
            obstacleRows = 8;
            // Here obstacle column c lies at board column c - 1, which is why isBlocked reads
            // getCell(cursorCol + 1, ...) for levels 6 and 7.
            colOffset = -1;
            rowOffset = 0;

            blockPositions = screen.level6.spawnPoints;
            obstacleLayer = screen.level6.wallLayer;

            initialCounts = new int[]{
                2, 0, 1, 2
            };
            counts = new int[]{
                2, 0, 1, 2
            };
        }

        if (levelId == 7) {

            screen.getPlayer().setPosition(80, 176);
            screen.getPlayer().setFrame(0);

            cursorCol = 0;
            cursorRow = 3;
            originCol = 6;
            originRow = 9;

            obstacleCols = 9;
            obstacleRows = 8;
            colOffset = -1;
            rowOffset = 0;

            blockPositions = screen.level7.spawnPoints;
            obstacleLayer = screen.level7.wallLayer;

            initialCounts = new int[]{
                1, 1, 0, 1
            };
            counts = new int[]{
                1, 1, 0, 1
            };
        }

        if (levelId == 8) {

            screen.getPlayer().setPosition(32, 112);
            screen.getPlayer().setFrame(0);

            cursorCol = 0;
            cursorRow = 0;
            originCol = 3;
            originRow = 8;

            obstacleCols = 9;
            obstacleRows = 7;
            colOffset = -1;
            // Level 8 shifts obstacles one column left and one row down, so isBlocked reads
            // obstacle cell (col + 1, row - 1).
            rowOffset = 1;

            // Level 8 uses its treasures array as the impassable cells.
            blockPositions = screen.level8.treasures;
            obstacleLayer = screen.level8.wallLayer;

            initialCounts = new int[]{
                2, 1, 3, 0
            };
            counts = new int[]{
                2, 1, 3, 0
            };
        }

        try {
            // Images load only when null, so a second init reuses them; dispose nulls them, so
            // they load again after it.
            if (arrowImage == null) {
                arrowImage = Image.createImage("/muiten.png");
            }
            if (markerImage == null) {
                markerImage = Image.createImage("/danhdau.png");
            }
            if (buttonImage == null) {
                buttonImage = Image.createImage("/button_new.png");
            }
        } catch (IOException ex) {
        }

        optionLayer = new TiledLayer(1, 4, arrowImage, 16, 16);
        // A column of the four kind icons, tiles 1 to 4, drawn beside the counts in the stock
        // panel.
        int[][] optionIndices = {{1}, {2}, {3}, {4}};
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 1; col++) {
                optionLayer.setCell(col, row, optionIndices[row][col]);
            }
        }

        // Board tile value 0 is empty and 1 to 4 are the arrow kinds, cut from the same 16-pixel
        // strip as the option icons.
        boardLayer = new TiledLayer(7, 7, arrowImage, 16, 16);
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                boardLayer.setCell(col, row, 0);
            }
        }

        cursorSprite = new Sprite(markerImage, 16, 16);

        // Addition binds tighter than shift, so this is (cell + origin) * 16; on level 5 that
        // gives (3 + 4) << 4 = 112 and (5 + 10) << 4 = 240.
        cursorSprite.setPosition(
                cursorCol + originCol << 4,
                cursorRow + originRow << 4);

        int layerCount = screen.getLayers().getSize();

        boardLayer.setPosition(originCol << 4, originRow << 4);

        // Both go just above the layer that was last; inserting the board second at the same index
        // puts it in front of the cursor sprite.
        screen.getLayers().insert(cursorSprite, layerCount - 1);
        screen.getLayers().insert(boardLayer, layerCount - 1);
    }

    private void clearMoves() {
        movedUp = false;
        movedDown = false;
        movedLeft = false;
        movedRight = false;
    }

    /**
     * One step of a locked run, called from paint. It turns the player on arrow tiles, applies
     * teleports, checks collisions, and then moves 2 pixels in the current direction.
     */
    private void update(GameScreen screen) {
        if (locked) {
            // The first step picks the level's starting direction: up on 5, down on 6, right on 7
            // and 8; the frame sequences set by reset match these.
            if (!moveStarted) {
                moveStarted = true;

                if (levelId == 5) {
                    movedUp = true;
                }
                if (levelId == 6) {
                    movedDown = true;
                }
                if (levelId == 7 || levelId == 8) {
                    movedRight = true;
                }
            }
            playerX = screen.getPlayer().getX();
            playerY = screen.getPlayer().getY();

            // A tile takes effect when its pixel position equals the player's x and y + 16, the
            // cell under the feet; moves of 2 pixels from 16-aligned starts land on this exactly.
            // Example on level 5: from (80, 272) moving up, after 8 steps y is 240 and y + 16 =
            // 256 = (6 + 10) << 4, so board cell (1, 6) is checked.
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 7; col++) {
                    int value;
                    if ((value = cellAt(col, row)) != 0 && col + originCol << 4 == playerX && row + originRow << 4 == playerY + 16) {
                        // Tile 1 turns the run down, 2 up, 3 left and 4 right, each with its own
                        // frame sequence.
                        if (value == 1) {
                            // When the tile points the way the run already goes, this guard leaves
                            // the direction and frame sequence alone instead of restarting the
                            // animation.
                            if (!movedDown) {
                                clearMoves();
                                screen.getPlayer().setFrameSequence(frameSequences[1]);
                                movedDown = true;
                            }
                            break;
                        }
                        if (value == 2) {
                            if (!movedUp) {
                                clearMoves();
                                screen.getPlayer().setFrameSequence(frameSequences[0]);
                                movedUp = true;
                            }
                            break;
                        }
                        if (value == 3) {
                            if (!movedLeft) {
                                clearMoves();
                                screen.getPlayer().setFrameSequence(frameSequences[3]);
                                movedLeft = true;
                            }
                            break;
                        }
                        if (value == 4) {
                            if (!movedRight) {
                                clearMoves();
                                screen.getPlayer().setFrameSequence(frameSequences[2]);
                                movedRight = true;
                            }
                            break;
                        }
                    }
                }
            }
            // paired tiles move the player to the partner tile, once per pair
            if (levelId == 6) {

                // The second test of each pair also checks the flag, which the first test just
                // set, so the player is not sent straight back in the same step; on level 6 the
                // player jumps from (112, 208) to (160, 112) and stays there.
                if (playerX == 112 && playerY == 208 && !flipped1) {
                    playerX = 160;
                    playerY = 112;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 160 && playerY == 112 && !flipped1) {
                    playerX = 112;
                    playerY = 208;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
            }
            if (levelId == 7) {

                if (playerX == 112 && playerY == 176 && !flipped1) {
                    playerX = 144;
                    playerY = 176;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 144 && playerY == 176 && !flipped1) {
                    playerX = 112;
                    playerY = 176;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
            }
            if (levelId == 8) {

                if (playerX == 64 && playerY == 112 && !flipped1) {
                    playerX = 96;
                    playerY = 112;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 96 && playerY == 112 && !flipped1) {
                    playerX = 64;
                    playerY = 112;
                    flipped1 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                // Level 8 has three pairs with separate flags, so using one pair does not spend
                // the others.
                if (playerX == 144 && playerY == 128 && !flipped2) {
                    playerX = 144;
                    playerY = 160;
                    flipped2 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 144 && playerY == 160 && !flipped2) {
                    playerX = 144;
                    playerY = 128;
                    flipped2 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 80 && playerY == 160 && !flipped3) {
                    playerX = 80;
                    playerY = 192;
                    flipped3 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
                if (playerX == 80 && playerY == 192 && !flipped3) {
                    playerX = 80;
                    playerY = 160;
                    flipped3 = true;
                    screen.getPlayer().setPosition(playerX, playerY);
                }
            }
            // Collision with an impassable cell, tested with the same feet position as the arrow
            // tiles.
            for (int row = 0; row < blockPositions.length; row++) {
                if (blockPositions[row][1] << 4 == playerX && blockPositions[row][0] << 4 == playerY + 16) {
                    blocked = true;
                    break;
                }
            }
            // The level's offsets shift obstacle cells into board coordinates before the same feet
            // comparison.
            for (int row = 0; row < obstacleRows; row++) {
                for (int col = 0; col < obstacleCols; col++) {
                    if (obstacleLayer.getCell(col, row) != 0 && col + originCol + colOffset << 4 == playerX && row + originRow + rowOffset << 4 == playerY + 16) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    break;
                }
            }
            // Reaching this y while moving up ends the run the same way a collision does.
            if (levelId == 6 && movedUp && playerY == 96) {
                blocked = true;
            }
            if (levelId == 7 && movedUp && playerY == 112) {
                blocked = true;
            }
            if (levelId == 8 && movedUp && playerY == 96) {
                blocked = true;
            }
            // A stop hands over to the level object by raising bombsActive and clears the
            // direction, so none of the moves below runs.
            if (blocked) {
                switch (screen.level) {
                    case 5:
                        screen.level5.bombsActive = true;
                        clearMoves();
                        break;
                    case 6:
                        screen.level6.bombsActive = true;
                        clearMoves();
                        break;
                    case 7:
                        screen.level7.bombsActive = true;
                        clearMoves();
                        break;
                    case 8:
                        screen.level8.bombsActive = true;
                        clearMoves();
                        break;
                }
            }
            // nextFrame advances the walk animation; speed follows the repaint rate, since one
            // step runs per paint.
            if (movedUp) {
                screen.getPlayer().nextFrame();
                screen.getPlayer().move(0, -2);
            }
            if (movedDown) {
                screen.getPlayer().nextFrame();
                screen.getPlayer().move(0, 2);
            }
            if (movedLeft) {
                screen.getPlayer().nextFrame();
                screen.getPlayer().move(-2, 0);
            }
            if (movedRight) {
                screen.getPlayer().nextFrame();
                screen.getPlayer().move(2, 0);
            }
        }
    }

    /**
     * Columns wrap, so left from 0 goes to 6. While a block is carried, the loop that skips
     * occupied cells skips blocked ones too, in all four moves.
     */
    public final void moveLeft() {
        // Each move steps once with wrap-around, then keeps stepping the same way past cells that
        // are rejected, so every row and column needs at least one acceptable cell for these loops
        // to end.
        if (cursorCol > 0) {
            cursorCol--;
        } else {
            cursorCol = 6;
        }

        // While a block is carried, the cursor also passes over cells that already hold a tile, so
        // a drop after moving lands on an empty cell.
        if (hasMarkedBlock()) {
            while (cellAt(cursorCol, cursorRow) != 0 || isBlocked()) {
                if (cursorCol > 0) {
                    cursorCol--;
                } else {
                    cursorCol = 6;
                }
            }
        }
        // moveLeft runs the plain blocked skip last, while the other three moves run it before the
        // carry check; both loops reject blocked cells, so the result is the same either way.
        while (isBlocked()) {
            if (cursorCol > 0) {
                cursorCol--;
            } else {
                cursorCol = 6;
            }
        }

        cursorSprite.setPosition(
                cursorCol + originCol << 4,
                cursorRow + originRow << 4);
    }

    /**
     * Same stepping as moveLeft toward higher columns, wrapping from 6 to 0.
     */
    public final void moveRight() {
        if (cursorCol < 6) {
            cursorCol++;
        } else {
            cursorCol = 0;
        }
        while (isBlocked()) {
            if (cursorCol < 6) {
                cursorCol++;
            } else {
                cursorCol = 0;
            }
        }

        if (hasMarkedBlock()) {
            while (cellAt(cursorCol, cursorRow) != 0 || isBlocked()) {
                if (cursorCol < 6) {
                    cursorCol++;
                } else {
                    cursorCol = 0;
                }
            }
        }

        cursorSprite.setPosition(
                cursorCol + originCol << 4,
                cursorRow + originRow << 4);
    }

    /**
     * Steps toward row 0 and wraps from 0 to 6.
     */
    public final void moveUp() {
        if (cursorRow > 0) {
            cursorRow--;
        } else {
            cursorRow = 6;
        }
        while (isBlocked()) {
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                cursorRow = 6;
            }
        }

        if (hasMarkedBlock()) {
            while (cellAt(cursorCol, cursorRow) != 0 || isBlocked()) {
                if (cursorRow > 0) {
                    cursorRow--;
                } else {
                    cursorRow = 6;
                }
            }
        }

        cursorSprite.setPosition(
                cursorCol + originCol << 4,
                cursorRow + originRow << 4);
    }

    /**
     * Steps toward row 6 and wraps from 6 to 0.
     */
    public final void moveDown() {
        if (cursorRow < 6) {
            cursorRow++;
        } else {
            cursorRow = 0;
        }
        while (isBlocked()) {
            if (cursorRow < 6) {
                cursorRow++;
            } else {
                cursorRow = 0;
            }
        }

        if (hasMarkedBlock()) {
            while (cellAt(cursorCol, cursorRow) != 0 || isBlocked()) {
                if (cursorRow < 6) {
                    cursorRow++;
                } else {
                    cursorRow = 0;
                }
            }
        }

        cursorSprite.setPosition(
                cursorCol + originCol << 4,
                cursorRow + originRow << 4);
    }

    /**
     * Wraps from 3 back to 0.
     */
    public final void selectNext() {
        if (selectedOption < 3) {
            selectedOption++;
        } else {
            selectedOption = 0;
        }
    }

    /**
     * Stops at 0 instead of wrapping to 3, unlike selectNext.
     */
    public final void selectPrevious() {
        if (selectedOption > 0) {
            selectedOption--;
        } else {
            selectedOption = 0;
        }
    }

    /**
     * Takes one block of the selected option from stock, putting back a block already carried. If
     * the cursor cell already holds a tile, that tile goes back to its stock and the cell is emptied.
     */
    public final void placeBlock() {
        // If the selected kind has no stock, nothing changes, and any block already carried stays
        // carried.
        if (counts[selectedOption] > 0) {
            // A block already carried goes back to its stock before the new one is taken.
            for (int i = 0; i < 4; i++) {
                if (marked[i]) {
                    counts[i]++;
                }
            }
            clearMarks();
            marked[selectedOption] = true;
            counts[selectedOption]--;

            int tile;
            if ((tile = cellAt(cursorCol, cursorRow)) != 0) {
                // Tile values 1 to 4 map to stock index value - 1, so a tile 3 goes back to
                // counts[2].
                counts[tile - 1]++;
                boardLayer.setCell(cursorCol, cursorRow, 0);
            }
        }
    }

    /**
     * Writes the carried block's tile; stock was already spent in placeBlock.
     */
    public final void dropBlock() {
        // The tile written is the kind index plus 1, so kind 0 writes tile 1; with nothing
        // carried, no cell changes.
        for (int i = 0; i < 4; i++) {
            if (marked[i]) {
                boardLayer.setCell(cursorCol, cursorRow, i + 1);
            }
        }
        clearMarks();
    }

    /**
     * Board value at board coordinates, 0 when the cell is empty.
     */
    private int cellAt(int col, int row) {
        return boardLayer.getCell(col, row);
    }

    /**
     * True for cells the cursor may not stop on: fixed cells for each level, spawn or treasure
     * cells, and obstacle cells mapped through the level's offsets.
     */
    private boolean isBlocked() {
        if (levelId == 5) {
            if (cursorRow == 1 && cursorCol == 5 || cursorCol == 3 && cursorRow == 4) {
                return true;
            }
        }
        if (levelId == 6) {
            if (cursorCol == 2 && cursorRow == 6 || cursorCol == 5 && cursorRow == 0 || cursorCol == 1 && cursorRow == 4 || cursorCol == 1 && cursorRow == 1 || cursorCol == 5 && cursorRow == 2) {
                return true;
            }
        }
        if (levelId == 7) {
            if (cursorCol == 1 && cursorRow == 3 || cursorCol == 3 && cursorRow == 3 || cursorCol == 5 && cursorRow == 5 || cursorCol == 4 && cursorRow == 2 || cursorCol == 6 && cursorRow == 3) {
                return true;
            }
        }
        if (levelId == 8) {
            if (cursorCol == 1 && cursorRow == 0 || cursorCol == 3 && cursorRow == 0 || cursorCol == 4 && cursorRow == 0 || cursorCol == 6 && cursorRow == 1 || cursorCol == 6 && cursorRow == 3 || cursorCol == 2 && cursorRow == 3 || cursorCol == 2 && cursorRow == 5 || cursorCol == 3 && cursorRow == 2 || cursorCol == 4 && cursorRow == 5 || cursorCol == 0 && cursorRow == 6) {
                return true;
            }
        }
        // Entries are in map tiles, so subtracting the origin gives board coordinates; on level 5
        // an entry {12, 6} would block board cell (2, 2).
        for (int row = 0; row < blockPositions.length; row++) {
            if (blockPositions[row][0] - originRow == cursorRow && blockPositions[row][1] - originCol == cursorCol) {
                return true;
            }
        }
        if (levelId == 5) {
            // Level 5 reads the obstacle layer directly at board coordinates, because its offsets
            // are zero.
            if (obstacleLayer.getCell(cursorCol, cursorRow) != 0) {
                return true;
            }
        }
        if (levelId == 6 || levelId == 7) {
            if (obstacleLayer.getCell(cursorCol + 1, cursorRow) != 0) {
                return true;
            }
        }
        if (levelId == 8) {
            // The guard keeps the obstacle row index from becoming -1 when the cursor is on row 0.
            if (cursorRow > 0 && obstacleLayer.getCell(cursorCol + 1, cursorRow - 1) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True from the moment placeBlock takes a block until dropBlock writes it.
     */
    public final boolean hasMarkedBlock() {
        for (int index = 0; index < 4; index++) {
            if (marked[index]) {
                return true;
            }
        }
        return false;
    }

    private void clearMarks() {
        for (int index = 0; index < 4; index++) {
            marked[index] = false;
        }
    }

    public final void reset(GameScreen screen) {
        // Stock is refilled from initialCounts, and any carried block is dropped without going
        // onto the board.
        for (int i = 0; i < 4; i++) {
            counts[i] = initialCounts[i];
            marked[i] = false;
        }

        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                boardLayer.setCell(col, row, 0);
            }
        }

        // Level 5 only resets its warnings and road frame, while levels 6 to 8 also restore items
        // 13 and 9, re-add bombs and clear their teleport flags.
        if (levelId == 5) {
            screen.getPlayer().setPosition(80, 272);
            screen.getPlayer().setFrameSequence(frameSequences[0]);
            screen.level5.resetWarnings();
            screen.level5.roadSprite.setFrame(0);

            cursorCol = 3;
            cursorRow = 5;
            cursorSprite.setPosition(cursorCol + originCol << 4, cursorRow + originRow << 4);
        }

        if (levelId == 6) {
            screen.getPlayer().setPosition(128, 96);
            screen.getPlayer().setFrameSequence(screen.playerFrameSequences[1]);
            screen.level6.resetWarnings();
            flipped1 = false;

            cursorCol = 3;
            cursorRow = 1;
            cursorSprite.setPosition(cursorCol + originCol << 4, cursorRow + originRow << 4);
            screen.restoreItem(13);
            screen.restoreItem(9);
            screen.level6.addBombs(screen);
        }

        if (levelId == 7) {
            screen.getPlayer().setPosition(80, 176);
            screen.getPlayer().setFrameSequence(screen.playerFrameSequences[2]);
            screen.getPlayer().setFrame(0);
            screen.level7.resetWarnings();
            flipped1 = false;

            cursorCol = 0;
            cursorRow = 3;
            cursorSprite.setPosition(cursorCol + originCol << 4, cursorRow + originRow << 4);
            screen.restoreItem(13);
            screen.restoreItem(9);
            screen.level7.addBombs(screen);
        }

        if (levelId == 8) {
            screen.getPlayer().setPosition(32, 112);
            screen.getPlayer().setFrameSequence(screen.playerFrameSequences[2]);
            screen.getPlayer().setFrame(0);
            screen.level8.resetWarnings();
            flipped1 = false;
            flipped2 = false;
            flipped3 = false;

            cursorCol = 0;
            cursorRow = 0;
            cursorSprite.setPosition(cursorCol + originCol << 4, cursorRow + originRow << 4);
            screen.restoreItem(13);
            screen.restoreItem(9);
            screen.level8.addBombs(screen);
        }

        // Clearing these lets the next run pick its starting direction again, and makes paint show
        // the unlocked button bar.
        blocked = false;
        moveStarted = false;
        locked = false;
        showCounter = false;
        clearMoves();
    }

    /**
     * Draws either the button bar or the stock panel, then the carried block on the cursor cell,
     * and then advances the run through update; offsetX and offsetY are subtracted from map pixel
     * positions.
     */
    public final void paint(GameScreen screen, Graphics g, int offsetX, int offsetY) {
        // Without the panel, the bottom bar shows three buttons while unlocked and only the right
        // one while locked; the centre button's image changes while a block is carried.
        if (!showCounter) {
            if (!locked) {
                g.drawRegion(buttonImage, 30, 0, 30, 20, 0, screenWidth - 30, screenHeight - 20, 0);
                g.drawRegion(buttonImage, 0, 0, 30, 20, 0, 0, screenHeight - 20, 0);

                if (!hasMarkedBlock()) {
                    g.drawRegion(buttonImage, 60, 0, 30, 20, 0, screenWidth / 2 - 15, screenHeight - 20, 0);
                } else {
                    g.drawRegion(buttonImage, 150, 0, 30, 20, 0, screenWidth / 2 - 15, screenHeight - 20, 0);
                }
            } else {
                g.drawRegion(buttonImage, 120, 0, 30, 20, 0, screenWidth - 30, screenHeight - 20, 0);
            }
        } else {
            // Each count gets its own 16-pixel row starting 85 pixels above the bottom, the same
            // spacing as the red frame around selectedOption; with selectedOption 2, the frame's
            // top is screenHeight - 85 + 32.
            for (int i = 0; i < counts.length; i++) {
                String countText = "" + counts[i];
                // FontRenderer works on a byte form of the text, so each count is encoded into a
                // new array before it is drawn.
                textBytes = new byte[countText.length()];
                FontRenderer.encode(countText, textBytes);
                FontRenderer.draw(g, textBytes, 0, countText.length(), (byte) 0, 1, screenWidth - 35, screenHeight - 85 + (i << 4));
            }
            g.setColor(0, 0, 255);
            g.drawRoundRect(screenWidth - 40, screenHeight - 85, 50, 65, 10, 10);

            g.setColor(255, 0, 0);
            g.drawRoundRect(screenWidth - 40, screenHeight - 85 + (selectedOption << 4), 50, 16, 10, 10);
            g.drawRegion(buttonImage, 120, 0, 30, 20, 0, screenWidth - 30, screenHeight - 20, 0);
            g.drawRegion(buttonImage, 90, 0, 30, 20, 0, screenWidth / 2 - 15, screenHeight - 20, 0);

            // The icon column's y depends on the level and on whether the screen is narrower than
            // 300 pixels; on level 5 with a 240 by 320 screen, it sits at y 245 minus offsetY.
            if (levelId == 5) {
                if (screenWidth < 300) {
                    optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight - 75 - offsetY);
                } else {
                    optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight + 7 - offsetY);
                }
            } else {
                if (screenWidth < 300) {
                    optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight - 80 - offsetY);
                } else {
                    if (levelId == 6) {
                        optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight - 45 - offsetY);
                    }
                    if (levelId == 7) {
                        optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight - 20 - offsetY);
                    }
                    if (levelId == 8) {
                        optionLayer.setPosition(screenWidth - 20 - offsetX, screenHeight - 30 - offsetY);
                    }
                }
            }
            optionLayer.paint(g);
        }

        // The carried kind's icon is cut from the arrow strip at x = kind * 16 and drawn on the
        // cursor cell.
        for (int i = 0; i < 4; i++) {
            if (marked[i]) {
                g.drawRegion(arrowImage, i << 4, 0, 16, 16, 0, (originCol + cursorCol << 4) - offsetX, (originRow + cursorRow << 4) - offsetY, 0);
            }
        }
        // Runs the run step after drawing, so movement advances once per paint.
        update(screen);
    }

    /**
     * Releases the images and layers and clears the carry state; init must run again before any
     * other call.
     */
    public final void dispose() {
        cursorSprite = null;
        obstacleLayer = null;
        boardLayer = null;
        optionLayer = null;
        arrowImage = null;
        markerImage = null;
        buttonImage = null;
        showCounter = false;
        locked = false;
        clearMarks();
    }
}
