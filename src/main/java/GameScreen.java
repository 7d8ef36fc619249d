/*
 * Runs the game as a GameCanvas with its own frame loop: start builds the current level, saves
 * progress and starts the thread, and each frame of about 60 ms calls tick and flushes the
 * graphics. tick either shows the open prompt (mode not 0) or walks the player and hands the frame
 * to one scene by level: 1 is the stage, 3 the bar, other levels below 5 the town, and 5 to 8 the
 * house rooms. The key callbacks store the held directions and the last pressed key, which tick
 * consumes once. The flags, lives and Progress fields are written to and read from a one-record
 * RecordStore, and complete moves play to the next level.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: runs one frame step about every 60 ms on its own thread, walks the player,
 * calls the current level's build, collision, paint and release methods, steps the scenes'
 * talks, opens the prompts and saves progress.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    private static final String STORE = "progress";
    private SunnetMIDlet midlet;
    boolean running;
    /** Milliseconds the last frame took; the town's timers count with it. */
    public int frameTime = 60;

    public int level, startLevel, mode, savedMode, step;
    public boolean hasLives;
    public Progress progress = new Progress();
    /**
     * Event flags by index, paired with doneFlags, which records that an event has already fired;
     * both arrays are saved and loaded in pairs.
     */
    public boolean[] flags = new boolean[16];
    public boolean[] doneFlags = new boolean[16];

    /** Set true each frame, then cleared by the scene for each blocked direction. */
    public boolean canUp, canUp2, canDown, canDown2, canLeft, canLeft2, canRight, canRight2;
    /**
     * phase is the last walking direction, so the frame sequence is swapped only when the
     * direction changes; barHeight grows by 2 a frame up to 20.
     */
    public int playerX, spawnX, spawnY, phase, barHeight, resumeX;
    public boolean caught, levelDone, finishRequested, doorOpened, inputLocked, keyPickupPending;
    public boolean inputEnabled = true;
    public boolean panFinished, alarmFinished;
    public int nextState, pendingState;
    public Sprite speechSprite;

    public EntranceLevel level5 = new EntranceLevel();
    public KeyLevel level6 = new KeyLevel();
    public CupSearchLevel level7 = new CupSearchLevel();
    public MazeLevel level8 = new MazeLevel();
    TownMap town = new TownMap();
    StageScene stage = new StageScene();
    LevelScene bar = new LevelScene();

    public int[][] playerFrameSequences = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}};
    private final LayerManager layers = new LayerManager();
    private Sprite player, portrait, dialogFrame, cup;
    private Image keyImage, overlayImage;
    private TiledLayer overlay;

    private boolean up, down, left, right, fireHeld;
    private int pressed;
    /**
     * Frames counted while inputLocked is set on the stage; resetScreen clears it.
     */
    private int lockFrames;

    public GameScreen(SunnetMIDlet midlet)
    {
        // false keeps the key events coming, so keyPressed and keyReleased are called.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;
        // A failed image load is swallowed and leaves its field null.
        try
        {
            player = new Sprite(Image.createImage("/player.png"), 16, 32);
            portrait = new Sprite(Image.createImage("/portrait.png"), 48, 48);
            dialogFrame = new Sprite(Image.createImage("/dialog.png"));
            cup = new Sprite(Image.createImage("/cup.png"), 16, 16);
            keyImage = Image.createImage("/marker.png");
            overlayImage = Image.createImage("/overlay.png");
        }
        catch (IOException e)
        {
        }
        // Frames of 35 by 35 pixels; stageEvents places it 35 pixels above the player, one frame
        // height.
        speechSprite = new Sprite(keyImage, 35, 35);
        startLevel = 0;
    }

    public LayerManager getLayers()
    {
        return layers;
    }

    public Sprite getPlayer()
    {
        return player;
    }

    public Sprite getPortrait()
    {
        return portrait;
    }

    public Sprite getDialogFrame()
    {
        return dialogFrame;
    }

    public Sprite getCup()
    {
        return cup;
    }

    public Image getKeyImage()
    {
        return keyImage;
    }

    /** A dark layer over the current house level's map, one placeholder tile in every cell. */
    public TiledLayer getOverlayLayer()
    {
        GameLevel house = house();
        // The layer is rebuilt only when the current room's tile size differs, so rooms of the
        // same size share it.
        if (overlay == null || overlay.getColumns() != house.viewTileX || overlay.getRows() != house.viewTileY)
        {
            overlay = new TiledLayer(house.viewTileX, house.viewTileY, overlayImage, 16, 16);
            overlay.fillCells(0, 0, house.viewTileX, house.viewTileY, 1);
        }
        return overlay;
    }

    public boolean hasFlag(int i)
    {
        return flags[i];
    }

    /** Fires event i once: later calls do nothing until restoreItem clears it. */
    public void setFlag(int i)
    {
        if (!doneFlags[i])
        {
            flags[i] = true;
            doneFlags[i] = true;
        }
    }

    public void restoreItem(int i)
    {
        flags[i] = false;
        doneFlags[i] = false;
    }

    public void resetScreen()
    {
        // Removes index 0 until none is left, which empties the manager whatever the layer count.
        while (layers.getSize() > 0)
        {
            layers.remove(layers.getLayerAt(0));
        }
        canUp = canUp2 = canDown = canDown2 = canLeft = canLeft2 = canRight = canRight2 = true;
        finishRequested = levelDone = doorOpened = caught = alarmFinished = panFinished = false;
        keyPickupPending = inputLocked = false;
        lockFrames = 0;
    }

    public void setMode(int m)
    {
        mode = m;
        step = 0;
        // Each new prompt starts with accept chosen.
        DialogPainter.confirmText = DialogPainter.accept;
    }

    public void start()
    {
        build();
        // mode may be a prompt restored by loadProgress, so a resumed game reopens that prompt.
        saveProgress(mode);
        running = true;
        new Thread(this).start();
    }

    public void run()
    {
        Graphics g = getGraphics();
        while (running)
        {
            long begin = System.currentTimeMillis();
            tick(g);
            flushGraphics();
            // A frame that took 85 ms gets no sleep and frameTime 85; one that took 20 ms sleeps
            // 40.
            long spent = System.currentTimeMillis() - begin;
            try
            {
                if (spent < 60)
                {
                    Thread.sleep(60 - spent);
                }
            }
            catch (InterruptedException e)
            {
            }
            frameTime = (int) (System.currentTimeMillis() - begin);
        }
    }

    /** One frame: prompt or walking, the scene's paint, then the level's own events. */
    public void tick(Graphics g)
    {
        // Reading and clearing the key makes each press act in one frame only; a second press
        // before the frame overwrites the first.
        int key = pressed;
        pressed = 0;
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (mode != 0)
        {
            paintScene(g);
            DialogPainter.paintDialog(g, this);
            // Either left or right flips the choice between accept and refuse.
            if (key == 223 || key == 204 || key == 224 || key == 206)
            {
                DialogPainter.confirmText = DialogPainter.confirmText == DialogPainter.accept ? DialogPainter.refuse : DialogPainter.accept;
            }
            else if (key == 225 || key == 205 || key == -201)
            {
                answer(DialogPainter.confirmText == DialogPainter.accept);
            }
            return;
        }
        if (level < 5)
        {
            walk();
        }
        // walk may have opened prompt 1 after a catch, and this check skips painting and events
        // for that frame.
        if (mode == 0)
        {
            paintScene(g);
            events(key, key == 225 || key == 205);
        }
    }

    private void walk()
    {
        playerX = player.getX();
        // All set before the scene's check, which clears the ones its collisions block, so the
        // flags match the position before this frame's move.
        canUp = canUp2 = canDown = canDown2 = canLeft = canLeft2 = canRight = canRight2 = true;
        if (level == 1)
        {
            stage.checkCollisions(this);
        }
        else if (level == 3)
        {
            bar.checkCollisions(this);
        }
        else
        {
            town.checkTriggers(this);
        }
        // A catch puts the player back at the level's start and opens prompt 1, whose answer
        // decides on a retry.
        if (caught)
        {
            caught = false;
            player.setPosition(spawnX, spawnY);
            setMode(1);
            return;
        }
        // The scene may have changed playerX to push the player back; the sprite takes it only on
        // a change.
        if (playerX != player.getX())
        {
            player.setPosition(playerX, player.getY());
        }
        boolean talking = level == 1 ? stage.dialogActive : level == 3 ? bar.caught || bar.dialogueActive || bar.playerDead : town.dialogActive;
        if (talking || inputLocked || !inputEnabled)
        {
            return;
        }
        int dx = 0, dy = 0, direction = 0, sequence = 0;
        // Each direction is allowed only while both flags named for the opposite side stay set; up
        // wins over down, down over left, left over right, and one step is 4 pixels.
        if (up && canDown && canDown2)
        {
            dy = -4;
            direction = 2;
        }
        else if (down && canUp && canUp2)
        {
            dy = 4;
            direction = 8;
            sequence = 1;
        }
        else if (left && canRight && canRight2)
        {
            dx = -4;
            direction = 4;
            sequence = 3;
        }
        else if (right && canLeft && canLeft2)
        {
            dx = 4;
            direction = 6;
            sequence = 2;
        }
        if (direction != 0)
        {
            // Swapping only on a change keeps nextFrame running through the sequence: up 0, down
            // 1, right 2, left 3.
            if (direction != phase)
            {
                player.setFrameSequence(playerFrameSequences[sequence]);
            }
            phase = direction;
            player.move(dx, dy);
            player.nextFrame();
        }
    }

    private void paintScene(Graphics g)
    {
        if (level == 1)
        {
            stage.render(this, g);
        }
        else if (level == 3)
        {
            bar.updateFrame(this, g);
        }
        else if (level < 5)
        {
            town.render(g, this);
        }
        else
        {
            house().paintLevel(this, g);
        }
    }

    private void events(int key, boolean fire)
    {
        if (level == 1)
        {
            stageEvents(fire);
        }
        else if (level == 3)
        {
            barEvents(fire);
        }
        else if (level < 5)
        {
            townEvents(fire);
        }
        else
        {
            houseEvents(key, fire);
        }
    }

    private void townEvents(boolean fire)
    {
        if (town.chaseActive)
        {
            // A negative chaseTimer stays put; the shot timer always counts, in milliseconds from
            // frameTime.
            if (town.chaseTimer >= 0)
            {
                town.chaseTimer += frameTime;
            }
            town.shotTimer += frameTime;
            town.explosionFrameCounter++;
        }
        if (town.cameraLocked && !town.chaseActive)
        {
            town.moveCars(this);
            barHeight = Math.min(barHeight + 2, 20);
        }
        if (level == 0 && !town.dialogActive && town.dialogIndex == 4)
        {
            town.suspectSeen = true;
        }
        if (fire)
        {
            if (town.dialogActive)
            {
                if (levelDone)
                {
                    town.dialogActive = false;
                    complete();
                    return;
                }
                if (town.dialogIndex < (level == 0 ? 4 : town.dialogLines.length - 1))
                {
                    town.dialogIndex++;
                    town.dialogJustEnded = true;
                }
                else if (level == 2)
                {
                    town.dialogActive = false;
                    town.suspectSeen = true;
                    progress.hasBomb = true;
                    setMode(3);
                }
            }
            else if (town.showSpeech)
            {
                town.dialogActive = true;
                town.dialogIndex = 0;
                town.dialogJustEnded = true;
            }
        }
        // Flag 13 is set by notifySent after prompt 3 is bought.
        if (level == 2 && flags[13])
        {
            complete();
        }
        if (level == 4 && town.screenFlash)
        {
            town.car2Moving = true;
            barHeight = Math.min(barHeight + 2, 20);
            // The level ends once the car's right edge has passed the left side of the screen.
            if (town.car2Sprite.getX() + town.car2Sprite.getWidth() < 0)
            {
                complete();
            }
        }
    }

    private void stageEvents(boolean fire)
    {
        if (!stage.keyNearby)
        {
            keyPickupPending = false;
        }
        // insert takes a layer already in the manager out first, so re-inserting at 0 each frame
        // keeps the marker on top and follows the player.
        if (speechSprite != null)
        {
            if (keyPickupPending)
            {
                speechSprite.setPosition(player.getX() - 10, player.getY() - 35);
                speechSprite.nextFrame();
                layers.insert(speechSprite, 0);
            }
            else
            {
                layers.remove(speechSprite);
            }
        }
        if (stage.dialogActive)
        {
            if (fire)
            {
                // Clearing textReady makes the scene prepare the next line.
                if (stage.textIndex < stage.currentTexts.length - 1)
                {
                    stage.textIndex++;
                    stage.textReady = false;
                }
                else
                {
                    stage.dialogActive = false;
                    stage.dialogShown = true;
                    stage.textIndex = 0;
                    stage.textReady = false;
                    // After the key scene the next prompt 4 sells flag 5; otherwise prompt 4 opens
                    // unless flags 2 and 3 are both set.
                    if (stage.waitingForKey)
                    {
                        stage.waitingForKey = false;
                        progress.perfumeUsed = false;
                        progress.beltFound = true;
                        if (!flags[5])
                        {
                            setMode(4);
                        }
                    }
                    else if (!(flags[2] && flags[3]))
                    {
                        setMode(4);
                    }
                }
            }
            return;
        }
        // Setting perfumeUsed makes notifySent grant flag 7 for this prompt.
        if (fire && keyPickupPending)
        {
            keyPickupPending = false;
            progress.perfumeUsed = true;
            setMode(4);
        }
        if (!fireHeld)
        {
            stage.skipHeld = false;
        }
        // Thirty frames, about 1.8 s at 60 ms, before the stage ends.
        if (inputLocked && ++lockFrames >= 30)
        {
            complete();
        }
    }

    private void barEvents(boolean fire)
    {
        if (fire)
        {
            if (bar.caught)
            {
                bar.textReady = false;
                // Fire steps the caught talk through indexes 0 to 3, then raises the alarm.
                if (bar.dialogueIndex < 3)
                {
                    bar.dialogueIndex++;
                }
                else
                {
                    bar.caught = false;
                    bar.alarmed = true;
                }
            }
            else if (bar.dialogueActive && !bar.playerDead)
            {
                bar.dialogueActive = false;
                bar.bossExiting = true;
            }
        }
        if (doorOpened)
        {
            complete();
        }
        else if (finishRequested)
        {
            finishRequested = false;
            // A dead player gets the bomb and prompt 3; a sold prompt 3 on this level calls retry,
            // which resets the bar.
            if (bar.playerDead)
            {
                progress.hasBomb = true;
                setMode(3);
            }
            else
            {
                complete();
            }
        }
    }

    private void houseEvents(int key, boolean fire)
    {
        GameLevel house = house();
        LevelEffect effect = house.effect;
        if (house.showDialog)
        {
            if (fire)
            {
                if (house.dialogIndex < house.dialogTexts.length - 1)
                {
                    house.dialogIndex++;
                    house.textEncoded = false;
                }
                else
                {
                    // Closing the last line of a talk after the cup ends the room.
                    house.showDialog = false;
                    if (house.mirrorMode)
                    {
                        complete();
                    }
                }
            }
            return;
        }
        if (house.mirrorMode)
        {
            // Level 8 opens no talk after the cup: the game is won once the view has panned.
            if (level == 8 && !house.panning)
            {
                complete();
            }
            return;
        }
        // Put back the dark layer at index 4 and give input back when a pan has ended.
        if (panFinished)
        {
            panFinished = false;
            layers.insert(getOverlayLayer(), 4);
            inputEnabled = true;
        }
        if (alarmFinished)
        {
            alarmFinished = false;
            setMode(nextState);
            return;
        }
        if (effect == null || house.panning)
        {
            return;
        }
        // build leaves house rooms with input disabled, so prompt 2 opens here once the opening
        // pan is over.
        if (!inputEnabled)
        {
            setMode(2);
            return;
        }
        if (house.inTransition || house.bombsActive)
        {
            return;
        }
        // While locked, only -202 resets the board, and touching the visible cup takes it and pans
        // to centre on it.
        if (effect.locked)
        {
            if (key == -202)
            {
                effect.reset(this);
            }
            else if (cup.isVisible() && player.collidesWith(cup, false))
            {
                cup.setVisible(false);
                effect.locked = false;
                house.mirrorMode = true;
                panTo(house, cup.getX() - house.viewWidth / 2, cup.getY() - house.viewHeight / 2);
            }
        }
        else if (effect.showCounter)
        {
            // The counter takes up and down to pick a block and fire to place it, before any board
            // move.
            if (key == 221 || key == 202)
            {
                effect.selectPrevious();
            }
            else if (key == 222 || key == 208)
            {
                effect.selectNext();
            }
            else if (fire)
            {
                effect.placeBlock();
                effect.showCounter = false;
            }
        }
        else if (key == 221 || key == 202)
        {
            effect.moveUp();
        }
        else if (key == 222 || key == 208)
        {
            effect.moveDown();
        }
        else if (key == 223 || key == 204)
        {
            effect.moveLeft();
        }
        else if (key == 224 || key == 206)
        {
            effect.moveRight();
        }
        else if (fire)
        {
            // Fire drops a marked block, or opens the counter when no block is marked.
            if (effect.hasMarkedBlock())
            {
                effect.dropBlock();
            }
            else
            {
                effect.showCounter = true;
            }
        }
        else if (key == -202)
        {
            effect.locked = true;
        }
        else if (key == -201)
        {
            effect.reset(this);
        }
    }

    /** GameLevel pans 2 pixels a frame and only forward, so the targets are even steps ahead. */
    private void panTo(GameLevel house, int x, int y)
    {
        // The target is clamped to 0 through map width minus view width (tiles times 16), then the
        // offset is rounded down to even with & ~1. A 15 by 20 room is 240 pixels wide; with a 176
        // wide view at 0 and x 41, the clamp keeps 41 and the target is 40; a view wider than the
        // map clamps to 0.
        house.targetX = house.viewX + (Math.max(0, Math.min(x, (house.viewTileX << 4) - house.viewWidth) - house.viewX) & ~1);
        house.targetY = house.viewY + (Math.max(0, Math.min(y, (house.viewTileY << 4) - house.viewHeight) - house.viewY) & ~1);
        house.panning = true;
    }

    private GameLevel house()
    {
        // Any level other than 5, 6 or 7 gives level8, so callers use it only on house levels.
        return level == 5 ? level5 : level == 6 ? level6 : level == 7 ? level7 : level8;
    }

    private void answer(boolean accepted)
    {
        if (mode == 2)
        {
            GameLevel house = house();
            // Accepting pans to the far corner, which panTo clamps to the largest scroll; refusing
            // gives input back without a pan.
            if (accepted)
            {
                layers.remove(getOverlayLayer());
                panTo(house, house.viewTileX << 4, house.viewTileY << 4);
            }
            else
            {
                house.inTransition = false;
                inputEnabled = true;
            }
            setMode(0);
        }
        else if (accepted && mode >= 7 && !hasLives)
        {
            // Without a life the key prompt only offers to play the room again.
            retry();
            setMode(0);
        }
        else if (accepted)
        {
            // The prompt stays open until SmsSender calls notifySent, which grants the item and
            // closes it.
            new Thread(new SmsSender(midlet.getAppProperty("SMS-Text"), midlet.getAppProperty("SMS-Number"), this)).start();
        }
        else if (mode == 4 || (mode == 3 && level == 2))
        {
            setMode(0);
        }
        else if (hasLives)
        {
            hasLives = false;
            retry();
            setMode(0);
        }
        else
        {
            // No life left: the game stops with this prompt saved.
            end(mode);
        }
    }

    /** Called by SmsSender once the purchase is sent: grants what the open prompt sold. */
    public void notifySent()
    {
        if (mode == 3)
        {
            setFlag(13);
            if (level == 3)
            {
                retry();
            }
        }
        else if (mode == 4)
        {
            // perfumeUsed and beltFound, set in stageEvents, decide which of the stage items this
            // prompt sold.
            if (progress.perfumeUsed)
            {
                setFlag(7);
            }
            else if (!progress.beltFound)
            {
                flags[2] = true;
                flags[3] = true;
                // The boss's scene plays while fire is held; the marker drops on its release.
                stage.skipHeld = true;
            }
            else
            {
                flags[5] = true;
            }
        }
        else if (mode != 0)
        {
            // Any other prompt sells a life and starts the attempt again.
            hasLives = true;
            retry();
        }
        setMode(0);
    }

    /** Starts the failed attempt again. */
    private void retry()
    {
        if (level == 3)
        {
            // finishRequested is cleared so barEvents does not end the level right after the
            // reset.
            bar.reset(this);
            finishRequested = false;
        }
        else if (level >= 5)
        {
            house().effect.reset(this);
        }
        else
        {
            player.setPosition(spawnX, spawnY);
        }
    }

    void build()
    {
        resetScreen();
        // House rooms start with input off; houseEvents and answer turn it back on.
        inputEnabled = level < 5;
        if (level == 1)
        {
            stage.setup(this);
        }
        else if (level == 3)
        {
            bar.load(this);
        }
        else if (level < 5)
        {
            town.enter(this);
        }
        else
        {
            if (level == 5)
            {
                level5.loadLevel(this);
            }
            else if (level == 6)
            {
                level6.loadLevel(this);
            }
            else if (level == 7)
            {
                level7.loadLevel(this);
            }
            else
            {
                level8.load(this);
            }
            cup.setVisible(true);
            house().addBombs(this);
            house().scrolling = true;
            pendingState = level;
        }
        // Taken after the scene has placed the player, so catches and retries return to the
        // level's start.
        spawnX = player.getX();
        spawnY = player.getY();
    }

    private void release()
    {
        if (level == 1)
        {
            stage.release();
        }
        else if (level == 3)
        {
            bar.release();
        }
        else if (level < 5)
        {
            town.release();
        }
        else
        {
            house().releaseResources();
        }
    }

    /** The level is complete: the next one starts, and after level 8 the game is won. */
    private void complete()
    {
        // Release runs first so the old level frees its resources before the next one builds.
        release();
        if (level == 8)
        {
            running = false;
            try
            {
                // Deleting the record makes the next loadProgress start at startLevel with a life;
                // a failure is ignored.
                RecordStore.deleteRecordStore(STORE);
            }
            catch (Exception e)
            {
            }
            midlet.showMenu();
            return;
        }
        level++;
        build();
        // Progress is saved at the start of each level with no prompt open.
        saveProgress(0);
    }

    /** The game ends at prompt m: progress is saved with it and the menu shows. */
    private void end(int m)
    {
        running = false;
        // The prompt is saved with the level, so loading reopens it.
        saveProgress(m);
        release();
        midlet.showMenu();
    }

    private void saveProgress(int m)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout: level, mode, four booleans, then a flag and done pair for each of the
            // 16 indexes, 44 bytes; loadProgress must read in this order.
            out.writeInt(level);
            out.writeInt(m);
            out.writeBoolean(hasLives);
            out.writeBoolean(progress.hasBomb);
            out.writeBoolean(progress.perfumeUsed);
            out.writeBoolean(progress.beltFound);
            for (int i = 0; i < flags.length; i++)
            {
                out.writeBoolean(flags[i]);
                out.writeBoolean(doneFlags[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The store holds one record: the first save adds it and later saves overwrite it.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(record, 0, record.length);
            }
            else
            {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public void loadProgress()
    {
        // Defaults for an empty store; if a read fails partway, the fields read before it keep the
        // loaded values.
        level = startLevel;
        mode = 0;
        hasLives = true;
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
                level = in.readInt();
                mode = in.readInt();
                hasLives = in.readBoolean();
                progress.hasBomb = in.readBoolean();
                progress.perfumeUsed = in.readBoolean();
                progress.beltFound = in.readBoolean();
                for (int i = 0; i < flags.length; i++)
                {
                    flags[i] = in.readBoolean();
                    doneFlags[i] = in.readBoolean();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    protected void keyPressed(int keyCode)
    {
        int key = KeyMapper.getInstance().mapKeyCode(keyCode);
        hold(key, true);
        // Only the last press before a frame is kept for tick.
        pressed = key;
    }

    protected void keyReleased(int keyCode)
    {
        hold(KeyMapper.getInstance().mapKeyCode(keyCode), false);
    }

    private void hold(int key, boolean down)
    {
        // Each direction has two codes; 225 and 205 are fire, whose held state the stage reads
        // through skipHeld.
        if (key == 221 || key == 202)
        {
            up = down;
        }
        else if (key == 222 || key == 208)
        {
            this.down = down;
        }
        else if (key == 223 || key == 204)
        {
            left = down;
        }
        else if (key == 224 || key == 206)
        {
            right = down;
        }
        else if (key == 225 || key == 205)
        {
            fireHeld = down;
        }
    }
}
