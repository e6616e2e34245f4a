package larry.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/** A view that shows which page of a ViewPager is current. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Follows the pager's page changes. */
    void setViewPager(ViewPager view);
}
