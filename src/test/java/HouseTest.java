/*
 * Tests levels 5, 7 and 8 through key presses and stepped frames. Level 5's board is found among
 * the layers as the 7x7 TiledLayer. place opens the stock, moves its selection, takes a block and
 * drops it, and cell values then show where a carried arrow landed. SOFT_RIGHT starts the run:
 * arrows lead to the cup and level 6, or into a sensor that opens prompt 5, whose refusal spends
 * the life and resets the board and stock. Level 7 checks the map preview's pan, and level 8
 * checks that taking the last cup deletes the "progress" store and returns to the menu.
 */
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import static org.junit.Assert.*;

public class HouseTest {
    private static void key(GameScreen g, int key) {
        Emulator.key(key);
        Emulator.frames(g, 1);
    }

    /** Level 5 with the dark-room prompt answered: no map preview. */
    private static GameScreen room() throws Exception {
        // One frame after building, prompt 2 is open.
        GameScreen g = Emulator.at(5);
        Emulator.frames(g, 1);
        assertEquals(2, g.mode);
        // RIGHT moves to the refuse choice, as PromptTest shows, and FIRE answers it; inputEnabled
        // confirms play can start.
        key(g, Emulator.RIGHT);
        key(g, Emulator.FIRE);
        assertTrue(g.inputEnabled);
        return g;
    }

    private static TiledLayer board(GameScreen g) {
        for (int i = 0; i < g.getLayers().getSize(); i++) {
            Layer l = g.getLayers().getLayerAt(i);
            // Only the board has 7 columns and 7 rows, so size alone identifies it.
            if (l instanceof TiledLayer && ((TiledLayer) l).getColumns() == 7 && ((TiledLayer) l).getRows() == 7) return (TiledLayer) l;
        }
        throw new AssertionError("no board");
    }

    /** Opens the stock, moves the selection by steps (down is positive), takes one and drops it. */
    private static void place(GameScreen g, int steps) {
        key(g, Emulator.FIRE);
        // The sign of steps picks DOWN or UP; 0 keeps the stock's current selection.
        for (int i = 0; i < Math.abs(steps); i++) key(g, steps > 0 ? Emulator.DOWN : Emulator.UP);
        // The first fire takes the selected block and the second drops it where the cursor is.
        key(g, Emulator.FIRE);
        key(g, Emulator.FIRE);
    }

    @Test
    public void theBoardTakesDropsAndCountsBlocks() throws Exception {
        GameScreen g = room();
        LevelEffect e = g.level5.effect;
        // The first fire opens the stock and shows its counter.
        key(g, Emulator.FIRE);
        assertTrue(e.showCounter);
        key(g, Emulator.DOWN);
        // Picking the entry one step down hides the counter and leaves an arrow carried.
        key(g, Emulator.FIRE);
        assertFalse(e.showCounter);
        assertTrue("an up arrow is carried", e.hasMarkedBlock());
        key(g, Emulator.FIRE);
        assertFalse(e.hasMarkedBlock());
        // getCell takes column then row: this drop sets column 3 of row 5 to 2.
        assertEquals(2, board(g).getCell(3, 5));
        key(g, Emulator.LEFT);
        place(g, 0);
        key(g, Emulator.LEFT);
        place(g, 0);
        // Opening and taking once more after three drops leaves nothing carried.
        key(g, Emulator.FIRE);
        key(g, Emulator.FIRE);
        assertFalse("the three up arrows are spent", e.hasMarkedBlock());
    }

    /** Row 5 of level 5: column 0 is a wall and column 5 a block; a carried arrow skips both kinds and placed arrows. */
    @Test
    public void aCarriedBlockPassesPlacedArrowsAndWallsToAFreeCell() throws Exception {
        GameScreen g = room();
        key(g, Emulator.RIGHT);
        place(g, 1);
        key(g, Emulator.LEFT);
        key(g, Emulator.FIRE);
        key(g, Emulator.FIRE);
        key(g, Emulator.RIGHT);
        key(g, Emulator.FIRE);
        // Cell (5,5) stays 0 and (6,5) gets 2, so the carried arrow jumped over column 5.
        assertEquals("no arrow on the block", 0, board(g).getCell(5, 5));
        assertEquals(2, board(g).getCell(6, 5));
        key(g, Emulator.RIGHT);
        key(g, Emulator.FIRE);
        key(g, Emulator.FIRE);
        key(g, Emulator.LEFT);
        key(g, Emulator.FIRE);
        assertEquals("past the arrow and both walls", 2, board(g).getCell(3, 5));
    }

    @Test
    public void aRunOverPlacedArrowsReachesTheCupAndCompletesTheRoom() throws Exception {
        GameScreen g = room();
        key(g, Emulator.LEFT);
        key(g, Emulator.LEFT);
        key(g, Emulator.UP);
        key(g, Emulator.UP);
        place(g, 3);
        for (int i = 0; i < 3; i++) key(g, Emulator.RIGHT);
        place(g, -2);
        // Two different stock entries give cell values 4 at (1,3) and 2 at (4,3).
        assertEquals(4, board(g).getCell(1, 3));
        assertEquals(2, board(g).getCell(4, 3));
        // SOFT_RIGHT locks the board and starts the run.
        key(g, Emulator.SOFT_RIGHT);
        assertTrue(g.level5.effect.locked);
        // Up to 200 frames are allowed for the run to reach the cup.
        for (int i = 0; i < 200 && !g.level5.showDialog; i++) Emulator.frames(g, 1);
        assertFalse("the cup is taken", g.getCup().isVisible());
        assertTrue(g.level5.showDialog);
        // Closing the cup's dialog completes the room and builds level 6.
        key(g, Emulator.FIRE);
        assertEquals(6, g.level);
    }

    @Test
    public void aRunIntoASensorSetsTheAlarmAndARetryClearsTheBoard() throws Exception {
        GameScreen g = room();
        place(g, 1);
        key(g, Emulator.SOFT_RIGHT);
        // The run stops on the first frame whose mode is no longer 0.
        for (int i = 0; i < 200 && g.mode == 0; i++) Emulator.frames(g, 1);
        assertTrue(g.level5.bombsActive);
        assertEquals("the level's own prompt", 5, g.mode);
        // Refusing with the life resets everything: the player returns to (80,272), cell (3,5) is
        // cleared, and bombsActive is false.
        key(g, Emulator.RIGHT);
        key(g, Emulator.FIRE);
        assertEquals(0, g.mode);
        assertFalse(g.hasLives);
        assertFalse(g.level5.bombsActive);
        assertEquals(80, g.getPlayer().getX());
        assertEquals(272, g.getPlayer().getY());
        assertEquals(0, board(g).getCell(3, 5));
        place(g, 0);
        key(g, Emulator.LEFT);
        place(g, 0);
        key(g, Emulator.LEFT);
        place(g, 0);
        // A third drop succeeding shows the stock holds three up arrows again.
        assertEquals("the stock is back to three", 2, board(g).getCell(1, 5));
    }

    @Test
    public void thePreviewPansTheMapAndGivesBackTheDarkness() throws Exception {
        GameScreen g = Emulator.at(7);
        Emulator.frames(g, 1);
        // FIRE takes the default accept choice, so the preview pans and input stays off until it
        // ends.
        key(g, Emulator.FIRE);
        assertTrue(g.level7.panning);
        assertFalse(g.inputEnabled);
        for (int i = 0; i < 100 && !g.inputEnabled; i++) Emulator.frames(g, 1);
        assertTrue(g.inputEnabled);
        // A 19-column map of 16 px tiles on a 240 px screen ends the pan at viewX 304 - 240 = 64.
        assertEquals("the view reached the map's right edge", 19 * 16 - 240, g.level7.viewX);
        // After the pan, the overlay is back at layer index 4.
        assertSame(g.getOverlayLayer(), g.getLayers().getLayerAt(4));
    }

    @Test
    public void theLastRoomsCupWinsTheGameAndClearsTheProgress() throws Exception {
        GameScreen g = Emulator.at(8);
        Emulator.frames(g, 1);
        // Three fires step the three opening lines; the next frame opens prompt 2.
        for (int line = 0; line < 3; line++) key(g, Emulator.FIRE);
        assertFalse(g.level8.showDialog);
        Emulator.frames(g, 1);
        assertEquals(2, g.mode);
        key(g, Emulator.RIGHT);
        key(g, Emulator.FIRE);
        key(g, Emulator.SOFT_RIGHT);
        // The store exists before the cup is taken, so its disappearance below is caused by the
        // win.
        assertTrue(saved());
        // 16 px above the cup, so the next frames bring the player onto it.
        g.getPlayer().setPosition(g.getCup().getX(), g.getCup().getY() - 16);
        for (int i = 0; i < 60 && saved(); i++) Emulator.frames(g, 1);
        assertFalse("the saved game is gone", saved());
        assertSame(Emulator.start().sunnetCanvas, Emulator.current());
    }

    private static boolean saved() {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null when the suite has no stores, which counts as nothing saved.
        return stores != null && java.util.Arrays.asList(stores).contains("progress");
    }
}
