/*
 * Drives level 3 frame by frame through Emulator. Setting flag 13 arms a bomb that blasts after
 * about 100 frames. Fire then steps four dialogue lines, and the last line starts a brawl, during
 * which a player who moves below y 160 is killed. The ending sends the boss out and moves the
 * level to 4 when the dancer reaches the door. The death tests reach prompt 3 and leave it by both
 * routes: notifySent as a granted retry, and refusing while a life remains. Most tests clear the
 * static ActorSprite.allSprites before building, so the getSprite indices are fixed.
 */
import java.util.IdentityHashMap;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import static org.junit.Assert.*;

public class BarTest {
    /** Level 3 as level 2 leads to it: only the six town actors exist. */
    private static GameScreen bar() throws Exception {
        // Without this, actors left by an earlier test would shift indices such as getSprite(22).
        ActorSprite.allSprites.removeAllElements();
        return Emulator.at(3);
    }

    private static LevelScene scene(GameScreen g) {
        return g.bar;
    }

    /**
     * One press and release, then one frame so the scene acts on it.
     */
    private static void fire(GameScreen g) {
        Emulator.key(Emulator.FIRE);
        Emulator.frames(g, 1);
    }

    /**
     * Checks done before each frame, so it steps nothing when done is already true and fails only
     * after max frames have run without it: max 15 allows up to 15 frames.
     */
    private static void until(GameScreen g, int max, String what, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(what + " within " + max + " frames", i < max);
            Emulator.frames(g, 1);
        }
    }

    /** The bomb (bought on level 2) goes off after about 100 frames; fire steps lines 0 to 3, then the brawl. */
    private static LevelScene toBrawl(GameScreen g) throws Exception {
        LevelScene s = scene(g);
        // Flag 13 arms the bomb; the two waits below put the blast between frames 96 and 110.
        g.setFlag(13);
        Emulator.frames(g, 95);
        assertFalse("the bomb still counts", s.caught);
        Emulator.frames(g, 15);
        assertTrue("the blast has played", s.caught);
        // Each fire advances dialogueIndex by one, giving 1, 2 and 3.
        for (int i = 1; i <= 3; i++) {
            fire(g);
            assertEquals(i, s.dialogueIndex);
        }
        fire(g);
        assertFalse(s.caught);
        assertTrue("line 3 starts the brawl", s.alarmed);
        return s;
    }

    @Test
    public void theBombBlastsThenTheTalkStartsTheBrawl() throws Exception {
        GameScreen g = bar();
        LevelScene s = toBrawl(g);
        Emulator.frames(g, 20);
        assertTrue(s.alarmed);
        assertFalse("the spawn, y 160, is just outside the alarm's reach", s.playerDead);
        assertEquals(0, g.mode);
    }

    @Test
    public void theBrawlsEndSendsTheBossAndDancerOutAndTheDoorCompletesTheLevel() throws Exception {
        GameScreen g = bar();
        LevelScene s = toBrawl(g);
        // The dj's line arriving is what ends the brawl, so alarmed is already false here.
        until(g, 110, "the dj ends the brawl", () -> s.dialogueActive);
        assertFalse(s.alarmed);
        Emulator.frames(g, 1);
        assertEquals("line 4 shows", 4, s.dialogueIndex);
        fire(g);
        assertTrue(s.bossExiting);
        until(g, 250, "the boss walks out", () -> !s.bossExiting);
        ActorSprite boss = ActorSprite.getSprite(22);
        assertEquals(13, boss.kind);
        // Once out, the boss, kind 13 at index 22, is in none of the layers.
        for (int i = 0; i < g.getLayers().getSize(); i++) assertNotSame(boss, g.getLayers().getLayerAt(i));
        until(g, 100, "the dancer reaches the door", () -> g.level == 4);
    }

    @Test
    public void standingInTheBlastAreaKillsAndOpensPrompt3() throws Exception {
        GameScreen g = bar();
        LevelScene s = scene(g);
        g.setFlag(13);
        // (240,240) lies inside the blast area; the spawn at (32,160) does not.
        g.getPlayer().setPosition(240, 240);
        Emulator.frames(g, 95);
        assertFalse("the area is safe before the blast", s.playerDead);
        until(g, 15, "the blast kills", () -> s.playerDead);
        until(g, 150, "the death ends in prompt 3", () -> g.mode == 3);
        // hasBomb is what makes prompt 3 offer the bomb; the level stays 3.
        assertTrue(g.progress.hasBomb);
        assertEquals(3, g.level);
    }

    @Test
    public void aGrantedRetryAfterTheAlarmsKillReArmsTheBomb() throws Exception {
        GameScreen g = bar();
        LevelScene s = toBrawl(g);
        // Two frames with down held take the player below y 160, into the alarm's reach.
        Emulator.press(Emulator.DOWN);
        Emulator.frames(g, 2);
        Emulator.release(Emulator.DOWN);
        assertTrue("below y 160 the alarm kills", s.playerDead);
        until(g, 150, "prompt 3", () -> g.mode == 3);
        // notifySent at prompt 3 counts as a granted retry: the player respawns at (32,160), and
        // flag 13 is set and marked done, so the bomb counts down again.
        g.notifySent();
        assertEquals(0, g.mode);
        assertFalse(s.playerDead || s.alarmed || s.caught);
        assertEquals(32, g.getPlayer().getX());
        assertEquals(160, g.getPlayer().getY());
        assertTrue(g.flags[13] && g.doneFlags[13]);
        // The same 95 frames, then up to 15 more, as for the first blast.
        Emulator.frames(g, 95);
        assertFalse(s.caught);
        until(g, 15, "the re-armed bomb blasts again", () -> s.caught);
    }

    @Test
    public void aPlayerWhoDiedLateRestartsTheBarAndDoesNotFinishIt() throws Exception {
        GameScreen g = bar();
        LevelScene s = toBrawl(g);
        // Dying 30 frames into the brawl means the dj ends it while the player is still dead.
        Emulator.frames(g, 30);
        Emulator.press(Emulator.DOWN);
        Emulator.frames(g, 2);
        Emulator.release(Emulator.DOWN);
        assertTrue(s.playerDead);
        until(g, 100, "the dj ends the brawl during the death", () -> s.dialogueActive);
        fire(g);
        assertFalse("a dead player sends nobody out", s.bossExiting);
        until(g, 150, "prompt 3", () -> g.mode == 3);
        Emulator.frames(g, 300); // the bar goes on under the open prompt
        // RIGHT moves the prompt to its refuse choice and fire answers it; with the life still
        // held, this restarts the bar rather than ending the game.
        Emulator.key(Emulator.RIGHT);
        Emulator.frames(g, 1);
        fire(g);
        Emulator.frames(g, 1);
        assertEquals("refusing with the life restarts the bar", 3, g.level);
        assertFalse(g.hasLives);
        assertFalse(s.playerDead);
        assertEquals(32, g.getPlayer().getX());
        assertEquals(160, g.getPlayer().getY());
        assertTrue("the bomb is armed again", g.flags[13]);
    }

    @Test
    public void continueAtLevel3BuildsEachActorOnce() throws Exception {
        GameScreen g = Emulator.at(2);
        // Arming the bomb on level 2 and stepping one frame completes the level, which builds
        // level 3 and saves it.
        g.setFlag(13);
        Emulator.frames(g, 1);
        assertEquals("level 3 has started and saved its progress", 3, g.level);
        ActorSprite.allSprites.removeAllElements(); // as in a fresh process: no actors yet
        Emulator.restart();
        g = Emulator.choose(1);
        assertEquals(3, g.level);
        // An IdentityHashMap catches the same object added twice, which equals-based checks would
        // not.
        assertEquals(23, ActorSprite.allSprites.size());
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        for (Object a : ActorSprite.allSprites) assertNull("each actor once", seen.put(a, a));
        // Sprites 2 to 5 have kinds 2, 2, 3 and 4, and sprite 19 has kind 10, as a level 3 build
        // from scratch gives them.
        int[] kinds = {2, 2, 3, 4};
        for (int i = 0; i < 4; i++) assertEquals(kinds[i], ActorSprite.getSprite(i + 2).kind);
        assertEquals(10, ActorSprite.getSprite(19).kind);
        // Prompt 3 reached with no death in this run still closes on notifySent.
        g.setMode(3);
        g.notifySent();
        assertEquals("a retry before any death in this run", 0, g.mode);
    }
}
