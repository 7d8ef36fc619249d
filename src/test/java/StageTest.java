/*
 * Plays level 1 with held and tapped keys on stepped frames. The helpers build on each other, so a
 * change in an earlier step's position or frame count shifts every later test. tail reads the last
 * four entries of ActorSprite.allSprites, and marker finds the dropped marker among the visible
 * layers by position and width. The tests check which item each prompt offers, from the Progress
 * flags. They also check that notifySent sets that item's flags, and the wall, sleep and lock
 * effects the items cause.
 */
import javax.microedition.lcdui.game.Layer;
import org.junit.Test;
import static org.junit.Assert.*;

/** The WC, level 1: doorman, bag, marker, perfume, boss and belt, as a player plays them. */
public class StageTest {
    /** Tail actor i: 0 the doorman at (40,256), 1 and 2 the other men, 3 the boss at (48,160). */
    private static ActorSprite tail(int i) {
        // Counts from the end of the list: with 20 sprites, tail(0) is index 16.
        return ActorSprite.getSprite(ActorSprite.allSprites.size() - 4 + i);
    }

    private static void hold(GameScreen g, int key, int frames) {
        // The key stays down for all the frames, so movement applies on each one.
        Emulator.press(key);
        Emulator.frames(g, frames);
        Emulator.release(key);
    }

    private static void tap(GameScreen g, int key) {
        Emulator.key(key);
        Emulator.frames(g, 1);
    }

    /** The 35x35 marker StageScene drops at (64,288), if it is in the layers and visible. */
    private static Layer marker(GameScreen g) {
        for (int i = 0; i < g.getLayers().getSize(); i++) {
            Layer l = g.getLayers().getLayerAt(i);
            // x 64, y 288 and width 35 together tell the marker apart from every other visible
            // layer.
            if (l.isVisible() && l.getX() == 64 && l.getY() == 288 && l.getWidth() == 35) return l;
        }
        return null;
    }

    /** From the start (128,320) left along the floor (the tree at x 112 blocks the way at y 280), then up into the doorman. */
    private static GameScreen walkIntoTheDoorman() throws Exception {
        GameScreen g = Emulator.at(1);
        assertEquals(128, g.getPlayer().getX());
        assertEquals(320, g.getPlayer().getY());
        // At 4 px per frame, as StartTest shows, 19 frames left take x from 128 to 52.
        hold(g, Emulator.LEFT, 19);
        hold(g, Emulator.UP, 12);
        assertEquals(52, g.getPlayer().getX());
        assertEquals("the doorman's talk stops the walk", 284, g.getPlayer().getY());
        return g;
    }

    /** The doorman's three lines, then the bag is bought at its prompt. */
    private static GameScreen withBag() throws Exception {
        GameScreen g = walkIntoTheDoorman();
        // Three fires step the doorman's three lines, and the third opens prompt 4.
        for (int i = 0; i < 3; i++) tap(g, Emulator.FIRE);
        assertEquals(4, g.mode);
        g.notifySent();
        return g;
    }

    /** With the bag: the marker drops, up onto it, fire there, the perfume bought. */
    private static GameScreen withPerfume() throws Exception {
        GameScreen g = withBag();
        // Two frames: the boss's scene plays on the first and the marker drops on the second.
        Emulator.frames(g, 2);
        hold(g, Emulator.UP, 2);
        tap(g, Emulator.FIRE);
        assertEquals(4, g.mode);
        assertTrue(g.progress.perfumeUsed);
        g.notifySent();
        return g;
    }

    /** The four men asleep, then up through the wall's left gap into the boss. */
    private static GameScreen atTheBoss() throws Exception {
        GameScreen g = withPerfume();
        // The 150 frames let all four men fall asleep before the walk up.
        Emulator.frames(g, 150);
        hold(g, Emulator.UP, 30);
        assertEquals("the boss's talk stops the walk", 188, g.getPlayer().getY());
        return g;
    }

    @Test
    public void theDoormansTalkEndsInTheBagPrompt() throws Exception {
        GameScreen g = walkIntoTheDoorman();
        tap(g, Emulator.FIRE);
        tap(g, Emulator.FIRE);
        assertEquals("two lines of three: still talking", 0, g.mode);
        tap(g, Emulator.FIRE);
        assertEquals(4, g.mode);
        assertFalse("the prompt sells the bag", g.progress.perfumeUsed || g.progress.beltFound);
        tap(g, Emulator.RIGHT);
        tap(g, Emulator.FIRE);
        assertEquals("refused: the prompt closes", 0, g.mode);
        // Refusing sets neither bag flag, so no marker can drop.
        assertFalse(g.flags[2] || g.flags[3]);
        Emulator.frames(g, 5);
        // Five more frames on the same spot do not reopen the talk.
        assertEquals("standing on, the talk does not reopen", 0, g.mode);
        assertNull("no bag, no marker", marker(g));
    }

    @Test
    public void withTheBagTheMarkerDropsAndStandingOnItOpensThePerfumePrompt() throws Exception {
        GameScreen g = withBag();
        assertTrue(g.flags[2] && g.flags[3]);
        Emulator.frames(g, 1);
        // The first frame after the bag plays the boss's scene before the marker appears.
        assertTrue("the boss's scene plays first", tail(3).attacking);
        assertNull(marker(g));
        Emulator.frames(g, 1);
        assertNotNull("fire is not held: the marker drops", marker(g));
        assertFalse(tail(3).attacking);
        hold(g, Emulator.UP, 2);
        // Two frames up leave y at 280, so the wall above the marker stops the walk.
        assertEquals("the wall is shut above the marker", 280, g.getPlayer().getY());
        Emulator.frames(g, 1);
        assertTrue(g.keyPickupPending);
        assertEquals("the speech marker shows over the player", 245, g.speechSprite.getY());
        hold(g, Emulator.FIRE, 1);
        assertEquals(4, g.mode);
        assertTrue("the prompt sells the perfume", g.progress.perfumeUsed);
        Emulator.frames(g, 1);
        // The scene plays once, not each time a prompt closes.
        assertFalse("the boss's scene does not play again", tail(3).attacking);
    }

    @Test
    public void withThePerfumeTheFourMenSleepAndTheWallsLeftGapOpens() throws Exception {
        GameScreen g = withPerfume();
        assertTrue(g.flags[7]);
        hold(g, Emulator.UP, 1);
        // The perfume alone does not open the wall; the men must be asleep first.
        assertEquals("the doorman is still awake: the wall is shut", 280, g.getPlayer().getY());
        Emulator.frames(g, 150);
        for (int i = 0; i < 4; i++) assertTrue("man " + i + " sleeps", tail(i).collected);
        assertNull("the marker is gone", marker(g));
        assertFalse(g.keyPickupPending);
        hold(g, Emulator.UP, 2);
        // Past the wall's line at 280, to 272.
        assertEquals("through the left gap", 272, g.getPlayer().getY());
    }

    @Test
    public void theBosssTalkEndsInTheBeltPrompt() throws Exception {
        GameScreen g = atTheBoss();
        assertEquals(0, g.mode);
        tap(g, Emulator.FIRE);
        assertEquals(4, g.mode);
        assertTrue("the prompt sells the belt", g.progress.beltFound);
        // The belt prompt clears perfumeUsed, so Progress picks the belt.
        assertFalse(g.progress.perfumeUsed);
    }

    @Test
    public void withTheBeltTheLevelCompletes() throws Exception {
        GameScreen g = atTheBoss();
        tap(g, Emulator.FIRE);
        g.notifySent();
        assertTrue(g.flags[5]);
        Emulator.frames(g, 1);
        // One frame after the belt, input is locked, and the held down key below moves nothing.
        assertTrue(g.inputLocked);
        hold(g, Emulator.DOWN, 20);
        assertEquals("locked: no walking", 188, g.getPlayer().getY());
        assertEquals(1, g.level);
        // One frame, 20 held frames and 9 more complete the level.
        Emulator.frames(g, 9);
        assertEquals("the level is complete", 2, g.level);
    }
}
