/*
 * Shows the subcategories of one category in a swipe-refresh list, with a banner image as the list
 * header. onCreate reads the category id from the arguments and looks up a cached list in the
 * app's home data. onActivityCreated builds the header and the adapter from that cache, or starts
 * a fetch when there is none. A successful fetch (first load or pull-to-refresh) replaces mList
 * and refills the same adapter. Taps on the banner or on a row are dispatched on an action code:
 * publishing, calling, web pages, nested category lists or master lists.
 */
package ygdj.o2o.online.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import larry.util.AppUtil;
import larry.util.Log;

import ygdj.o2o.model.Category;
import ygdj.o2o.model.CategoryList;
import ygdj.o2o.model.HomeItem;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.CategoryListActivity;
import ygdj.o2o.online.MasterListActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.CategoryAdapter;
import ygdj.o2o.online.net.HttpHelper;

public class CategoryListFragment extends SwipeListFragment {
	protected static final String TAG = CategoryListFragment.class.getName();
	
	CategoryList mList;
	CategoryAdapter mAdapter;
	ImageView bannerView;
	int categoryId;
	
	/**
	 * Stores the category id under "cid", which onCreate reads back; a fragment built without this
	 * factory has no arguments bundle to read.
	 */
	public static CategoryListFragment newInstance(int cid) {
		CategoryListFragment f = new CategoryListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("cid", cid);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void initMenu() {
		hideMenuBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		categoryId = getArguments().getInt("cid");
		// A null result here makes onActivityCreated start a fetch instead of building from the
		// cache.
		mList = App.getInstance().getHome().getCategoryList(categoryId);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// add header
		View mHeaderView = View.inflate(getActivity(), R.layout.list_header_category, null);
		// The header is added before setAdapter below, which older ListView versions require for
		// header views.
		getListView().addHeaderView(mHeaderView);
		bannerView = (ImageView) mHeaderView.findViewById(R.id.list_header_category_banner);
		
		int width = getResources().getDisplayMetrics().widthPixels;
		// Keeps a 1060:550 aspect ratio at full screen width; a 1080 px wide screen gives 1080 *
		// 550 / 1060 = 560 px after integer division.
		int height = width * 550 / 1060;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
		bannerView.setLayoutParams(llp);
		
		if (mList == null) {
			// With no cached list the adapter starts with null data, and success later fills it
			// through setData.
			mAdapter = new CategoryAdapter(getActivity(), null, true);
			startHttp(); // refresh
		} else {
			if (mList.getBanners() != null) {
				// Only the first banner is used, and the click listener captures that item.
				final HomeItem homeItem = mList.getBanners()[0];
				if (homeItem != null) {
					imageDownloader.download(homeItem.getImageUrl(), bannerView);
					bannerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickBanner(homeItem);
						}
					});
				}
			}
			mAdapter = new CategoryAdapter(getActivity(), mList.getCategories(), true);
		}
		getListView().setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		startHttp();
	}
	
	private void startHttp() {
		// The request runs off the UI thread; onPreExecute and onPostExecute run on it, so success
		// and fail may touch views.
		AsyncTask<Void, Void, Result<CategoryList>> task = new AsyncTask<Void, Void, Result<CategoryList>>(){
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected Result<CategoryList> doInBackground(Void... params) {
				return new HttpHelper(getActivity()).getCategoryList(categoryId);
			}
			protected void onPostExecute(Result<CategoryList> result) {
				// Code 0 means success; any other code only closes the loading indicator.
				if (result.getCode() == 0)
					success(result);
				else
					fail(result);
			};
		};
		AppUtil.startTask(task);
	}
	
	private void success(Result<CategoryList> result) {
		// Replaces the cached list; the adapter created in onActivityCreated is reused, so that
		// method must already have run.
		mList = result.getData();
		
		if (mList.getBanners() != null) {
			final HomeItem homeItem = mList.getBanners()[0];
			if (homeItem != null) {
				imageDownloader.download(homeItem.getImageUrl(), bannerView);
				bannerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickBanner(homeItem);
					}
				});
			}
		}
		
		mAdapter.setData(mList.getCategories());
		mAdapter.notifyDataSetChanged();
		
		closeLoading();
	}

	/**
	 * Dispatches a banner tap on its action code, using the url field as that action's payload.
	 */
	private void clickBanner(HomeItem homeItem) {
		switch (homeItem.getAction()) {
		case 1: { // run demand
        		String action = homeItem.getUrl();
        		// A url that does not parse as a number leaves the category id at 0.
        		long cid = 0;
        		try {
        			cid = Long.parseLong(action);
        		} catch(Exception e) {}
        		((CategoryListActivity)getActivity()).showPublishWithCategory(cid);
			break;
		}
		case 3: { // call
        		String action = homeItem.getUrl();
        		// ACTION_CALL dials the number directly, which Android allows only with the
        		// call-phone permission.
        		String uri = "tel:" + action;
        		Intent intent = new Intent(Intent.ACTION_CALL);
        		intent.setData(Uri.parse(uri)); 
        		startActivity(intent);
			break;
		}
		case 4: { // web
        		// Banner taps pass true as the first argument of showWebHtml, where row taps pass
        		// false.
        		String action = homeItem.getUrl();
        		((CategoryListActivity)getActivity()).showWebHtml(true, action, homeItem.getTitle(), 0);
			break;
		}
		case 7: { // faq
        		String action = homeItem.getUrl();
        		// The url has the form "<categoryId>:<pageUrl>". A limit of 2 keeps any later colons
        		// in the page url; a url without a colon is the page itself.
        		String[] array = action.split(":", 2);
        		action = array.length > 1 ? array[1] : action;
        		long faqid = 0;
        		try {
        			// For "12:page" the id is 12 and the page is "page"; with no colon, array[0]
        			// is the whole url, so the parse fails and faqid stays 0.
        			faqid = Long.parseLong(array[0]);
        		} catch(Exception e) {}
        		((CategoryListActivity)getActivity()).showWebHtml(true, action, homeItem.getTitle(), faqid);
			break;
		}
		case 8: {
        		String action = homeItem.getUrl();
        		// Unlike cases 1 and 7, this parse is not wrapped in a try, so a non-numeric url
        		// throws NumberFormatException.
        		int cid = Integer.parseInt(action);
        		CategoryListActivity.invoke(getActivity(), cid, homeItem.getTitle());
			break;
		}
		case 9: {
        		String action = homeItem.getUrl();
        		// Banner taps pass 1 here, where row taps pass 2.
        		MasterListActivity.invoke(getActivity(), action, 1);
			break;
		}
		default:
			break;
		}
		// Runs after any case, including unknown action codes.
		String ext = homeItem.getExt();
		Log.d(TAG, ext);
	}
	
	/**
	 * Follows clickBanner for list rows, but passes false to showWebHtml and 2 to the master list,
	 * and adds case 10.
	 */
	private void clickItem(Category category) {
		switch (category.getAction()) {
		case 1: { // run demand
			String action = category.getUrl();
			long cid = 0;
			try {
				cid = Long.parseLong(action);
			} catch (Exception e) {}
			((CategoryListActivity)getActivity()).showPublishWithCategory(cid);
			break;
		}
		case 3: { // call
			String action = category.getUrl();
			String uri = "tel:" + action;
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri)); 
			startActivity(intent);
			break;
		}
		case 4: { // web
			String action = category.getUrl();
			((CategoryListActivity)getActivity()).showWebHtml(false, action, category.getTitle(), 0);
			break;
		}
		case 7: { // faq
			String action = category.getUrl();
			String[] array = action.split(":", 2);
			action = array.length > 1 ? array[1] : action;
			long faqid = 0;
			try {
				faqid = Long.parseLong(array[0]);
			} catch(Exception e) {}
			((CategoryListActivity)getActivity()).showWebHtml(false, action, category.getTitle(), faqid);
			break;
		}
		case 8: {
			String action = category.getUrl();
			int cid = Integer.parseInt(action);
			CategoryListActivity.invoke(getActivity(), cid, category.getTitle());
			break;
		}
		case 9: {
			String action = category.getUrl();
			MasterListActivity.invoke(getActivity(), action, 2);
			break;
		}
		case 10: {
			String url = category.getUrl();
			// The app's generated parameter string is appended to the url before the page opens.
			url += App.genGYTParameters(getActivity());
			((CategoryListActivity)getActivity()).showWebHtml(false, url, category.getTitle(), 0);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * A failed fetch only hides the indicator; the list keeps what it already showed.
	 */
	private void fail(Result<CategoryList> result) {
		closeLoading();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Subtract one for the header row at position 0, which is not an item.
		if (position > 0) clickItem(mList.getCategories()[position - 1]);
	}
}
