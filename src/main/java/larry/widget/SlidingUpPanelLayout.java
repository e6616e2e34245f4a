/*
 * The panel is taken as the second child after inflation and is pinned to this view's bottom on
 * every layout. expandPane and collapsePane only animate its translationY, between its own height
 * (below the bottom edge) and 0. Both share mAnimator and cancel any running slide first, so a new
 * call takes over from wherever the panel is.
 */
package larry.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the main content (first child) and a panel (second child). The panel sits at the bottom,
 * hidden until expandPane slides it up over the content; collapsePane slides it down again.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    View mPanel;
    ObjectAnimator mAnimator;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must have at least two children; the second one is the panel.
        mPanel = getChildAt(1);
        mPanel.setVisibility(GONE);
        // Touches on the panel stay off the content under it.
        mPanel.setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = mPanel.getMeasuredHeight();
        // Whatever gravity the panel has, its bottom is set to this view's bottom, e.g. with a
        // height of 1000 and a panel of 300 it spans 700 to 1000.
        mPanel.layout(mPanel.getLeft(), bottom - top - h, mPanel.getRight(), bottom - top);
    }

    public void expandPane() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPanel.setVisibility(VISIBLE);
        // While the panel was GONE it has height 0, so the first expand starts a full view height
        // down, which is still off screen.
        float from = mPanel.getHeight() > 0 ? mPanel.getHeight() : getHeight();
        mAnimator = ObjectAnimator.ofFloat(mPanel, "translationY", from, 0);
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    public void collapsePane() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current translation, so collapsing halfway through an expand heads down
        // from where the panel is.
        mAnimator = ObjectAnimator.ofFloat(mPanel, "translationY", mPanel.getHeight());
        mAnimator.setDuration(250);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so a collapse cut short by expandPane
                // leaves the panel visible.
                if (!canceled) {
                    mPanel.setVisibility(GONE);
                    // Resets the offset so the hidden panel rests at its laid-out place.
                    mPanel.setTranslationY(0);
                }
            }
        });
        mAnimator.start();
    }
}
