/*
 * Base for list screens: it inflates fragment_list, wires the ListView and SwipeRefreshLayout, and
 * forwards item clicks to onListItemClick for subclasses to override. onRefresh and initMenu do
 * nothing here. showLoading and closeLoading drive both the swipe layout's refresh state and the
 * activity's loading view, so initListView must have run before either is called.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import larry.widget.swipe.SwipeProgressView;
import larry.widget.swipe.SwipeRefreshLayout;

import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.R;

public class SwipeListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {
	protected static final String TAG = SwipeListFragment.class.getName();

	ListView mListView;
	SwipeRefreshLayout swipeLayout;
	View mRootView;
	LayoutInflater mLayoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View v = inflater.inflate(R.layout.fragment_list, null);
		mRootView = v;
		initListView();
		return v;
	}

	/**
	 * Runs on each onCreateView; mRootView must already be set. The swipe header uses a title and
	 * a progress view found in the hosting activity, not in this layout.
	 */
	void initListView() {
		mListView = (ListView) mRootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
		swipeLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setHeaderView((TextView) getActivity().findViewById(R.id.actionbar_loading_title),
				(SwipeProgressView) getActivity().findViewById(R.id.actionbar_progress));
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	void showLoading() {
		swipeLayout.setRefresh(true);
		// After the fragment detaches, getActivity returns null, so only the swipe indicator
		// changes.
		if (getActivity() != null)
			((BaseActivity) getActivity()).showLoading();
	}

	@Override
	void closeLoading() {
		swipeLayout.setRefresh(false);
		if (getActivity() != null)
			((BaseActivity) getActivity()).closeLoading();
	}

	@Override
	public void initMenu() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the AdapterView callback into a ListFragment-style call on mListView.
		onListItemClick(mListView, view, position, id);

	}

	void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Works only after onCreateView, because mListView is assigned there.
	 */
	void setListAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	ListView getListView() {
		return mListView;
	}

}
