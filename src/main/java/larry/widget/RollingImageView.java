/*
 * Image view that flips between a front and a back drawable like a spinning coin. start() runs a
 * worker thread that adds 30 to degree every 50 ms and posts a redraw. onDraw scales the image
 * horizontally by cos(degree). shift() swaps the drawable on the UI thread at 90 and 270 degrees,
 * where the drawn width is zero. An optional listener is called after a set number of half turns.
 */
package larry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RollingImageView extends ImageView {
    private volatile boolean mRun;
    private volatile Thread mThread;

    public RollingImageView(Context context) {
        super(context);
    }

    RollingListener mRollingListener;

    public RollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RollingImageView);
        mFront = a.getResourceId(R.styleable.RollingImageView_frontBitmap, 0);
        mBack = a.getResourceId(R.styleable.RollingImageView_backBitmap, 1);
        a.recycle();
        setImageResource(mFront);
        isFront = true;
        mTimes = 0;
    }

    int mFront;
    int mBack;
    boolean isFront;

    public boolean isRunning() {
        return mRun;
    }

    int mTimes;

    int max;

    /**
     * maxTimes counts half turns; with 4, the view stops after 24 ticks, about 1.2 s. A value of 0
     * or less never stops it. onStop runs on the worker thread, not the UI thread.
     */
    public void setOnRollingListener(int maxTimes, RollingListener listener) {
        mRollingListener = listener;
        max = maxTimes;
    }

    /**
     * Resets the state, shows the front image and starts a new thread on every call; a thread
     * started before stops.
     */
    public void start() {
        mRun = true;
        degree = 0;
        mTimes = 0;
        isFront = true;
        setImageResource(mFront);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The mThread == this check makes an older loop exit once a newer start() has
                // replaced mThread.
                while (mRun && mThread == this) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    degree += 30;
                    // swap the image when the view is edge-on
                    if (degree == 90 || degree == 270)
                        shift();
                    // A half turn ends at 180 and at 360, so one full cycle of 12 ticks counts
                    // twice.
                    if (degree == 180 || degree == 360) {
                        mTimes++;
                        if (mRollingListener != null && max > 0 && mTimes >= max) {
                            mRun = false;
                            mRollingListener.onStop();
                        }
                    }
                    if (degree >= 360)
                        degree = 0;
                    postInvalidate();
                }
            }

        };
        mThread = thread;
        thread.start();
    }

    private void shift() {
        post(new Runnable() {
            public void run() {
                isFront = !isFront;
                setImageResource(isFront ? mFront : mBack);
            };
        });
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
        // Between 90 and 270 the factor is negative, which mirrors the image; at 180 it is -1.
        float sx = (float) Math.cos(degree * Math.PI / 180);
        canvas.scale(sx, 1, x, y);
        super.onDraw(canvas);
        canvas.restore();
    }

    public interface RollingListener {
        public void onStop();
    }
}
