/*
 * Static helpers used by every screen: a shared frame counter and sound switch, random integers
 * over a closed range, image loading that turns a read error into null, and text drawn over a box.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Helpers shared by the screens: the frame count, the sound switch, random numbers, images from
 * the jar and text over a coloured box.
 */
public final class GameUtil {

    // 帧计数，帧循环每帧加一
    public static int frameCounter;
    // 声音开关
    public static boolean soundOn = true;

    private static final Random random = new Random();

    private GameUtil() {
    }

    /**
     * A random value from min to max, both ends included.
     */
    public static int randomInt(int min, int max) {
        // nextInt needs a positive bound, so max must not be below min. For example, randomInt(2,
        // 5) calls nextInt(4) and returns 2 to 5.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * An image from the jar; null when it cannot be read, so callers need no try.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws text in color over a box of bgColor as wide as the text. The anchor's horizontal
     * part is honoured; the text's top is at y.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color,
            int bgColor) {
        Font f = g.getFont();
        int w = f.stringWidth(text);
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            // Example: centred text 40 pixels wide at x 88 starts at 68, and its box runs from 66
            // to 110, two pixels past each end.
            left = x - w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left = x - w;
        }
        g.setColor(bgColor);
        g.fillRect(left - 2, y, w + 4, f.getHeight());
        g.setColor(color);
        g.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
    }
}
