/*
 * Splash view that draws a pale gray outline figure in six timed steps on a white background, then
 * calls the finish listener. onDraw drives the animation itself. While mRun is true, each draw
 * measures the time since stepStart and invalidates again. The next draw advances the step once
 * more than 800 ms has passed. start() runs when the view is attached, and stop() when it is
 * detached.
 */
package larry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class SplashView extends View {

    private Paint mPaintFill;
    private Paint mPaint;

    /**
     * Each step lasts 800 ms, so the six steps take about 4.8 s.
     */
    private long stepDuration = DURATION_STEP_SHORT;
    private static final long DURATION_STEP_SHORT = 800;

    private boolean mRun;

    private int mColorCircle = 0XFFEEEEEE;

    private int mColorArc = 0;
    private float mStrokeWidth = 2;

    private Interpolator mInterpolator;
    private long stepNow;
    private long stepStart;
    private int step = 0;

    OnFinishListener mOnFinishListener;

    public SplashView(Context context) {
        super(context);
        initView(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mPaintFill = new Paint();
        mPaintFill.setAntiAlias(true);
        mPaintFill.setDither(true);

        mPaintFill.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
        mInterpolator = new LinearInterpolator();
    }

    public void setOnFinishListener(OnFinishListener mOnFinishListener) {
        this.mOnFinishListener = mOnFinishListener;
    }

    /**
     * Ignored while running; after stop() or after finishing, it restarts from step 0.
     */
    public void start() {
        if (!mRun) {
            mRun = true;
            stepNow = 0;
            stepStart = System.currentTimeMillis();
            step = 0;
            invalidate();
        }
    }

    private void stop() {
        mRun = false;
    }

    /**
     * Advances the step and restarts its clock. After step 5 the count reaches 6, which stops the
     * animation and fires the listener once. The default case then keeps drawing the full figure.
     */
    private void nextStep() {
        step++;
        stepNow = 0;
        stepStart = System.currentTimeMillis();
        if (step > 5) {
            mRun = false;
            if (mOnFinishListener != null)
                mOnFinishListener.onFinish();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Checked before drawing so that factor below stays between 0 and 1; stepNow was set at
        // the end of the previous draw.
        if (stepNow > stepDuration) {
            nextStep();
        }
        float width = getWidth();
        float height = getHeight();

        // The outer diameter is half the width, capped at 300 px: width 1080 gives 300, width 400
        // gives 200. r is half of that.
        float circleW = Math.min(getWidth() / 2, 300);
        float factor = mInterpolator.getInterpolation(stepNow / (float) stepDuration);
        RectF rectf = new RectF((width - circleW) / 2, (height - circleW) / 2, (width + circleW) / 2,
                (height + circleW) / 2);
        float x = rectf.centerX();
        float y = rectf.centerY();
        float r = Math.min(rectf.width(), rectf.height()) / 2;
        // up and down are circles of radius r/2 stacked above and below the center. upLeft and
        // downLeft are circles of radius r/4 centered inside them, at y - r/2 and y + r/2.
        RectF up = new RectF(x - r / 2, y - r, x + r / 2, y);
        RectF down = new RectF(x - r / 2, y, x + r / 2, y + r);
        RectF upLeft = new RectF(x - r / 4, y - 3 * r / 4, x + r / 4, y - r / 4);
        RectF downLeft = new RectF(x - r / 4, y + r / 4, x + r / 4, y + 3 * r / 4);

        mPaint.setColor(mColorCircle);
        float degree = 0;
        // Each of steps 0 to 4 sweeps one arc by factor and redraws the arcs finished before it.
        // The order is: the outer circle from the top, the right half of the upper circle, the
        // left half of the lower circle drawn counterclockwise from its top, then the two small
        // circles.
        switch (step) {
            case 0:
                degree = factor * 360;
                canvas.drawArc(rectf, -90, degree, false, mPaint);
                break;
            case 1:
                degree = factor * 180;
                canvas.drawArc(rectf, -90, 360, false, mPaint);
                canvas.drawArc(up, -90, degree, false, mPaint);
                break;
            case 2:
                degree = factor * -180;
                canvas.drawArc(rectf, -90, 360, false, mPaint);
                canvas.drawArc(up, -90, 180, false, mPaint);
                canvas.drawArc(down, 270, degree, false, mPaint);
                break;
            case 3:
                degree = factor * 360;
                canvas.drawArc(rectf, -90, 360, false, mPaint);
                canvas.drawArc(up, -90, 180, false, mPaint);
                canvas.drawArc(down, 270, -180, false, mPaint);
                canvas.drawArc(upLeft, 0, degree, false, mPaint);
                break;
            case 4:
                degree = factor * 360;
                canvas.drawArc(rectf, -90, 360, false, mPaint);
                canvas.drawArc(up, -90, 180, false, mPaint);
                canvas.drawArc(down, 270, -180, false, mPaint);
                canvas.drawArc(upLeft, 0, 360, false, mPaint);
                canvas.drawArc(downLeft, 0, degree, false, mPaint);
                break;
            default:
                canvas.drawArc(rectf, -90, 360, false, mPaint);
                canvas.drawArc(up, -90, 180, false, mPaint);
                canvas.drawArc(down, 270, -180, false, mPaint);
                canvas.drawArc(upLeft, 0, 360, false, mPaint);
                canvas.drawArc(downLeft, 0, 360, false, mPaint);
                break;
        }

        // Once nextStep clears mRun, the chain of invalidate calls ends and the last frame stays
        // on screen.
        if (mRun) {
            stepNow = System.currentTimeMillis() - stepStart;
            invalidate();
        }
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
