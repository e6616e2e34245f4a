/*
 * Lists the masters who answered one order and lets the client sort them, open one, view the order
 * or cancel it. The order comes in through newInstance's arguments and is read in onCreate, before
 * onCreateView builds a header from it with the order id, category, sort buttons and a cancel
 * button. Master lists come from HttpHelper.getOrderMasterList in AsyncTasks, started once when no
 * list is held yet, on pull-to-refresh, and every 10 s while the fragment is started. Each new
 * list is re-sorted by the checked button in place before the adapter is told to redraw.
 * Cancelling asks for confirmation, calls the server, then opens HomeActivity.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import larry.util.AppUtil;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.MasterActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.MasterAdapter;
import ygdj.o2o.online.net.HttpHelper;

/**
 * 师傅列表
 */
public class OrderMasterFragment extends SwipeListFragment {
	protected static final String TAG = OrderMasterFragment.class.getName();

	MasterAdapter mAdapter;
	ArrayList<Master> mList;
	Order mOrder;
	Client mClient;
	RadioGroup mSort;
	View mHeaderView;
	Timer timer;
	
	public OrderMasterFragment(){
	}
	/**
	 * 获取页面实例
	 */
	public static OrderMasterFragment newInstance(Order order) {
		OrderMasterFragment f = new OrderMasterFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order is read before super.onCreate, and onCreateView dereferences it, so the
		// fragment has to be built through newInstance.
		mOrder = (Order) getArguments().getSerializable("order");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		getActivity().setTitle(R.string.order_response);
		super.onResume();
	}
	
	@Override
	public void initMenu() {
		hideMenuBar();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mClient = App.getInstance().getClient();
		// mList stays set across a recreated view, so a fetch is made only while no list has
		// arrived yet.
		if (mList == null){
			startHttp(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// 每10秒轮询获取服务器师傅列表
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startHttp(false);
			}
		}, 5000, 10000);
	}

	@Override
	public void onStop() {
		super.onStop();
		timer.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mHeaderView = inflater.inflate(R.layout.list_header_order, null);
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderDetail();
			}
		});
		mSort = (RadioGroup) mHeaderView.findViewById(R.id.order_master_radio_group);
		TextView id = (TextView) mHeaderView.findViewById(R.id.list_header_order_id);
		TextView category = (TextView) mHeaderView.findViewById(R.id.list_header_order_category_value);
		// mOrder must already be set through newInstance's arguments, because the header reads it
		// here.
		id.setText(mOrder.getOrderId());
		category.setText(mOrder.getCategory().getTitle());
		// The default button is checked before the listener is attached, so no sort runs here
		// while mList may still be null.
		mSort.check(R.id.order_master_radio_default);
		mSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sort(checkedId);
			}
		});
                
        View cancelView = mHeaderView.findViewById(R.id.order_id_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
        // The cancel button is offered only while the order still has STATUS_NEW.
        if (mOrder.getStatus() == Order.STATUS_NEW){
        	cancelView.setVisibility(View.VISIBLE);
        } else {
        	cancelView.setVisibility(View.GONE);
        }
        
		mAdapter = new MasterAdapter(getActivity(), mList, false);
		
		// The header is added before the adapter is set, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);
		setListAdapter(mAdapter);

		// On first creation mList is null, so initView shows the empty state until the first fetch
		// returns.
		initView();
		
		return v;
	}

	/**
	 * 显示订单详情
	 */
	private void showOrderDetail(){
		FragmentHelper.replaceFragment(getFragmentManager(), OrderDetailFragment.newInstance(mOrder), R.id.main_fragment, true);
	}
	
	@Override
	public void onRefresh() {
		startHttp(true);
	}
	
	/**
	 * There is no in-flight check here, so every call starts a task; showLoading only decides
	 * whether the loading indicator opens and closes.
	 */
	private void startHttp(final boolean showLoading){
		AsyncTask<Void, Void, Result<ArrayList<Master>>> task = new AsyncTask<Void, Void, Result<ArrayList<Master>>>() {
			@Override
			protected void onPreExecute() {
				if (showLoading){
					showLoading();
				}
			}
			@Override
			protected Result<ArrayList<Master>> doInBackground(Void... params) {
				return new HttpHelper(getActivity()).getOrderMasterList(mOrder);
			}
			@Override
			protected void onPostExecute(Result<ArrayList<Master>> result) {
				if (showLoading){
					closeLoading();
				}
				// A fragment that the user has left has no list to fill.
				if (getActivity() == null) {
					return;
				}
				if (result.getCode() == 0){
					success(result);
				} else {
					fail(result);
				}
			}
		};
		AppUtil.startTask(task);
	}
	
    private void cancelOrder(){
        new AlertDialog.Builder(getActivity()).setTitle(R.string.alert)
                .setMessage(R.string.alert_delete)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                doCancelOrder();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }
    private void doCancelOrder(){
    	AsyncTask<Void, Void, Result<Void>> task =  new AsyncTask<Void, Void, Result<Void>>(){
    			@Override
    			protected void onPreExecute() {
    				showLoading();
    			}
    			@Override
    			protected Result<Void> doInBackground(
    					Void... params) {
    				// The server is given the current client's uid and this order's id.
    				return new HttpHelper(
    						getActivity()).cancelOrder(
    						App.getInstance().getClient()
    								.getUid(), mOrder.getOrderId());
    			}

    			@Override
    			protected void onPostExecute(Result<Void> result) {
    				closeLoading();
    				// The user is told of success and taken to HomeActivity with argument 2; on
    				// any nonzero code only an error toast appears and the page stays.
    				if (result.getCode() == 0) {
    					Toast.makeText(
    							App.getInstance(),
    							R.string.success_cancel_order,
    							Toast.LENGTH_LONG).show();
    					HomeActivity.invoke(getActivity(), 2);
    				} else {
    					Toast.makeText(
    							App.getInstance(),
    							R.string.error_net, Toast.LENGTH_LONG).show();
    				}
    			}
    	};
		AppUtil.startTask(task);
    }
    
	private void success(Result<ArrayList<Master>> result){
		mList = result.getData();
		initView();
	}
	
	private void initView(){
		// A null or empty list hides the sort buttons and shows the empty view; the adapter is
		// still given the list so old rows are dropped.
		if (mList == null || mList.isEmpty()){
			mSort.setVisibility(View.GONE);
			TextView empty = (TextView) mRootView.findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
			empty.setBackgroundResource(R.drawable.empty_order_master);

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}else {
			mSort.setVisibility(View.VISIBLE);
			// Each fresh list is re-sorted by the current choice, so a poll keeps the user's
			// chosen order.
			sort(mSort.getCheckedRadioButtonId());
			mRootView.findViewById(R.id.empty).setVisibility(View.GONE);
			
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void sort(int id){
		switch (id){
		case R.id.order_master_radio_default:
			Collections.sort(mList, new Comparator<Master>() {
				@Override
				public int compare(Master lhs, Master rhs) {
					// Ascending by count, found by subtracting the two counts.
					return lhs.getCount() - rhs.getCount();
				}
			});
			break;
		case R.id.order_master_radio_price:
			Collections.sort(mList, new Comparator<Master>() {
				@Override
				public int compare(Master lhs, Master rhs) {
					return Float.compare(lhs.getPrice(), rhs.getPrice());
				}
			});
			break;
		case R.id.order_master_radio_score:
			Collections.sort(mList, new Comparator<Master>() {
				@Override
				public int compare(Master lhs, Master rhs) {
					// Descending by score: scores 3 and 5 give 5 − 3 = 2, which is positive, so
					// the master with 3 sorts after the one with 5.
					return rhs.getScore() - lhs.getScore();
				}
			});
			break;
		case R.id.order_master_radio_distance:
			Collections.sort(mList, new Comparator<Master>() {
				@Override
				public int compare(Master lhs, Master rhs) {
					// Price and distance both sort ascending through Float.compare.
					return Float.compare(lhs.getDistance(), rhs.getDistance());
				}
			});
			break;
		}
		// An id that matches no case leaves the order as it is, but the list is still redrawn.
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * A failed fetch leaves the current list and view as they are and shows no message.
	 */
	private void fail(Result<ArrayList<Master>> result){
		
	}

	/*
	 * 单击查看师傅详情
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position counts header rows, so they are subtracted: with one header, a tap on
		// position 3 opens mList index 2.
		showMasterDetail(position-getListView().getHeaderViewsCount());
		super.onListItemClick(l, v, position, id);
	}
	
	private void showMasterDetail(int index){
		MasterActivity.invoke(getActivity(), mOrder, mList.get(index), 0, -1);
	}
}
