import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the device font. Text is kept as one byte per character: the character's index
 * in CHARS, the set of characters the game's strings use. It keeps a shared char buffer, so it is
 * meant to be called from the paint thread only.
 */
public final class FontRenderer {

    /** Printable ASCII 32..126, then the Vietnamese letters, lower case and upper case. */
    private static final String CHARS =
            " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "àáảãạăằắẳẵặâầấẩẫậđèéẻẽẹêềếểễệìíỉĩịòóỏõọôồốổỗộơờớởỡợùúủũụưừứửữựỳýỷỹỵ"
            + "ÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬĐÈÉẺẼẸÊỀẾỂỄỆÌÍỈĨỊÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢÙÚỦŨỤƯỪỨỬỮỰỲÝỶỸỴ";
    /**
     * Space is index 0 of CHARS.
     */
    private static final byte SPACE = 0;
    private static final byte UNKNOWN = (byte) CHARS.indexOf('?');

    /** 0 white, 1 yellow, 2 white, 3 orange-red; anything else is white. */
    private static final int[] COLOURS = {0xFFFFFF, 0xFFFF00, 0xFFFFFF, 0xFF4500};

    private static Font plain, bold;
    private static char[] chars = new char[64];

    private FontRenderer() {
    }

    /** Writes the table index of each character of s into out, as far as out reaches. */
    static void encode(String s, byte[] out) {
        // Text longer than out is cut off. Entries past s.length() keep their old values.
        int n = Math.min(s.length(), out.length);
        for (int i = 0; i < n; i++) {
            int k = CHARS.indexOf(s.charAt(i));
            // Indices above 127 wrap to negative bytes; ch() masks with 0xFF to get them back.
            out[i] = k < 0 ? UNKNOWN : (byte) k;
        }
    }

    static int measure(byte[] b, int off, int len, byte font) {
        return font(font).charsWidth(decode(b, off, len), 0, len);
    }

    /** Draws one line with its top-left corner at x, y. */
    static void draw(Graphics g, byte[] b, int off, int len, byte font, int colour, int x, int y) {
        Font f = font(font);
        g.setFont(f);
        g.setColor(colour >= 0 && colour < COLOURS.length ? COLOURS[colour] : 0xFFFFFF);
        g.drawChars(decode(b, off, len), 0, len, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the text word-wrapped inside the box: lines break at spaces, a word wider than the box
     * is broken between characters, and lines that would end below y + height are dropped. style
     * and reserved are accepted for the callers' signature and ignored (font picks the face).
     */
    static void draw(Graphics g, byte[] b, int off, int len, byte font, byte style, boolean reserved,
            int colour, int x, int y, int width, int height) {
        Font f = font(font);
        int h = f.getHeight(), end = off + len, p = off;
        // A line is drawn only if its full height fits in the box.
        for (int lineY = y; p < end && lineY + h <= y + height; lineY += h) {
            int q = p, w = 0, brk = -1;
            while (q < end) {
                int cw = f.charWidth(ch(b[q]));
                // q > p keeps at least one character per line. A character wider than the box
                // still advances, so the loop ends.
                if (w + cw > width && q > p) {
                    break;
                }
                if (b[q] == SPACE) {
                    brk = q;
                }
                w += cw;
                q++;
            }
            // If the scan stopped inside a word, the line goes back to the word's last space.
            // Example with 10-pixel characters, width 50 and "aa bbbb": the scan stops at index 5,
            // moves back to the space at 2 and draws "aa". The next line draws "bbbb".
            if (q < end && b[q] != SPACE && brk > p) {
                q = brk;
            }
            draw(g, b, p, q - p, font, colour, x, lineY);
            p = q;
            while (p < end && b[p] == SPACE) {
                p++;
            }
        }
    }

    private static Font font(byte font) {
        if (plain == null) {
            plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        // Any value but 1 gives the plain face.
        return font == 1 ? bold : plain;
    }

    private static char ch(byte b) {
        int k = b & 0xFF;
        return k < CHARS.length() ? CHARS.charAt(k) : '?';
    }

    /**
     * Returns the shared buffer, which only grows. Its contents last until the next call, and only
     * the first len entries belong to this text.
     */
    private static char[] decode(byte[] b, int off, int len) {
        if (chars.length < len) {
            chars = new char[len];
        }
        for (int i = 0; i < len; i++) {
            chars[i] = ch(b[off + i]);
        }
        return chars;
    }
}
