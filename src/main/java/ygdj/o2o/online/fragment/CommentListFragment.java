/*
 * Lists the comments on one master in a swipe-refresh list, fetching them on first show and on
 * each refresh. The adapter is created over a list that may be null and is refilled through
 * setData when a fetch succeeds.
 */
package ygdj.o2o.online.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import larry.util.AppUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Comment;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.CommentListAdapter;
import ygdj.o2o.online.net.HttpHelper;

public class CommentListFragment extends SwipeListFragment {
	
	protected static final String TAG = CommentListFragment.class.getName();
	
	List<Comment>           mList;
	/**
	 * Read from the arguments in onCreate and passed whole to getCommentList.
	 */
	Master             master;
	CommentListAdapter      mAdapter;
	ImageDownloader         mImageDownloader;
	
	/**
	 * The master goes into the arguments, which outlive a re-created fragment.
	 */
	public static CommentListFragment newInstance(Master master) {
		CommentListFragment f = new CommentListFragment();
		Bundle args = new Bundle();
		args.putSerializable("master", master);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		master = (Master) getArguments().getSerializable("master");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initMenu() {
		((BaseActivity)getActivity()).hideMenuBar();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mImageDownloader = ((BaseActivity)getActivity()).getImageDownloader();
		
		// mList stays null until a fetch succeeds, so on first show the adapter starts empty.
		mAdapter = new CommentListAdapter(getActivity(), mList, mImageDownloader);
		setListAdapter(mAdapter);

		// A fragment that already loaded its list, and only had its view re-created, reuses the
		// list without fetching.
		if (mList == null) {
			startHttp();
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		startHttp();
	}
	
	private void startHttp() {
		AsyncTask<Void, Void, Result<ArrayList<Comment>>> task = new AsyncTask<Void, Void, Result<ArrayList<Comment>>>(){
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected Result<ArrayList<Comment>> doInBackground(Void... params) {
				return new HttpHelper(getActivity()).getCommentList(
						master);
			}
			protected void onPostExecute(Result<ArrayList<Comment>> result) {
				// Runs before the activity check, so the indicator closes even when the user has
				// left; success and fail close it again.
				closeLoading();
				// A fragment that the user has left has no list to fill.
				if (getActivity() == null)
					return;
				if (result.getCode() == 0)
					success(result);
				else
					fail(result);
			}
		};
		AppUtil.startTask(task);
	}
	
	private void success(Result<ArrayList<Comment>> result) {
		mList = result.getData();
		
		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();

		closeLoading();
	}

	private void fail(Result<ArrayList<Comment>> result) {
		// The error toast is shown and the list keeps its previous contents.
		Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_LONG).show();
		closeLoading();
	}
}
