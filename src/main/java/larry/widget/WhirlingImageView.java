/*
 * Image view that spins its drawable around the view center. start() runs a worker thread that
 * adds 10 degrees every 50 ms and posts a redraw. onDraw rotates the canvas by that angle before
 * the image draws. Detaching or calling stop() ends the loop.
 */
package larry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WhirlingImageView extends ImageView {
    private volatile boolean mRun;
    private volatile Thread mThread;

    public WhirlingImageView(Context context) {
        super(context);
    }

    public WhirlingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return mRun;
    }

    /**
     * Each call starts a new thread, and a thread started before stops.
     */
    public void start() {
        mRun = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (mRun && mThread == this) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // degree runs from 10 to 360 and wraps from 370 back to 10, so a full turn
                    // takes 36 ticks, about 1.8 s.
                    degree += 10;
                    if (degree > 360)
                        degree = 10;
                    postInvalidate();
                }
            }

        };
        mThread = thread;
        thread.start();
    }

    public void stop() {
        mRun = false;
    }

    private float degree;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        canvas.save();
        // Rotating about the center turns the image in place; save and restore keep the rotation
        // off later drawing.
        canvas.rotate(degree, x, y);
        super.onDraw(canvas);
        canvas.restore();
    }

}
