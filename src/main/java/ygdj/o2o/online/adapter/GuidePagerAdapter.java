/*
 * Supplies the three guide pages of a ViewPager. Each page is inflated from splash_guide and takes
 * its background from imageIds. Only the last page reveals the start button and the agreement
 * area, where the checkbox enables or disables the start button on that page. Each page is its own
 * key for isViewFromObject and destroyItem.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import ygdj.o2o.online.R;

public class GuidePagerAdapter extends PagerAdapter {
    /**
     * The array order sets the page order, and its length sets the page count.
     */
    int[] imageIds = new int[]{
            R.drawable.guide_00,
            R.drawable.guide_01,
            R.drawable.guide_02,
    };
    Context mContext;

    public GuidePagerAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.splash_guide, null);
        // The assertion is checked only when assertions are enabled.
        assert page != null;
        final CheckBox agreementBox = (CheckBox) page.findViewById(R.id.guide_agree_check);
        final ImageButton start = (ImageButton) page.findViewById(R.id.guide_start);

        // The start button's enabled and clickable state follows the checkbox; the initial state
        // comes from the layout.
        agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                start.setEnabled(isChecked);
                start.setClickable(isChecked);
            }
        });

        ImageView imageView = (ImageView) page.findViewById(R.id.guide_bg);
        imageView.setImageResource(imageIds[position]);

        // Only the last page reveals these views; the other pages keep the visibility the layout
        // gives them.
        if (position == imageIds.length - 1) {
            start.setVisibility(View.VISIBLE);
            page.findViewById(R.id.guide_agree).setVisibility(View.VISIBLE);
        }
        // The page must be in the container before it is returned, because destroyItem removes
        // this same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
