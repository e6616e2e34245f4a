/*
 * setContent and setMenu inflate the two views into this layout, with the menu added beneath the
 * content and measured to four fifths of this view's width. Opening and closing only change the
 * content's translationX: slideTo sets mOpen at once and moves the content to openTranslation or
 * 0, either directly or over 250 ms, then finishSlide calls the listeners and hides the menu once
 * it is closed. Dragging is split between onInterceptTouchEvent, which takes the gesture from
 * children after a mostly horizontal move, and onTouchEvent, which follows the finger and settles
 * on release. A non-null mAnimator marks a running slide and blocks dragging.
 */
package larry.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A content view above a menu. Opening slides the content aside by the menu width (80% of this
 * view) to show the menu behind it; a horizontal drag moves the content while sliding is enabled.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    View mContent;
    View mMenu;
    int mMode; // 0: menu on the left, 1: on the right
    int mTouchModeAbove; // 2: no drag on the content
    boolean mSlidingEnabled = true;
    /**
     * Set at the start of slideTo, so during an animation it already holds the target state.
     */
    boolean mOpen;
    Animator mAnimator;
    OnOpenedListener mOpenedListener;
    OnClosedListener mClosedListener;

    /**
     * mStartTranslation is the content offset when a drag began; mDownX is reset at that point
     * too, so moves are measured from where the drag started.
     */
    float mDownX, mDownY, mStartTranslation;
    boolean mDragging;
    int mTouchSlop;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /**
     * Replaces any earlier content; it is added last, so it draws above the menu.
     */
    public void setContent(int layoutRes) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(mContent);
    }

    public void setMenu(int layoutRes) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // A menu set while open shows at once; otherwise it stays hidden until a slide or a drag
        // starts.
        mMenu.setVisibility(mOpen ? VISIBLE : INVISIBLE);
        // Behind the content.
        addView(mMenu, 0);
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void toggle(boolean animate) {
        slideTo(!mOpen, animate);
    }

    int menuWidth() {
        // Integer math, e.g. a 1080 px view gives an 864 px menu and open offset.
        return getWidth() * 4 / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMenu != null) {
            // The same four fifths as menuWidth, but taken from the measured width, which is known
            // before layout.
            mMenu.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() * 4 / 5, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        if (mMenu != null) {
            // Mode 0 puts the menu at the left edge, any other mode at the right edge.
            int x = mMode == 0 ? 0 : w - mMenu.getMeasuredWidth();
            mMenu.layout(x, 0, x + mMenu.getMeasuredWidth(), bottom - top);
        }
        // Reapplies the open offset after a size change, but not while an animation or a drag owns
        // the translation.
        if (mContent != null && mOpen && mAnimator == null && !mDragging) {
            mContent.setTranslationX(openTranslation());
        }
    }

    float openTranslation() {
        return mMode == 0 ? menuWidth() : -menuWidth();
    }

    void slideTo(final boolean open, boolean animate) {
        // mAnimator is cleared before cancel, so the old animation's end callback, which cancel
        // triggers, sees a different animator and skips finishSlide.
        Animator old = mAnimator;
        mAnimator = null;
        if (old != null) {
            old.cancel();
        }
        mOpen = open;
        if (mContent == null) {
            return;
        }
        if (mMenu != null) {
            // The menu has to be visible during the slide whichever way it goes.
            mMenu.setVisibility(VISIBLE);
        }
        float target = open ? openTranslation() : 0;
        if (!animate) {
            mContent.setTranslationX(target);
            // Without animation the listeners run at once.
            finishSlide();
            return;
        }
        mAnimator = ObjectAnimator.ofFloat(mContent, "translationX", target);
        mAnimator.setDuration(250);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mAnimator) {
                    mAnimator = null;
                    finishSlide();
                }
            }
        });
        mAnimator.start();
    }

    void finishSlide() {
        if (mOpen) {
            if (mOpenedListener != null) {
                mOpenedListener.onOpened();
            }
        } else {
            if (mMenu != null) {
                mMenu.setVisibility(INVISIBLE);
            }
            if (mClosedListener != null) {
                mClosedListener.onClosed();
            }
        }
    }

    boolean canDrag() {
        // A value of 2 in mTouchModeAbove turns dragging off, and so does a running slide
        // animation.
        return mSlidingEnabled && mTouchModeAbove != 2 && mContent != null && mAnimator == null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            // A move wider than the slop and more horizontal than vertical claims the gesture; the
            // children then get a cancel and the rest goes to onTouchEvent.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                startDrag(ev.getX());
            }
            break;
        }
        return mDragging;
    }

    void startDrag(float x) {
        mDragging = true;
        // Measuring from here keeps the slop distance from making the content jump.
        mDownX = x;
        mStartTranslation = mContent.getTranslationX();
        if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Taking the press makes the rest of the gesture come here when no child consumed it.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            if (mDragging) {
                float open = openTranslation();
                float t = mStartTranslation + ev.getX() - mDownX;
                // Clamps between closed and open on the menu's side, e.g. mode 0 with an open
                // offset of 864: t = 900 becomes 864 and t = -20 becomes 0.
                t = open > 0 ? Math.max(0, Math.min(open, t)) : Math.min(0, Math.max(open, t));
                mContent.setTranslationX(t);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                // Past half the menu width opens, otherwise closes, e.g. 500 of 864 opens; a tap
                // with no drag changes nothing.
                mDragging = false;
                // Settles on the nearer side.
                slideTo(Math.abs(mContent.getTranslationX()) > menuWidth() / 2, true);
            }
            return true;
        }
        // Other actions, such as extra pointers, are consumed too.
        return true;
    }
}
