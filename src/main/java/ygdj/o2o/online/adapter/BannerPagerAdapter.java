/*
 * Feeds a ViewPager with one banner page per HomeItem. Each page is inflated from the banner
 * layout, and its image is loaded through the shared ImageDownloader. A tap on the image passes
 * the item to clickItem, which sends it to the hosting HomeActivity according to the item's action
 * code. Each page is its own key, so isViewFromObject compares by identity and destroyItem removes
 * the view that instantiateItem added. The context must be a HomeActivity, because clickItem casts
 * it on every handled action.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import larry.util.ImageDownloader;
import larry.util.Log;

import ygdj.o2o.model.HomeItem;
import ygdj.o2o.online.App;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.R;

public class BannerPagerAdapter extends PagerAdapter {
    private static final String TAG = "BannerPagerAdapter";
    Context mContext;
    HomeItem[] mItems;
    ImageDownloader mImageDownloader;

    public BannerPagerAdapter(Context ctx, HomeItem[] items, ImageDownloader imageDownloader) {
        mContext = ctx;
        mItems = items;
        mImageDownloader = imageDownloader;
    }

    @Override
    public int getCount() {
        // The count is the length of the array passed in, which is kept as given and must not be
        // null.
        return mItems.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View banner = LayoutInflater.from(mContext).inflate(R.layout.banner, null);
        ImageView imageView = (ImageView) banner.findViewById(R.id.banner_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each page's listener captures its own final position, so a tap always resolves
                // to the item the page was built for.
                clickItem(mItems[position]);
            }
        });
        mImageDownloader.download(mItems[position].getImageUrl(), imageView);
        // The page must be added to the container before it is returned; destroyItem later removes
        // the same view.
        container.addView(banner);
        return banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }

    private void clickItem(HomeItem homeItem) {
        // cid stays 0 whenever the url cannot be parsed as a number.
        long cid = 0;
        switch (homeItem.getAction()) {
            // Action 1 treats the url as a category id; "12" opens category 12, while "abc" fails
            // to parse and opens category 0.
            case 1:
                try {
                    String url = homeItem.getUrl();
                    cid = Long.parseLong(url);
                } catch (Exception e) {
                }
                ((HomeActivity) mContext).showPublishWithCategory(cid);
                break;
            // Action 4 opens the url unchanged, with category 0.
            case 4:
                String url = homeItem.getUrl();
                ((HomeActivity) mContext).showWebHtml(false, url, homeItem.getTitle(), 0L);
                break;
            case 7:
                // url has the form "<categoryId>:<pageUrl>"
                String categoryAndPage = homeItem.getUrl();
                // The limit of 2 splits only at the first colon, so "5:a:b" gives ["5", "a:b"].
                // A url without a colon is the page itself, with cid 0 unless it is a number.
                String[] array = categoryAndPage.split(":", 2);
                String pageUrl = array.length > 1 ? array[1] : categoryAndPage;
                try {
                    cid = Long.parseLong(array[0]);
                } catch (Exception e) {
                }
                ((HomeActivity) mContext).showWebHtml(false, pageUrl, homeItem.getTitle(), cid);
                break;
            case 10:
                String webUrl = homeItem.getUrl();
                // Action 10 appends the result of App.genGYTParameters to the url before opening
                // it.
                webUrl = webUrl + App.genGYTParameters(mContext);
                ((HomeActivity) mContext).showWebHtml(false, webUrl, homeItem.getTitle(), 0L);
                break;
        }
        // This runs for every action, including codes that no case matches, which do nothing else.
        String ext = homeItem.getExt();
        Log.d(TAG, ext);
    }
}
