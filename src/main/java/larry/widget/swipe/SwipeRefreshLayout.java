/*
 * Turns a downward drag on the first child, while that child cannot scroll further up, into a
 * pull-to-refresh gesture. Both touch callbacks record the down position and call startDrag on
 * moves. Once startDrag sets mDragging, onInterceptTouchEvent returns true, so later events come
 * to onTouchEvent. There the child moves by half the pull and the header label switches at
 * mTriggerDistance. On release the child animates back, and the listener runs if the pull passed
 * the trigger. setHeaderView must be called before any touch or setRefresh, because those use the
 * header views without a null check.
 */
package larry.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list). Pulling the child down while it is at its top moves it down
 * and shows the header title; releasing after more than 100 dp calls the OnRefreshListener.
 * setRefresh drives the header while the refresh runs.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新…";

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private TextView mHeaderTitle;
    private SwipeProgressView mHeaderProgress;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private float mOffset;
    private final int mTouchSlop;
    private final float mTriggerDistance;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 100 dp in pixels, so at density 2.0 it is 200 px of finger travel, measured
        // before the child's movement is halved.
        mTriggerDistance = 100 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setHeaderView(TextView title, SwipeProgressView progress) {
        mHeaderTitle = title;
        mHeaderProgress = progress;
    }

    /** Starts or stops the refreshing state; no pull starts while refreshing. */
    public void setRefresh(boolean refreshing) {
        // While true, startDrag refuses to begin a pull. Setting it false stops the progress bar
        // but leaves the title text and visibility as they are.
        mRefreshing = refreshing;
        if (refreshing) {
            mHeaderTitle.setText(LABEL_REFRESHING);
            mHeaderProgress.start();
        } else {
            mHeaderProgress.stop();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startDrag(ev.getY());
            break;
        }
        // Once a move passes the slop, returning true takes the rest of the gesture away from the
        // child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startDrag(ev.getY());
            if (mDragging) {
                // Clamped at 0 so moving back above the start point never pushes the child up. The
                // child moves half the finger distance, so a 300 px pull moves it 150 px.
                mOffset = Math.max(0, ev.getY() - mDownY);
                getChildAt(0).setTranslationY(mOffset / 2);
                mHeaderTitle.setText(mOffset > mTriggerDistance ? LABEL_RELEASE : LABEL_PULL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                getChildAt(0).animate().translationY(0);
                // The trigger compares the full finger offset, not the halved translation of the
                // child.
                if (mOffset > mTriggerDistance && mListener != null) {
                    mListener.onRefresh();
                }
                // the listener shows the refreshing state through setRefresh(true)
                if (!mRefreshing) {
                    // This is checked after the listener has run, so a refresh it started keeps
                    // the header showing.
                    mHeaderTitle.setVisibility(View.GONE);
                }
            }
            break;
        }
        // Always consuming keeps the down event here, so the move and up events of the same
        // gesture also arrive.
        return true;
    }

    private void startDrag(float y) {
        // canScrollVertically(-1) is false when the child is at its top. Only a downward move
        // larger than the slop counts, and never while a drag or refresh is already on.
        if (!mDragging && !mRefreshing && y - mDownY > mTouchSlop && !getChildAt(0).canScrollVertically(-1)) {
            mDragging = true;
            // Shifting the origin by the slop makes the offset start near zero instead of jumping
            // by the slop. Example: down at 100, slop 16 and a move to 130 give origin 116 and
            // offset 14.
            mDownY += mTouchSlop;
            mOffset = 0;
            mHeaderTitle.setTranslationY(0);
            mHeaderTitle.setText(LABEL_PULL);
            mHeaderTitle.setVisibility(View.VISIBLE);
        }
    }
}
