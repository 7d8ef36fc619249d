/*
 * Runs the MIDlet inside MicroEmulator's headless launcher and gives tests a synchronous handle on
 * it. Each key press or release is sent to the display, then sync queues a callSerially runnable
 * and waits for it, so earlier queued events are handled first. choose switches off the game's own
 * loop, and tests advance it by calling GameScreen.tick on a private 240x320 off-screen Graphics.
 * One static MIDlet serves every test in the JVM: start boots it once, and restart replaces it
 * while carrying over the record store manager, so saved progress survives.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Boots SunnetMIDlet in MicroEmulator's headless mode in the test JVM (startApp runs on the caller). */
final class Emulator {
    /**
     * Raw device codes sent to DisplayAccess; StartTest shows KeyMapper turning them into 221 to
     * 225, -201 and -202.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static SunnetMIDlet midlet;

    private Emulator() {}

    static synchronized SunnetMIDlet start() {
        if (midlet == null) boot();
        return midlet;
    }

    /** A fresh MIDlet (the emulator calls the old one's destroyApp(true)); saved records are kept. */
    static synchronized SunnetMIDlet restart() {
        // Read before boot, because booting installs a new emulator with its own manager.
        RecordStoreManager saved = midlet == null ? null : MIDletBridge.getRecordStoreManager();
        boot();
        if (saved != null) ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(saved);
        return midlet;
    }

    private static void boot() {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "sunnet.jad", "SunnetMIDlet"});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Headless.main does not report failure to the caller, so the started MIDlet's type is
        // checked here.
        if (!(m instanceof SunnetMIDlet)) throw new IllegalStateException("SunnetMIDlet did not start; see the log");
        midlet = (SunnetMIDlet) m;
        // Waits until the display work queued during start-up has run, before any test reads the
        // screen.
        sync();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        access().getDisplay().callSerially(done::countDown);
        try {
            // The 5 second limit turns a blocked event thread into a failure instead of a hang.
            if (!done.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("event thread stuck");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static Displayable current() {
        // A key can ask for a screen switch, so sync runs first and the switch is visible here.
        sync();
        return access().getCurrent();
    }

    static void press(int keyCode) {
        access().keyPressed(keyCode);
        sync();
    }

    static void release(int keyCode) {
        access().keyReleased(keyCode);
        sync();
    }

    static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    private static Graphics gfx;

    static GameScreen newGame() throws InterruptedException {
        return choose(0);
    }

    /** Menu item 0 (new game) or 1 (continue), with the game's own thread stopped so a test steps the frames. */
    static GameScreen choose(int item) throws InterruptedException {
        SunnetMIDlet m = start();
        while (SunnetMIDlet.sunnetFlash.active) Thread.sleep(20);
        m.showMenu();
        sync();
        // Setting selected directly and sending one fire picks the item without walking the menu.
        m.sunnetCanvas.selected = item;
        key(FIRE);
        GameScreen g = m.gameCanvas;
        // With running false, only the test's frames calls advance the game; the 150 ms pause
        // follows before the screen is returned.
        g.running = false;
        Thread.sleep(150);
        return g;
    }

    /** A new game moved straight to a level, as a completed level before it would build it. */
    static GameScreen at(int level) throws InterruptedException {
        GameScreen g = newGame();
        // The level is set before build, so build makes that level's scene.
        g.level = level;
        g.build();
        return g;
    }

    static void frames(GameScreen g, int n) {
        // Created once and reused by every call.
        if (gfx == null) gfx = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++) g.tick(gfx);
    }
}
