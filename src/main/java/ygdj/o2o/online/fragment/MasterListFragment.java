/*
 * Shows a list of masters fetched over HTTP, with further pages loaded as the user scrolls. The
 * arguments set by newInstance are read back in onCreate. onActivityCreated attaches the adapter
 * and scroll listener, then fetches the first page if no list is held yet; onRefresh fetches it
 * again. The first page comes from an AsyncTask. Later pages come from a plain thread, which posts
 * its result to the UI thread, and both routes end in success or fail. The shared loadingMore flag
 * keeps at most one page request running from scrolling.
 */
package ygdj.o2o.online.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import larry.util.AppUtil;
import larry.util.Log;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.MasterActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.MasterAdapter;
import ygdj.o2o.online.net.HttpHelper;

public class MasterListFragment extends SwipeListFragment implements AbsListView.OnScrollListener {
	protected static final String TAG = MasterListFragment.class.getName();
	MasterAdapter mAdapter;
	ArrayList<Master> mList;
	int mFrom;
	String categoryId;
	/**
	 * Rows per request. Paging continues from the rows already held, so after a first page of 50
	 * the next request starts at offset 51.
	 */
	int pageSize = 50;
	public static MasterListFragment newInstance(String cid,int from,int type){
		MasterListFragment f = new MasterListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("from",from);
		bundle.putString("cid", cid);
		bundle.putInt("type", type);
		f.setArguments(bundle);
		return f;
	}
	public	void initMenu(){
		hideMenuBar();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrom = this.getArguments().getInt("from");
		mType = getArguments().getInt("type", -1);
		categoryId = this.getArguments().getString("cid");
	}
	
	int mType;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadingMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_master, null);
		mListView.setOnScrollListener(this);
		// mList is still null on a first creation; success later hands the adapter the real list
		// through setData.
		mAdapter = new MasterAdapter(getActivity(), mList, true);
		mListView.setAdapter(mAdapter);
		// A list that is already held is shown again without a new request.
		if (mList == null) {
			startHttp();
		}
	}

	@Override
	public void onRefresh() {
		startHttp();
	}

	/*
	 * 初始化网络请求
	 */
	private void startHttp() {
		AsyncTask<Void, Void, Result<ArrayList<Master>>> task =
				new AsyncTask<Void, Void, Result<ArrayList<Master>>>() {
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			
			@Override
			protected Result<ArrayList<Master>> doInBackground(Void... params) {
				// Offsets count from 1, matching the size + 1 arithmetic in loadMore.
				int offset = 1;
				HttpHelper httpHelper = null;
				// from 0 requests the unpaged order list (onScroll never pages for 0), and from 2
				// or 3 requests the first page of the category list.
				switch (mFrom) {
				case 0:
					httpHelper = new HttpHelper(getActivity());
					return httpHelper.getOrderMasterList(App.getInstance().getClient());
				case 2:
				case 3:
					httpHelper = new HttpHelper(getActivity());
					return httpHelper.getMasterList(App.getInstance().getClient(),
							offset, pageSize, categoryId,mType);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Result<ArrayList<Master>> result) {
				// Only code 0 counts as success; any other code closes the loading and leaves the
				// current list in place.
				if (result.getCode() == 0) {
					success(result, false);
				} else {
					fail(result, false);
				}
			}
		};
		AppUtil.startTask(task, new Void[0]);
	}
	
	/**
	 * loadMore true appends the page to mList; false replaces mList and closes the full-screen
	 * loading. Both clear loadingMore so onScroll can trigger again, except after an empty page,
	 * which ends paging until the next refresh.
	 */
	private void success(Result<ArrayList<Master>> result, boolean loadMore) {
		if (loadMore) {
			loadingMore = result.getData().isEmpty();
			Log.d(TAG, "++++++++++++++++++++++++++++++" + loadingMore);
			if (mList == null) {
				mList = result.getData();
			} else {
				mList.addAll(result.getData());
			}
		} else {
			loadingMore = false;
			closeLoading();
			mList = result.getData();
		}
		// The adapter gets the same list object this fragment later appends to, so each change is
		// followed by a notify.
		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A failed page keeps the rows already shown; clearing loadingMore lets the next scroll to the
	 * bottom retry.
	 */
	private void fail(Result<ArrayList<Master>> result, boolean loadMore) {
		if (loadMore) {
			loadingMore = false;
			Log.d(TAG, "++++++++++++++++++++++++++++++" + loadingMore);
		} else {
			closeLoading();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		showMasterDetail(position);
		super.onListItemClick(l, v, position, id);
	}
	
	
	private void showMasterDetail(int index) {
		// position indexes mList directly because no header is added to this list.
		MasterActivity.invoke(getActivity(),null, mList.get(index),mFrom,Integer.parseInt(categoryId));
	}
	
	boolean loadingMore;
	View loadingMoreView;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}

	/*
	 * 监听滚动事件，当滚动到最后一个时加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Everything fits on screen, which also covers an empty list (0 == 0). There is nothing to
		// scroll to, so no page is requested. From 0 the list is not paged.
		if (visibleItemCount == totalItemCount || mFrom == 0) {
			return;
		}
		int visibleEnd = firstVisibleItem + visibleItemCount;
		Log.d(TAG, firstVisibleItem + "===" + visibleItemCount 
				+ "===" + totalItemCount + "====" + loadingMore);
		// For example, with row 40 first, 10 visible and 50 total, visibleEnd is 50 and a page
		// starts. The flag is set first so that later scroll callbacks do not start a second
		// request.
		if (!loadingMore && visibleEnd == totalItemCount) {
			loadingMore = true;
			loadMore();
		}
	}
	
	private void loadMore() {
		// The footer shows while the request runs and is removed on the UI thread whichever way it
		// ends.
		mListView.addFooterView(loadingMoreView);
		new Thread() {
			public void run() {
				int offset;
				if (mList == null) {
					offset = 1;
				} else {
					// For example, with 50 rows held the next request starts at 51.
					offset = mList.size() + 1;
				}
				final Result<ArrayList<Master>> result = 
					new HttpHelper(getActivity()).getMasterList(App.getInstance().getClient(),
							offset, pageSize, categoryId,mType);
				// Once the fragment is detached there is no activity to post to, so the result is
				// dropped. The activity is read once, as it may go at any time.
				final Activity activity = getActivity();
				if (activity != null) {
					if (result.getCode() == 0) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								mListView.removeFooterView(loadingMoreView);
								success(result, true);
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								mListView.removeFooterView(loadingMoreView);
								fail(result, true);
							}
						});
					}
				}
			}
		}.start();
	}
}
