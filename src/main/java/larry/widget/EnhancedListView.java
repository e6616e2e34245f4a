/*
 * Swipe handling sits in dispatchTouchEvent, which sees every event before the rows and the list's
 * own scrolling do. A press picks the row under the finger and, if mSwipingLayout is set, the view
 * inside it to move. The first move past the touch slop then decides between a vertical scroll,
 * which ends swiping for that gesture, and an allowed horizontal swipe, which translates and fades
 * the view. On release slideOut animates the view off or back, and only after that animation ends
 * does it call the dismiss callback. showUndo keeps the returned Undoable in mUndoable until
 * hideUndo clears it.
 */
package larry.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A ListView whose rows can be swiped away. A row dragged past a third of the list width (or
 * flung) in an allowed direction slides out and the dismiss callback removes it; the Undoable it
 * returns is offered in a popup until the next touch on the list or a timeout.
 */
public class EnhancedListView extends ListView {

    /**
     * Called once the slide-out animation has ended, with the adapter position taken at the press;
     * returning null shows no undo popup.
     */
    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();
    }

    public enum SwipeDirection {
        BOTH, START, END
    }

    /**
     * Milliseconds the undo popup stays up before mHideUndo removes it.
     */
    static final int UNDO_TIMEOUT = 5000;

    OnDismissCallback mDismissCallback;
    boolean mSwipeEnabled;
    /**
     * View id looked up inside the pressed row so that only that view moves; 0, or an id not found
     * in the row, moves the whole row.
     */
    int mSwipingLayout;
    SwipeDirection mSwipeDirection = SwipeDirection.BOTH;

    /**
     * mMinFling is sixteen times the system minimum fling velocity in px/s, so only fast flicks
     * count as flings.
     */
    int mTouchSlop, mMinFling;
    float mDownX, mDownY;
    int mDownPosition;
    /**
     * Non-null only while the current gesture is, or may still become, a swipe; null lets the
     * later moves pass straight to the list.
     */
    View mSwipeView;
    boolean mSwiping;
    VelocityTracker mVelocityTracker;

    PopupWindow mUndoPopup;
    Undoable mUndoable;
    /**
     * showUndo posts this with UNDO_TIMEOUT and hideUndo removes it, so each new popup restarts
     * the timeout.
     */
    final Runnable mHideUndo = new Runnable() {
        @Override
        public void run() {
            hideUndo();
        }
    };

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity() * 16;
    }

    public void setDismissCallback(OnDismissCallback callback) {
        mDismissCallback = callback;
    }

    public void enableSwipeToDismiss() {
        mSwipeEnabled = true;
    }

    public void setSwipingLayout(int id) {
        mSwipingLayout = id;
    }

    public void setSwipeDirection(SwipeDirection direction) {
        mSwipeDirection = direction;
    }

    /**
     * True when offset dx points an allowed way: START allows only negative dx (leftwards), END
     * zero or positive dx, BOTH anything; e.g. with END, dx = -30 gives false.
     */
    boolean allowed(float dx) {
        return mSwipeDirection == SwipeDirection.BOTH || (dx < 0) == (mSwipeDirection == SwipeDirection.START);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both a callback and enableSwipeToDismiss are needed; without either the view behaves as
        // a plain ListView.
        if (!mSwipeEnabled || mDismissCallback == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Any new touch on the list drops the pending undo offer.
            hideUndo();
            mSwiping = false;
            mSwipeView = null;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            if (mDownPosition != INVALID_POSITION) {
                // getChildAt counts only the views on screen, hence the position minus the first
                // visible position.
                View row = getChildAt(mDownPosition - getFirstVisiblePosition());
                View v = mSwipingLayout != 0 ? row.findViewById(mSwipingLayout) : null;
                mSwipeView = v != null ? v : row;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mSwipeView == null) {
                break;
            }
            mVelocityTracker.addMovement(ev);
            float dx = ev.getX() - mDownX;
            if (!mSwiping) {
                // A vertical move past the slop that is at least as large as the horizontal one
                // hands the gesture to scrolling, e.g. dy = 20 and dx = 15 with a slop of 8.
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop && Math.abs(ev.getY() - mDownY) >= Math.abs(dx)) {
                    // The list scrolls; no swipe in this gesture.
                    mSwipeView = null;
                    break;
                }
                // A horizontal move in a disallowed direction starts nothing and keeps waiting, so
                // those events still reach the list.
                if (Math.abs(dx) > mTouchSlop && allowed(dx)) {
                    mSwiping = true;
                    // Keeps parents from taking the gesture while the row is being dragged.
                    requestDisallowInterceptTouchEvent(true);
                    // The row and the list forget the press.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel goes to super, so this method's own switch does not treat it as
                    // the end of the swipe.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mSwiping) {
                // Dragging back past the start into a disallowed direction pins the view at 0
                // instead of moving it the wrong way.
                float t = allowed(dx) ? dx : 0;
                mSwipeView.setTranslationX(t);
                // Alpha falls linearly with distance: at a third of the width it is about 0.67.
                mSwipeView.setAlpha(Math.max(0f, 1f - Math.abs(t) / getWidth()));
                // Returning without calling super keeps these moves from scrolling the list.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwiping) {
                mVelocityTracker.addMovement(ev);
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                float t = mSwipeView.getTranslationX();
                // Only ACTION_UP can dismiss. Past a third of the width, or a fling faster than
                // mMinFling in the direction of the offset, dismisses; e.g. on a 900 px list t =
                // 320 dismisses at any speed, while t = 200 needs a positive vx above mMinFling.
                boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP && t != 0
                        && (Math.abs(t) > getWidth() / 3 || (Math.abs(vx) > mMinFling && (vx < 0) == (t < 0)));
                // The target is the full width on the side the view was moved towards; when not
                // dismissing, the view springs back to 0 instead.
                slideOut(mSwipeView, mDownPosition, dismiss, t < 0 ? -getWidth() : getWidth());
                mSwiping = false;
                mSwipeView = null;
                return true;
            }
            // A tap or a scroll ends here and reaches the list unchanged.
            mSwipeView = null;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs for 200 ms; the position comes from the press, so the callback gets the item that was
     * swiped even if the list changed meanwhile.
     */
    void slideOut(final View view, final int position, final boolean dismiss, int width) {
        view.animate().translationX(dismiss ? width : 0).alpha(dismiss ? 0 : 1).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator's listener stays on the view, so it is cleared to keep it
                        // from firing on later animations of the same view.
                        view.animate().setListener(null);
                        // The row view gets reused for other items.
                        view.setTranslationX(0);
                        view.setAlpha(1);
                        if (dismiss) {
                            showUndo(mDismissCallback.onDismiss(EnhancedListView.this, position));
                        }
                    }
                });
    }

    /**
     * Replaces any earlier offer, so only the latest dismissal can be undone.
     */
    void showUndo(Undoable undoable) {
        hideUndo();
        if (undoable == null) {
            return;
        }
        mUndoable = undoable;
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(0xE0333333);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels; the popup sits 32 dp above the bottom of this list.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad * 2, pad, pad, pad);
        TextView text = new TextView(getContext());
        text.setText("已删除");
        text.setTextColor(Color.WHITE);
        bar.addView(text);
        Button button = new Button(getContext());
        button.setText("撤销");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before hideUndo clears the field.
                Undoable u = mUndoable;
                hideUndo();
                u.undo();
            }
        });
        bar.addView(button);
        mUndoPopup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mUndoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pad * 4);
        postDelayed(mHideUndo, UNDO_TIMEOUT);
    }

    void hideUndo() {
        removeCallbacks(mHideUndo);
        if (mUndoPopup != null) {
            mUndoPopup.dismiss();
            mUndoPopup = null;
        }
        mUndoable = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup and drops the pending timeout so neither outlives the view.
        hideUndo();
        super.onDetachedFromWindow();
    }
}
