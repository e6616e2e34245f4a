/*
 * Frame layout that stacks ten small views under a center button inflated from
 * R.layout.circle_button. Tapping the center toggles isOpen and animates the small views out to a
 * ring or back to the center. Every view is centered by gravity. The center button is added last,
 * so it draws above the others.
 */
package larry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class CircleFrameLayout extends FrameLayout implements View.OnClickListener {

    CircleButton mCenter;
    View mButtons[];

    public CircleFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        // Ten ring views, which open() spaces evenly at 360/10 = 36 degree steps.
        mButtons = new View[10];
        mCenter = (CircleButton) LayoutInflater.from(getContext()).inflate(R.layout.circle_button, null);
        mCenter.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = new View(context);
            mButtons[i].setBackgroundResource(android.R.drawable.ic_delete);
            mButtons[i].setLayoutParams(new FrameLayout.LayoutParams(80, 80, Gravity.CENTER));
            addView(mButtons[i]);
        }
        addView(mCenter);
        mCenter.setOnClickListener(this);
    }

    boolean isOpen;

    @Override
    public void onClick(View v) {
        if (isOpen) {
            close();
        } else {
            open();
        }
    }

    private void open() {
        isOpen = true;
        // Each view moves 200 px from the center along its angle; for i = 1 that is about (161.8,
        // 117.6). Angles advance clockwise on screen because y points down.
        float r = 200;
        for (int i = 0; i < mButtons.length; i++) {
            float dx = (float) (r * Math.cos(i * 2 * Math.PI / mButtons.length));
            float dy = (float) (r * Math.sin(i * 2 * Math.PI / mButtons.length));
            mButtons[i].animate().setDuration(500).translationX(dx).translationY(dy);
        }
    }

    private void close() {
        isOpen = false;
        float r = 200;
        for (int i = 0; i < mButtons.length; i++) {
            float dx = (float) (r * Math.cos(i * 2 * Math.PI / mButtons.length));
            float dy = (float) (r * Math.sin(i * 2 * Math.PI / mButtons.length));
            // Translating back to zero returns each view under the center button over 500 ms.
            mButtons[i].animate().setDuration(500).translationX(0).translationY(0);
        }
    }
}
