/*
 * While the canvas is shown, each timer run steps its frame and tick counters, both cycling from 0
 * to 10, and asks for a repaint of the whole canvas.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {

    private final KeyCanvas canvas;

    RepaintTask(KeyCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        if (canvas.isShown()) {

            if (canvas.frame < 10) {
                canvas.frame++;
            } else {
                canvas.frame = 0;
            }

            if (canvas.tick < 10) {
                canvas.tick++;
            } else {
                canvas.tick = 0;
            }
            canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }
}
