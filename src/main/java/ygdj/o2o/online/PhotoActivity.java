/*
 * Shows photos from a list of URLs as swipeable pages, starting at a given index. It reuses the
 * order layout with its bottom menu hidden and adds a ViewPager into the fragment container. Its
 * adapter makes one ImageView per page and fills it through the shared image downloader.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages through photos given by URL, starting at index.
 */
public class PhotoActivity extends BaseActivity {
	ArrayList<String> mUrls;

	/**
	 * urls may be null; the pager then has no pages, since getCount returns 0.
	 */
	public static void invoke(Context ctx, ArrayList<String> urls, int index){
		Intent intent = new Intent();
		intent.setClass(ctx, PhotoActivity.class);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("index", index);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);
		findViewById(R.id.menu_bottom).setVisibility(View.GONE);

		mUrls = getIntent().getStringArrayListExtra("urls");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PhotoPagerAdapter());
		// Called after setAdapter, because the pager needs its pages to move to index.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
		((ViewGroup) findViewById(R.id.main_fragment)).addView(pager);
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls == null ? 0 : mUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView that the download fills later. destroyItem removes it
			// once the pager drops the page.
			ImageView imageView = new ImageView(PhotoActivity.this);
			getImageDownloader().download(mUrls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page object, so identity is the
			// match.
			return view == object;
		}
	}
}
