package larry.widget.jazzyviewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns its pages while they scroll. Adapters register each page object with
 * its position so the two pages in view can be found.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet
    }

    static final float TABLET_ANGLE = 30f;

    TransitionEffect mEffect = TransitionEffect.Standard;
    HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjects.put(position, obj);
    }

    public View findViewFromObject(int position) {
        Object o = mObjects.get(position);
        if (o instanceof Fragment) {
            return ((Fragment) o).getView();
        }
        return o instanceof View ? (View) o : null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mEffect == TransitionEffect.Tablet) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotationY(0);
            }
            if (offset > 0) {
                // The leaving page turns away on its left edge, the coming one on its right.
                tablet(findViewFromObject(position), TABLET_ANGLE * offset);
                tablet(findViewFromObject(position + 1), -TABLET_ANGLE * (1 - offset));
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    void tablet(View page, float angle) {
        if (page != null && page.getParent() == this) {
            page.setPivotX(page.getWidth() / 2f);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(angle);
        }
    }
}
