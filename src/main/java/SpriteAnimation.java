/*
 * Draws one frame of a horizontal strip. It clips to a window the size of one frame and shifts the
 * whole image left so the wanted frame falls inside that window; draw picks the frame from its own
 * call count.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip of equal frames side by side, drawn with its reference point at the given
 * position. Drawing sets the clip to the frame and leaves it set.
 */
public final class SpriteAnimation {

    // 帧图片条
    private final Image image;
    // 帧数
    private final int frames;
    // 每帧的宽高
    private final int frameWidth;
    private final int frameHeight;
    // 参考点
    private final int refX;
    private final int refY;
    // draw 的调用次数
    private int ticks;

    public SpriteAnimation(String path, int frames, int refX, int refY) {
        this.image = GameUtil.loadImage(path);
        this.frames = frames;
        // Integer division: a strip 120 pixels wide with 4 frames gives frames 30 pixels wide, and
        // frame 2 is drawn 60 pixels left of the window.
        this.frameWidth = image.getWidth() / frames;
        this.frameHeight = image.getHeight();
        this.refX = refX;
        this.refY = refY;
    }

    /**
     * A frame outside the strip draws nothing.
     */
    public void drawFrame(int frame, Graphics g, int x, int y) {
        if (frame < 0 || frame >= frames) {
            return;
        }
        g.setClip(x - refX, y - refY, frameWidth, frameHeight);
        g.drawImage(image, x - refX - frame * frameWidth, y - refY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The running animation: moves on one frame every n calls.
     */
    public void draw(Graphics g, int x, int y, int n) {
        // n must be positive. With n 3 and 4 frames, calls 0 to 2 show frame 0, calls 3 to 5 show
        // frame 1, and call 12 is back at frame 0.
        drawFrame(ticks / n % frames, g, x, y);
        ticks++;
    }
}
