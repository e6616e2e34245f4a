/*
 * Shows the signed-in client's order list and keeps it current. onActivityCreated binds the
 * adapter and makes the first visible load, and onStart schedules a Timer that reloads silently
 * every 5 seconds until onStop cancels it. Each load runs HttpHelper.getOrderList in an AsyncTask,
 * whose onPostExecute either fills the adapter or swaps in the empty view, or shows a
 * network-error toast. The isLoading flag is shared between these tasks and startHttp, so a
 * visible load is dropped while another request is still running.
 */
package ygdj.o2o.online.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import larry.util.AppUtil;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.OrderActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.OrderListAdapter;
import ygdj.o2o.online.net.HttpHelper;

/**
 * 客户端订单
 */
public class OrderListFragment extends SwipeListFragment {
	protected static final String TAG = OrderListFragment.class.getName();

	OrderListAdapter mAdapter;
	List<Order> mList;
	Timer timer;
	/**
	 * Set true in a task's onPreExecute and false in its onPostExecute; startHttp reads it to
	 * decide whether a visible load may start.
	 */
	boolean isLoading;

	
	public OrderListFragment(){
	}

	/**
	 * 返回页面实例
	 */
	public static OrderListFragment newInstance() {
		OrderListFragment f = new OrderListFragment();
		return f;
	}

	@Override
	public void onResume() {
		getActivity().setTitle(R.string.me_order);
		super.onResume();
	}

	@Override
	void initActionbar() {
		actionbarContent.removeAllViews();
		View.inflate(getActivity(), R.layout.actionbar_order, actionbarContent);
		ImageView left = (ImageView) actionbarContent.findViewById(R.id.actionbar_icon_left);
		Client mClient = App.getInstance().getClient();
		// The avatar is fetched only for a client with a nonzero uid and a non-empty photo; the
		// "round" flag is passed to the downloader in the args bundle.
		if (mClient.getUid() != 0) {
			Bundle args = new Bundle();
			args.putBoolean("round", true);
			if (!TextUtils.isEmpty(mClient.getPhoto())) {
				imageDownloader.download(mClient.getPhoto(), left, args);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new OrderListAdapter(this, mList);
		setListAdapter(mAdapter);
		// The first load is a visible one, so the adapter animates the rows that arrive.
		startHttp(true);
		timer = new Timer();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 5秒轮询获取服务器订单列表
		// The Timer that onActivityCreated made has a thread of its own, so it is cancelled first.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The first silent poll runs after 5 s and then every 5 s, each passing showLoading false.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startHttp(false);
			}
		}, 5000, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled Timer cannot be scheduled again, which is why onStart always builds a new
		// one.
		timer.cancel();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		showLoading();
		startHttp(true);
	}

	/**
	 * 获取服务端订单列表
	 */
	public void startHttp(final boolean showLoading) {
		// Only a visible load during a running request is skipped: isLoading true with showLoading
		// true gives false || false, while a poll (showLoading false) always starts another task.
		if (!isLoading || !showLoading) {
			AsyncTask<Void, Void, Result<List<Order>>> task = new AsyncTask<Void, Void, Result<List<Order>>>() {
				@Override
				protected void onPreExecute() {
					isLoading = true;
				}

				@Override
				protected Result<List<Order>> doInBackground(Void... params) {
					return new HttpHelper(getActivity()).getOrderList(App.getInstance().getClient());
				}

				@Override
				protected void onPostExecute(Result<List<Order>> result) {
					isLoading = false;
					closeLoading();
					// A fragment that the user has left has no list to fill.
					if (getActivity() == null) return;
					if (result.getCode() == 0) {
						// Rows animate only for visible loads, so the 5-second polls redraw the
						// list without animation.
						mAdapter.setAnimate(showLoading);
						success(result);
					}
					else
						fail(result);
				}
			};
			AppUtil.startTask(task);
		}
	}

	private void success(Result<List<Order>> result) {
		this.mList = result.getData();
		// An empty result hides the list and shows the empty view, but the adapter still gets the
		// new list, so no stale rows remain.
		if (mList.isEmpty()) {
			TextView empty = (TextView) mRootView.findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
			empty.setBackgroundResource(R.drawable.empty_order);
			this.getListView().setVisibility(View.GONE);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		} else {
			this.getListView().setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.empty).setVisibility(View.GONE);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void fail(Result<List<Order>> result) {
		Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_LONG)
				.show();
	}

	/*
	 * 单击订单列表，查看订单详情
	 */
	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// Taps are ignored while the host BaseActivity reports it is loading.
		if (!((BaseActivity)getActivity()).isLoading()){
			Order order = (Order) this.getListView().getItemAtPosition(position);
			OrderActivity.invoke(getActivity(), order, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// && binds tighter than ||, so resultCode 200 reloads for any requestCode, while 203
		// reloads only with requestCode 103.
		if (resultCode == 200
				|| resultCode == 203
				&& requestCode == 103) {
			startHttp(true);
		}
	}
}
