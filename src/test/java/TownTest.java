/*
 * JUnit tests drive a GameScreen through the Emulator helper: they place the player, feed keys,
 * step frames, then check town dialog, cutscene and level-progress fields. Each test starts from a
 * fresh game, built by newGame or at(level).
 */
import org.junit.Test;
import static org.junit.Assert.*;

public class TownTest {
    /**
     * Steps one frame after the key so the press is handled before the caller asserts.
     */
    private static void fire(GameScreen g) {
        Emulator.key(Emulator.FIRE);
        Emulator.frames(g, 1);
    }

    @Test
    public void levelZeroTalksThenTheCarsCrashAndTheChaseEndsTheLevel() throws Exception {
        GameScreen g = Emulator.newGame();
        g.getPlayer().setPosition(168, 368);
        Emulator.frames(g, 1);
        assertTrue(g.town.showSpeech);
        // Each press moves dialogIndex to the next line, so after the press for line n the index
        // equals n, running 0 to 4.
        for (int line = 0; line <= 4; line++) {
            fire(g);
            assertEquals(line, g.town.dialogIndex);
        }
        // A sixth press leaves the index at 4.
        fire(g);
        assertEquals("line 4 closes itself", 4, g.town.dialogIndex);
        Emulator.frames(g, 100);
        assertFalse(g.town.dialogActive);
        assertTrue(g.town.suspectSeen);
        assertTrue(g.town.cameraLocked);
        Emulator.frames(g, 15);
        assertEquals("the letterbox", 20, g.barHeight);
        // Polls frame by frame, capped at 40, instead of assuming an exact frame count.
        for (int i = 0; i < 40 && !g.town.chaseActive; i++) Emulator.frames(g, 1);
        assertTrue("the cars crash", g.town.chaseActive);
        for (int i = 0; i < 200 && !g.levelDone; i++) Emulator.frames(g, 1);
        assertTrue(g.levelDone);
        assertEquals(5, g.town.dialogIndex);
        assertEquals(0, g.level);
        // Once levelDone is set, one fire press moves level from 0 to 1.
        fire(g);
        assertEquals(1, g.level);
    }

    @Test
    public void caughtByThePoliceReturnsToTheSpawnAndOpensTheLivesPrompt() throws Exception {
        GameScreen g = Emulator.newGame();
        g.getPlayer().setPosition(32, 148);
        // Holding UP for two frames from (32, 148) sends the player to (32, 240) and sets mode to
        // 1.
        Emulator.press(Emulator.UP);
        Emulator.frames(g, 2);
        Emulator.release(Emulator.UP);
        assertEquals(32, g.getPlayer().getX());
        assertEquals(240, g.getPlayer().getY());
        assertEquals(1, g.mode);
    }

    @Test
    public void levelTwoTalkEndsInTheBombPromptAndTheBombCompletesIt() throws Exception {
        GameScreen g = Emulator.at(2);
        g.getPlayer().setPosition(408, 160);
        Emulator.frames(g, 1);
        for (int line = 0; line <= 7; line++) fire(g);
        assertEquals(7, g.town.dialogIndex);
        fire(g);
        assertEquals(3, g.mode);
        assertTrue(g.progress.hasBomb);
        g.notifySent();
        Emulator.frames(g, 1);
        assertEquals(3, g.level);
    }

    @Test
    public void levelFourBoardingTheCarDrivesItAway() throws Exception {
        GameScreen g = Emulator.at(4);
        g.getPlayer().setPosition(140, 240);
        Emulator.press(Emulator.UP);
        Emulator.frames(g, 4);
        Emulator.release(Emulator.UP);
        assertTrue(g.town.screenFlash);
        assertTrue(g.town.car2Moving);
        // The 40-frame cap stops the loop if level never leaves 4.
        for (int i = 0; i < 40 && g.level == 4; i++) Emulator.frames(g, 1);
        assertEquals(5, g.level);
    }
}
