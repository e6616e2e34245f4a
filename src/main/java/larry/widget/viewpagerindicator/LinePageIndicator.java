/*
 * Draws one horizontal segment per adapter page in a centred row, painting the current page's
 * segment in the selected colour. setViewPager registers the indicator as the pager's page-change
 * listener and reads the current item. After that, onPageSelected updates the highlighted index
 * and redraws. The scroll callbacks are empty, so the highlight jumps rather than slides. Nothing
 * is drawn until a pager with an adapter is set.
 */
package larry.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One short line per page, centred in the view; the current page's line is highlighted.
 * setViewPager makes it the pager's OnPageChangeListener.
 */
public class LinePageIndicator extends View implements PageIndicator {
    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGapWidth;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted once to pixels. At density 2, a line is 24 px long,
        // a gap is 8 px and the stroke is 6 px.
        float density = getResources().getDisplayMetrics().density;
        mLineWidth = 12 * density;
        mGapWidth = 4 * density;
        mPaintUnselected.setStrokeWidth(3 * density);
        mPaintUnselected.setColor(0xFFBBBBBB);
        mPaintSelected.setStrokeWidth(3 * density);
        mPaintSelected.setColor(0xFF33B5E5);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // setOnPageChangeListener replaces any listener the pager already had.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The start x centres the row: the width minus all lines and the count-1 gaps, halved.
        // Example: width 200 with three pages at density 1 gives (200 - 36 - 8) / 2 = 78.
        float x = (getWidth() - count * mLineWidth - (count - 1) * mGapWidth) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
            x += mLineWidth + mGapWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the stroke plus vertical padding, while the width takes the full size it
        // is given.
        int height = (int) Math.ceil(mPaintSelected.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
