/*
 * Checks the yes/no prompt opened by setMode. LEFT and RIGHT swap DialogPainter.confirmText
 * between accept and refuse, FIRE answers it, and only notifySent grants a purchase. What is
 * granted depends on the mode and the Progress flags: mode 4 gives the bag, perfume or belt, and
 * mode 3 the bomb. The last test covers continuing with nothing saved, and refusing without a
 * life, which returns to the menu and leaves a save that reopens the same prompt.
 */
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import static org.junit.Assert.*;

public class PromptTest {
    private static void answer(GameScreen g, int key) {
        Emulator.key(key);
        Emulator.frames(g, 1);
    }

    @Test
    public void aPromptOpensSwitchesAndAnswers() throws Exception {
        GameScreen g = Emulator.newGame();
        g.getPlayer().setPosition(100, 240);
        g.setMode(1);
        Emulator.frames(g, 1);
        // A freshly opened prompt starts on accept.
        assertEquals(DialogPainter.accept, DialogPainter.confirmText);
        answer(g, Emulator.RIGHT);
        assertEquals(DialogPainter.refuse, DialogPainter.confirmText);
        answer(g, Emulator.LEFT);
        assertEquals(DialogPainter.accept, DialogPainter.confirmText);
        answer(g, Emulator.RIGHT);
        answer(g, Emulator.FIRE);
        assertEquals("refusing spends the life", 0, g.mode);
        assertFalse(g.hasLives);
        // The restart puts the player back at x 32, away from the 100 set above.
        assertEquals("and the attempt restarts", 32, g.getPlayer().getX());
    }

    @Test
    public void acceptingStartsThePurchaseAndGrantsNothingUntilSent() throws Exception {
        GameScreen g = Emulator.newGame();
        // With no life, only a completed purchase can give one back.
        g.hasLives = false;
        g.setMode(1);
        answer(g, Emulator.FIRE);
        // The 300 ms wait and two frames show that time alone neither grants nor closes the
        // prompt.
        Thread.sleep(300);
        Emulator.frames(g, 2);
        assertEquals("the prompt waits, unpaid", 1, g.mode);
        assertFalse(g.hasLives);
        g.notifySent();
        assertTrue(g.hasLives);
        assertEquals(0, g.mode);
    }

    @Test
    public void notifySentGrantsWhatThePromptSold() throws Exception {
        GameScreen g = Emulator.at(1);
        g.setMode(4);
        g.notifySent();
        // With no Progress flag set, mode 4 grants the bag, flags 2 and 3.
        assertTrue("the bag", g.flags[2] && g.flags[3]);
        g.progress.perfumeUsed = true;
        g.setMode(4);
        g.notifySent();
        assertTrue("the perfume", g.flags[7] && g.doneFlags[7]);
        // perfumeUsed is cleared first, so beltFound alone decides this grant.
        g.progress.perfumeUsed = false;
        g.progress.beltFound = true;
        g.setMode(4);
        g.notifySent();
        assertTrue("the belt", g.flags[5]);
        g = Emulator.at(2);
        g.setMode(3);
        g.notifySent();
        assertTrue("the bomb", g.flags[13]);
        assertEquals(0, g.mode);
    }

    @Test
    public void refusingWithoutALifeEndsTheGameAndContinueReopensThePrompt() throws Exception {
        // With the store deleted, continue has nothing to load and starts level 0 with its life.
        RecordStore.deleteRecordStore("progress");
        Emulator.restart();
        GameScreen fresh = Emulator.choose(1);
        assertEquals("nothing saved: a new game", 0, fresh.level);
        assertEquals(0, fresh.mode);
        assertTrue("with its life", fresh.hasLives);
        GameScreen g = Emulator.at(3);
        g.hasLives = false;
        g.setFlag(13);
        g.getPlayer().setPosition(240, 240);
        // Up to 250 frames for the bomb to count down, blast and open prompt 3.
        for (int i = 0; i < 250 && g.mode != 3; i++) Emulator.frames(g, 1);
        assertEquals("the blast kills and prompt 3 sells the bomb", 3, g.mode);
        answer(g, Emulator.RIGHT);
        answer(g, Emulator.FIRE);
        SunnetMIDlet m = Emulator.start();
        assertSame(m.sunnetCanvas, Emulator.current());
        // The old screen's running is cleared when the game ends.
        assertFalse(g.running);
        GameScreen continued = Emulator.choose(1);
        // Continue builds a new GameScreen from the save instead of reusing the ended one.
        assertNotSame(g, continued);
        assertSame(continued, Emulator.current());
        assertEquals(3, continued.level);
        assertEquals(3, continued.mode);
        assertTrue("the same text and item as before", continued.progress.hasBomb);
        assertFalse(continued.hasLives);
    }
}
