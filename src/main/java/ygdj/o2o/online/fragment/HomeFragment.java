/*
 * Builds the home screen from the app's Home model: a banner pager that pages forward on its own,
 * and a grid of channel tiles sized from the screen width. Tapping a tile dispatches on its action
 * code to the dialer, a web page, a category list or other host screens. Several actions cast the
 * host to HomeActivity, so the fragment must live in one. The action bar shows the signed-in
 * client's photo, and updateUnreadLabel fills in its chat count.
 */
package ygdj.o2o.online.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import larry.util.Log;
import larry.widget.viewpagerindicator.LinePageIndicator;
import larry.widget.viewpagerindicator.PageIndicator;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Home;
import ygdj.o2o.model.HomeItem;
import ygdj.o2o.online.App;
import ygdj.o2o.online.CategoryListActivity;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.MasterListActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.BannerPagerAdapter;

public class HomeFragment extends BaseFragment{
	private static final String TAG = HomeFragment.class.getName();

	ViewPager homeBanner;
	GridLayout mGridLayout;
	Home mHome;
	int []randomBg = {R.color.green_overlay, R.color.blue_overlay, R.color.red_overlay, R.color.purple_overlay};
	
	public static HomeFragment newInstance() {
		HomeFragment f = new HomeFragment();
		return f;
	}

	@Override
	void initActionbar() {
		// Clearing first keeps repeated calls from stacking a second bar into the container.
		actionbarContent.removeAllViews();
        View bar = View.inflate(getActivity(), R.layout.actionbar_home, actionbarContent);
        ImageView left = (ImageView)bar.findViewById(R.id.actionbar_icon_left);
        Client mClient = App.getInstance().getClient();

        TextView chatCount = (TextView)bar.findViewById(R.id.chat_unread_count);
        ImageView right = (ImageView)bar.findViewById(R.id.actionbar_icon_right);

        // The count stays hidden here and is only shown by updateUnreadLabel.
        right.setVisibility(View.GONE);
        chatCount.setVisibility(View.GONE);
        // A uid of 0 skips the photo, so the left icon keeps its layout default.
        if(mClient.getUid() != 0) {
            Bundle args = new Bundle();
            args.putBoolean("round",true);
            if(!TextUtils.isEmpty(mClient.getPhoto()))
            	imageDownloader.download(mClient.getPhoto(),left,args);
        } 
	}

	public void updateUnreadLabel() {
        // This is null when the home bar has not been inflated into actionbarContent, and then the
        // method does nothing.
        TextView chatCount = (TextView)actionbarContent.findViewById(R.id.chat_unread_count);
        if(chatCount != null) {
            int c = App.getInstance().getUnreadChatCount();
            if(c>0) {
                chatCount.setText(String.valueOf(c));
                chatCount.setVisibility(View.VISIBLE);
            } else {
                chatCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initMenu() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.app_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		
		mGridLayout = (GridLayout) v.findViewById(R.id.home_grid);
		// mHome must be set before createGrid and flipBanner, which both read it.
		mHome = App.getInstance().getHome();
		createGrid(inflater, mHome);
		homeBanner = (ViewPager) v.findViewById(R.id.home_banner);
		
		int width = getResources().getDisplayMetrics().widthPixels;
		// Keeps a 640:328 aspect ratio, e.g. width 1080 gives height 1080*328/640 = 553.
		int height = width * 328 /640;
		
		// FrameLayout params assume the banner's parent in fragment_home is a FrameLayout.
		homeBanner.setLayoutParams(new FrameLayout.LayoutParams(width,height));
		homeBanner.setAdapter(new BannerPagerAdapter(getActivity(), mHome.getBanners(), imageDownloader));
		flipBanner();
		PageIndicator indicator = (LinePageIndicator)v.findViewById(R.id.home_banner_page_indicator);
		indicator.setViewPager(homeBanner);
		return v;
	}

	/**
	 * Each run reposts itself, so one call keeps the banner advancing every 3000 ms while the
	 * banner is in a window; a banner whose view is gone stops. The modulo wraps back to the first
	 * banner after the last one. With no banners nothing flips.
	 */
	private void flipBanner(){
		if (homeBanner != null && mHome.getBanners().length > 0) {
			final ViewPager banner = homeBanner;
			banner.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (banner.getWindowToken() == null) return;
					banner.setCurrentItem((banner.getCurrentItem() + 1) % mHome.getBanners().length);
					flipBanner();
				}
			}, 3000);
		}
	}
	
	void createGrid(LayoutInflater inflater, Home home){
		int margin = 1;
		// This must be positive, or the item width division below throws ArithmeticException.
		int columnCount = home.getColumnCount();
		mGridLayout.setColumnCount(columnCount);
		
		int width = getResources().getDisplayMetrics().widthPixels;

		// Each tile has a 1 px margin on both sides, so 2 px per column come off before dividing,
		// e.g. 1080 px and 3 columns give (1080-6)/3 = 358.
		int itemWidth = (width - columnCount * margin * 2)/columnCount;
		// Tiles keep a 213:170 ratio, e.g. 358*170/213 = 285.
		int itemHeight = itemWidth * 170 /213;
		
		for (final HomeItem homeItem : home.getChannels()) {
			View item = inflater.inflate(R.layout.grid_item_home, null);
			item.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					clickItem(homeItem);
				}
			});
			if(item == null) break;
			ImageView imageView = (ImageView) item.findViewById(R.id.gird_item_home_img);
			TextView textView = (TextView) item.findViewById(R.id.gird_item_home_txt);
			
			// Picks one of the four overlay colours per tile, so colours change each time the view
			// is created.
			textView.setBackgroundResource(randomBg[Math.abs(new Random().nextInt())%randomBg.length]);
			
			// Inflating with a null parent normally leaves no params, so a fresh set is built.
			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) item.getLayoutParams();  
			if(glp == null){
				glp = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth,itemHeight));
			}
			// Spans scale the base cell, e.g. a column span of 2 gives 2*358 = 716 px.
			glp.width = homeItem.getColumnSpan() * itemWidth;
			glp.height = homeItem.getRowSpan() * itemHeight;
			glp.setMargins(margin,margin,margin,margin);
			glp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, homeItem.getColumnSpan());
			glp.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, homeItem.getRowSpan());
			glp.setGravity(Gravity.FILL);
			item.setLayoutParams(glp);
			
			mGridLayout.addView(item);
			
			imageDownloader.download(homeItem.getImageUrl(),imageView);
			// Titles only appear on web-page tiles (actions 4 and 7) that have one.
			if(!TextUtils.isEmpty(homeItem.getTitle()) && (homeItem.getAction() == 7 || homeItem.getAction() == 4)){
				textView.setVisibility(View.VISIBLE);
				textView.setText(homeItem.getTitle());
			}
		}
	}
	
	private void clickItem(HomeItem homeItem){
		switch (homeItem.getAction()) {
		// The url holds a category id, and a value that fails to parse falls back to 0.
		case 1:
			String url = homeItem.getUrl();
			long cid = 0;
			try {
				cid = Long.parseLong(url);
			} catch (Exception e) {}
			((HomeActivity) getActivity()).showPublishWithCategory(cid);
			break;
		case 3:
			url = homeItem.getUrl();
			String uri = "tel:" + url ;
	        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
	        Intent intent = new Intent(Intent.ACTION_DIAL);
	        intent.setData(Uri.parse(uri));
	        startActivity(intent); 
			break;
		case 4:
			url = homeItem.getUrl();
			((HomeActivity) getActivity()).showWebHtml(true,url,homeItem.getTitle(),0);
			break;
		case 7:
			// url has the form "<categoryId>:<pageUrl>". The limit of 2 keeps any later colons in
			// the page url. A url without a colon is the page itself.
			String[] array = homeItem.getUrl().split(":", 2);
			url = array.length > 1 ? array[1] : homeItem.getUrl();
			cid = 0;
			try {
				cid = Long.parseLong(array[0]);
			} catch (Exception e) {}
			((HomeActivity) getActivity()).showWebHtml(true,url,homeItem.getTitle(),cid);
			break;
		case 8:
			// No catch here, so a url that is not a number throws NumberFormatException.
			int id = Integer.parseInt(homeItem.getUrl());
			CategoryListActivity.invoke(getActivity(), id,homeItem.getTitle());
			break;
		case 9:
			url = homeItem.getUrl();
			MasterListActivity.invoke(getActivity(), url,1);
			break;
		case 10://挂羊头卖狗肉
			url = homeItem.getUrl();
			// Parameters from App.genGYTParameters are appended to the page url, and this case
			// passes false where the other web cases pass true.
			url += App.genGYTParameters(getActivity());
			((HomeActivity) getActivity()).showWebHtml(false,url,homeItem.getTitle(),0);
			break;
		default:
			break;
		}
		// Runs after every action, including unknown codes that hit default.
		String ext = homeItem.getExt();
		Log.d(TAG, ext);
	}
}
