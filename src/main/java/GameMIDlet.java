/*
 * Starts the game. The first startApp builds one canvas, shows it and runs its frame loop on a new
 * thread; later calls reuse that canvas, and destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and sets its frame loop going.
 */
public class GameMIDlet extends MIDlet {

    private BlockGameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new BlockGameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
    }
}
