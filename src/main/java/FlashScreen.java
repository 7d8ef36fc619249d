import javax.microedition.lcdui.Graphics;

/**
 * The splash shown before the menu. active stays true for about two seconds on its own thread;
 * clearing it early (SunnetMIDlet does so on exit) ends the thread at its next step.
 */
public class FlashScreen implements Runnable {

    public boolean active;
    private final byte[] title;

    public FlashScreen(SunnetMIDlet midlet) {
        String s = "SUNNET";
        title = new byte[s.length()];
        // The title is encoded once here, so paint only decodes it.
        FontRenderer.encode(s, title);
        active = true;
        new Thread(this).start();
    }

    /**
     * The loop ends after about 2 s, or at the first step after active is cleared. An interrupt
     * only shortens one step.
     */
    public void run() {
        // Twenty steps of 100 ms, checking active between steps.
        for (int i = 0; i < 20 && active; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        active = false;
    }

    /** Called by KeyCanvas while active: a plain background with the title centred. */
    public void paint(Graphics g, int width, int height) {
        g.setColor(0x102040);
        g.fillRect(0, 0, width, height);
        int w = FontRenderer.measure(title, 0, title.length, (byte) 1);
        // Bold face in yellow, drawn from 8 pixels above the middle.
        FontRenderer.draw(g, title, 0, title.length, (byte) 1, 1, (width - w) / 2, height / 2 - 8);
    }
}
