/*
 * Custom view that draws a horizontal stroke along its top edge with a V-shaped notch pointing
 * down at the middle. Color and stroke width come from the android:color and android:width
 * attributes. These are read before initView so that the paint gets the stroke width. The color is
 * applied to the paint on each draw.
 */
package larry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom View that draw a arrow line
 * 
 * <b>Usage</b>
 * <pre>
 * &lt;larry.widget.ArrowLineView 
 *          android:layout_width="wrap_content"
 *          android:layout_height="wrap_content"
 *          android:color="#ff0000"
 *          android:width="2" /&gt;
 * </pre>
 */

public class ArrowLineView extends View {
    private Paint mPaint;

    private int mColor = 0;
    private float mStrokeWidth = 2;

    public ArrowLineView(Context context) {
        super(context);
        initView(context);
    }

    public ArrowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowLineView);
        mColor = a.getColor(R.styleable.ArrowLineView_android_color, mColor);
        mStrokeWidth = a.getDimension(R.styleable.ArrowLineView_android_width, mStrokeWidth);
        a.recycle();

        initView(context);
    }

    private void initView(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Stores the color only; it reaches the paint on the next onDraw.
     */
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mColor);

        // Integer division happens before the float conversion, so width 101 gives x = 50. With
        // width 100 and r = 10, the segments run 0→40, down to (50,10), up to (60,0), then on to
        // 100.
        float x = getWidth() / 2;
        float r = 10;
        canvas.drawLine(0, 0, x - r, 0, mPaint);
        canvas.drawLine(x - r, 0, x, r, mPaint);
        canvas.drawLine(x, r, x + r, 0, mPaint);
        canvas.drawLine(x + r, 0, getWidth(), 0, mPaint);
    }
}
