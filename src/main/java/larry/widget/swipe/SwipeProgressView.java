/*
 * Draws an animated colour-cycling bar. start records the animation clock and schedules frames.
 * Each onDraw works out the current colour and how far its bar has grown from that clock, then
 * schedules the next frame. stop clears the running flag, so the next draw paints nothing and the
 * frame loop ends.
 */
package larry.widget.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A thin progress bar: while started, a bar of the next colour of the scheme grows from the
 * centre over the previous one, one colour every 500 ms. Draws nothing when stopped.
 */
public class SwipeProgressView extends View {
    private static final int COLOR_DURATION = 500;

    private final Paint mPaint = new Paint();
    private int[] mColors = { 0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444 };
    private boolean mRunning;
    private long mStartTime;

    public SwipeProgressView(Context context) {
        super(context);
    }

    public SwipeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorScheme(int color1, int color2, int color3, int color4) {
        mColors = new int[] { color1, color2, color3, color4 };
        invalidate();
    }

    public void start() {
        // The guard keeps a repeated start from resetting the clock and restarting the current
        // bar.
        if (!mRunning) {
            mRunning = true;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mRunning) {
            return;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
        // Example: with four colours and 1250 ms elapsed, 1250 / 500 = 2 gives index 2, and
        // fraction is 250 / 500 = 0.5, so the bar covers the middle half of the width.
        int index = (int) (elapsed / COLOR_DURATION % mColors.length);
        float fraction = (elapsed % COLOR_DURATION) / (float) COLOR_DURATION;
        float center = getWidth() / 2f;
        float half = center * fraction;
        // The background is the previous colour. Adding the length before subtracting keeps index
        // 0 from becoming -1, so it picks the last colour instead.
        canvas.drawColor(mColors[(index + mColors.length - 1) % mColors.length]);
        mPaint.setColor(mColors[index]);
        canvas.drawRect(center - half, 0, center + half, getHeight(), mPaint);
        // This keeps the frame loop going while started; after stop, the early return skips it and
        // the loop ends.
        postInvalidateOnAnimation();
    }
}
