/*
 * Shows a three-item vertical menu drawn through FontRenderer, with the selected row coloured and
 * flanked by animated arrows, and moves or confirms the selection from mapped key codes. While the
 * shared splash object is active, paint hands the whole screen to it and keyPressed ignores keys.
 * A non-null MIDlet gets full-screen mode and a timer running RepaintTask every 100 ms. With a
 * null MIDlet the selection still moves, but the confirm branch does nothing.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: new game, continue, exit. It paints the splash while SunnetMIDlet.sunnetFlash is
 * active. Built with a null MIDlet (by KeyMapper) it only answers key names and starts no timer.
 */
public class KeyCanvas extends Canvas {

    /**
     * Order matters: keyPressed treats index 0 as new game, 1 as continue and any other index as
     * exit.
     */
    private static final String[] ITEMS = {"Chơi mới", "Chơi tiếp", "Thoát"};

    /** Advanced by RepaintTask, each cycling 0..10. */
    public int frame, tick;
    /**
     * Kept in 0..ITEMS.length-1 by the modular steps in keyPressed; tests also write it directly
     * before sending fire.
     */
    public int selected;
    private final SunnetMIDlet midlet;
    /**
     * Encoded on the first paint after the splash and then reused; a null items means not yet
     * encoded.
     */
    private byte[][] items;
    private byte[] left, right;

    public KeyCanvas(SunnetMIDlet midlet) {
        this.midlet = midlet;
        if (midlet == null) {
            return;
        }
        setFullScreenMode(true);
        // The first run is 100 ms after construction, then one every 100 ms.
        new Timer().schedule(new RepaintTask(this), 100, 100);
    }

    /**
     * The array has one slot per char of s, which encode fills; ">" gives a one-byte array.
     */
    private static byte[] bytes(String s) {
        byte[] b = new byte[s.length()];
        FontRenderer.encode(s, b);
        return b;
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        if (SunnetMIDlet.sunnetFlash != null && SunnetMIDlet.sunnetFlash.active) {
            SunnetMIDlet.sunnetFlash.paint(g, w, h);
            return;
        }
        // Encoding happens here rather than in the constructor, so an instance built only to map
        // keys never encodes text.
        if (items == null) {
            items = new byte[ITEMS.length][];
            for (int i = 0; i < ITEMS.length; i++) {
                items[i] = bytes(ITEMS[i]);
            }
            left = bytes(">");
            right = bytes("<");
        }
        g.setColor(0x101020);
        g.fillRect(0, 0, w, h);
        // Centres three 20 px rows on the screen: h 320 gives top 130 and rows at 130, 150 and
        // 170.
        int top = h / 2 - ITEMS.length * 10;
        for (int i = 0; i < items.length; i++) {
            byte[] b = items[i];
            int tw = FontRenderer.measure(b, 0, b.length, (byte) 0);
            // Centres each row by its measured width: width 240 and a 60 px item give x 90.
            int x = (w - tw) / 2, y = top + i * 20;
            int colour = i == selected ? 3 : 0;
            FontRenderer.draw(g, b, 0, b.length, (byte) 0, colour, x, y);
            if (i == selected) {
                // The arrows step towards and away from the item as frame advances.
                int shift = frame % 3;
                // The left arrow's right edge sits 6+shift px before the text, and the right arrow
                // starts 6+shift px after it, so the gap runs 6, 7, 8 px.
                int aw = FontRenderer.measure(left, 0, left.length, (byte) 0);
                FontRenderer.draw(g, left, 0, left.length, (byte) 0, 1, x - aw - 6 - shift, y);
                FontRenderer.draw(g, right, 0, right.length, (byte) 0, 1, x + tw + 6 + shift, y);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        if (SunnetMIDlet.sunnetFlash != null && SunnetMIDlet.sunnetFlash.active) {
            return;
        }
        int k = KeyMapper.getInstance().mapKeyCode(keyCode);
        // StartTest shows KeyMapper giving 221 for the up arrow and 202 for key code 50.
        if (k == 221 || k == 202) {
            // Adding ITEMS.length - 1 keeps the operand non-negative, so from 0 the selection
            // wraps to 2.
            selected = (selected + ITEMS.length - 1) % ITEMS.length;
        } else if (k == 222 || k == 208) {
            selected = (selected + 1) % ITEMS.length;
        } else if ((k == 225 || k == 205 || k == -201) && midlet != null) {
            if (selected == 0) {
                // The static flag is written before showGame in both branches; only it
                // distinguishes new game from continue here.
                SunnetMIDlet.continues = false;
                midlet.showGame();
            } else if (selected == 1) {
                SunnetMIDlet.continues = true;
                midlet.showGame();
            } else {
                midlet.destroyApp(true);
            }
        }
        // Every key that passes the splash check repaints, even one that maps to nothing.
        repaint();
    }
}
