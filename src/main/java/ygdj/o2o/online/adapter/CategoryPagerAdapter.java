/*
 * Supplies a ViewPager with one page per Category. Each page shows the category image at a size
 * derived from the screen width, and a tap reports the page position to the OnItemClickListener
 * given at construction. Each page is its own key. When the container is a JazzyViewPager, each
 * page is also registered with it by position. Page titles are the category titles.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import larry.util.ImageDownloader;
import larry.widget.jazzyviewpager.JazzyViewPager;

import ygdj.o2o.model.Category;
import ygdj.o2o.online.R;

/**
 * jazzy viewpager adapter
 */

public class CategoryPagerAdapter extends PagerAdapter {

    /**
     * The listener must be non-null, because a tap calls it without any check.
     */
    OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    Context mContext;
    Category[] categories;
    ImageDownloader mImageDownloader;

    public CategoryPagerAdapter(Context context, Category[] categories, ImageDownloader imageDownloader, OnItemClickListener listener) {
        this.categories = categories;
        mContext = context;
        mImageDownloader = imageDownloader;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pager_item_category, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.category_icon);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is reported; the listener has to look up the Category itself.
                listener.onItemClick(position);
            }
        });
        //pager 宽高
        float padding = mContext.getResources().getDimension(R.dimen.padding_xl);
        // The width is the screen width minus four times padding_xl; for example, a 1080 px screen
        // with 30 px padding gives 960.
        int itemWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels - 4 * padding);
        // height is width * 60 / 54
        int sliceHeight = itemWidth * 60 / 54;
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(itemWidth, sliceHeight);
        flp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(flp);

        mImageDownloader.download(categories[position].getImageUrl(), imageView);
        container.addView(view);

        // Containers of other types simply skip the registration.
        if (container instanceof JazzyViewPager) {
            ((JazzyViewPager) container).setObjectForPosition(view, position);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // The categories array must not be null, because it is read without a check.
        return categories.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories[position].getTitle();
    }
}
