/*
 * Checks start-up and shared services. The splash blocks menu keys until it ends, then the menu
 * selection wraps. A held arrow moves the player 4 px per frame until the map edge, and KeyMapper
 * maps the emulator's codes. FontRenderer wraps text inside a box, and every level from 0 to 8
 * builds, runs two frames and holds the player among its layers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception {
        // restart boots a fresh MIDlet, so its splash is shown again.
        SunnetMIDlet m = Emulator.restart();
        assertSame(m.sunnetCanvas, Emulator.current());
        assertTrue(SunnetMIDlet.sunnetFlash.active);
        Emulator.key(Emulator.DOWN);
        assertEquals("keys wait for the splash", 0, m.sunnetCanvas.selected);
        while (SunnetMIDlet.sunnetFlash.active) Thread.sleep(20);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        // Two DOWNs from 0 give 2, and a third wraps to 0.
        assertEquals(2, m.sunnetCanvas.selected);
        Emulator.key(Emulator.DOWN);
        assertEquals("the selection wraps", 0, m.sunnetCanvas.selected);
    }

    @Test
    public void newGameWalksTheHeldArrowUntilAWall() throws Exception {
        GameScreen g = Emulator.newGame();
        assertSame(g, Emulator.current());
        assertEquals(0, g.level);
        assertEquals(32, g.getPlayer().getX());
        Emulator.press(Emulator.LEFT);
        Emulator.frames(g, 1);
        // One frame with left held moves x from 32 to 28, 4 px.
        assertEquals(28, g.getPlayer().getX());
        assertEquals(4, g.phase);
        Emulator.frames(g, 20);
        // Twenty more frames would reach -52; the map's left edge stops it at 0.
        assertEquals("the map's left edge stops the player", 0, g.getPlayer().getX());
        Emulator.release(Emulator.LEFT);
        Emulator.press(Emulator.RIGHT);
        Emulator.frames(g, 2);
        Emulator.release(Emulator.RIGHT);
        Emulator.frames(g, 2);
        // Two held frames at 4 px give 8, and the frames after release add nothing.
        assertEquals(8, g.getPlayer().getX());
        assertEquals(240, g.getPlayer().getY());
    }

    @Test
    public void keyMapperMapsTheEmulatorsKeys() {
        Emulator.start();
        KeyMapper k = KeyMapper.getInstance();
        int[] codes = {Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT, Emulator.FIRE, Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT, 50, 53};
        // keys[i] is the expected mapping of codes[i].
        int[] keys = {221, 222, 223, 224, 225, -201, -202, 202, 205};
        for (int i = 0; i < codes.length; i++) assertEquals(keys[i], k.mapKeyCode(codes[i]));
    }

    @Test
    public void fontRendererWrapsALongLineInsideItsBox() {
        Emulator.start();
        String s = "Hắn hay vào quán bar Black Cat, nhưng muốn nhận ra hắn là ai?";
        byte[] b = new byte[s.length()];
        FontRenderer.encode(s, b);
        Image img = Image.createImage(240, 120);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 120);
        // The box starts at (10,10) and is 80 wide and 60 high, so its right edge is at x 90 and
        // its bottom at y 70.
        FontRenderer.draw(g, b, 0, b.length, (byte) 0, (byte) 0, false, 0, 10, 10, 80, 60);
        int[] px = new int[240 * 120];
        img.getRGB(px, 0, 240, 0, 0, 240, 120);
        int right = 0, bottom = 0;
        // Records the rightmost column (i % 240) and lowest row (i / 240) of any pixel that is not
        // black.
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0) {
                right = Math.max(right, i % 240);
                bottom = Math.max(bottom, i / 240);
            }
        }
        assertTrue("text reaches the box's right side: " + right, right > 60);
        assertTrue("text stays inside the box's width: " + right, right < 90);
        assertTrue("text wraps onto more lines: " + bottom, bottom > 40);
        assertTrue("text stays inside the box's height: " + bottom, bottom < 70);
        // Unwrapped, the line is wider than 200 px, so it cannot fit the 80 px box without
        // wrapping.
        assertTrue(FontRenderer.measure(b, 0, b.length, (byte) 0) > 200);
    }

    @Test
    public void everyLevelBuildsAndPaintsAFrame() throws Exception {
        // Each level is built by a new game moved straight to it, as Emulator.at does.
        for (int level = 0; level <= 8; level++) {
            GameScreen g = Emulator.at(level);
            Emulator.frames(g, 2);
            assertEquals(level, g.level);
            boolean hasPlayer = false;
            for (int i = 0; i < g.getLayers().getSize(); i++) hasPlayer |= g.getLayers().getLayerAt(i) == g.getPlayer();
            assertTrue("level " + level + " holds the player", hasPlayer);
        }
    }
}
