/*
 * Shows a user's orders in a ListView, and each row's button starts the action that order's status
 * allows: paying, commenting or cancelling. getView reuses rows through a ViewHolder tag, sizes
 * the status image to the screen width, fills in the id, date, category, total cost and three
 * status lines, and wires the button by status. Paying first asks for a method in a dialog and
 * then hands off to payAli, payUp or payWX. payUp fetches a trade number over HTTP on a worker
 * thread and returns to the UI thread before launching the payment screen through UPPayAssistEx.
 * Cancelling runs an HTTP request in an AsyncTask behind a progress dialog.
 */
package ygdj.o2o.online.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import larry.util.AppUtil;
import larry.util.DateUtil;
import larry.util.Log;

import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.CommentActivity;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.alipay.PayUtil;
import ygdj.o2o.online.fragment.BaseFragment;
import ygdj.o2o.online.fragment.OrderListFragment;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.wxapi.WXPay;

public class OrderListAdapter extends BaseAdapter {

	private static final String TAG = OrderListAdapter.class.getName();

	List<Order> mData;
	LayoutInflater mLayoutInflater;
	BaseFragment fragment;
	/**
	 * Starts true; while true, rows that scroll in at or past the last visible position slide in.
	 */
	boolean animate;

	public OrderListAdapter(BaseFragment fragment, List<Order> data) {
		this.mData = data;
		mLayoutInflater = LayoutInflater.from(fragment.getActivity());
		this.fragment = fragment;
		animate = true;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The status image spans the screen width minus padding_xl on both sides, with height
			// set by a 536:100 width-to-height ratio. For example, a 1080 px screen with 32 px
			// padding gives 1016 by 189. These params are built only for newly inflated rows and
			// place the image below the category text.
			int width = fragment.getResources().getDisplayMetrics().widthPixels;
			int iconWidth = width - fragment.getResources().getDimensionPixelOffset(R.dimen.padding_xl) * 2;
			int iconHeight = (int) (iconWidth * 100F / 536F);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					iconWidth, iconHeight);
			rlp.addRule(RelativeLayout.BELOW, R.id.order_category);

			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_order,
					null);
			holder.id = (TextView) convertView.findViewById(R.id.order_id);
			holder.time = (TextView) convertView.findViewById(R.id.order_time);
			holder.category = (TextView) convertView
					.findViewById(R.id.order_category);
			holder.cost = (TextView) convertView.findViewById(R.id.order_cost);
			holder.op = (Button) convertView.findViewById(R.id.order_button);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.order_icon_status);
			holder.icon.setLayoutParams(rlp);
			holder.status1 = (TextView) convertView
					.findViewById(R.id.order_status_01);
			holder.status2 = (TextView) convertView
					.findViewById(R.id.order_status_02);
			holder.status3 = (TextView) convertView
					.findViewById(R.id.order_status_03);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (animate && position >= ((ListView) parent).getLastVisiblePosition()) {
			animateView(convertView);
		}

		final  Order order = (Order) getItem(position);
		if (order != null) {
			
			holder.id.setText(fragment.getString(R.string.order_id,
					order.getOrderId()));
			holder.time.setText(DateUtil.parserTimeYMD(order.getCreateTime()));
			holder.category.setText(fragment.getString(R.string.order_category_s,
					order.getCategoryStr()));
			// The displayed cost is cost plus preCost, hidden when the sum is 0; for example, 150
			// plus 50 shows 200 through order_cost.
			holder.cost.setVisibility(order.getCost()+order.getPreCost() == 0 ? View.GONE
					: View.VISIBLE);
			holder.cost.setText(fragment.getString(R.string.order_cost, order.getCost()+order.getPreCost()));
			
			// getClientStatusOp supplies the button label, and a null label hides the button.
			final String op = order.getClientStatusOp(fragment.getActivity());
			holder.op.setVisibility(op == null ? View.GONE : View.VISIBLE);
			holder.op.setText(op);
			
			// Listeners are set only for these statuses; a reused row's old one is cleared first.
			// Both 200 and 400 open the payment chooser, passing type 1 and 0 respectively.
			holder.op.setOnClickListener(null);
			// STATUS_PAY and STATUS_PAY_FINISH share the comment action, which opens
			// CommentActivity with the order's master list and id. STATUS_CANCEL asks the server
			// to cancel the order.
			switch(order.getStatus()){
			case Order.STATUS_CONFIRM:
				//待付尾款
				holder.op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pay(order,1);
					}
				});
				break;
			case Order.STATUS_PAY:
			case Order.STATUS_PAY_FINISH: //评价
				holder.op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentActivity.invoke(fragment.getActivity(),
								order.getMasterList(), order.getOrderId());
					}
				});
				break;
			case Order.STATUS_CANCEL: //取消订单
				holder.op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(order);
					}
				});
				break;
			case Order.STATUS_FINISH:
				//待支付
				holder.op.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pay(order,0);
					}
				});
				break;
			}
			
			// The background image and three status strings are set for every order, so a reused
			// row never keeps another order's status.
			holder.icon.setBackgroundResource(order.getStatusBackground());
			holder.status1.setText(order.getStatusString0());
			holder.status2.setText(order.getStatusString1());
			holder.status3.setText(order.getStatusString2());
		}
		return convertView;
	}
	
	
	/**
	 * Shows a progress dialog, then asks the server on a background thread to cancel the order for
	 * the current client's uid. The dialog is dismissed when the result arrives on the UI thread.
	 */
	private void cancelOrder(final Order order){
		
		final ProgressDialog dialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.alert), fragment.getString(R.string.loading_delete));
		AsyncTask<Void, Void, Result<Void>> task = new AsyncTask<Void, Void, Result<Void>>(){

			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Result<Void> doInBackground(Void... params) {
				return new HttpHelper(fragment.getActivity()).cancelOrder(App.getInstance().getClient().getUid(),order.getOrderId());
			}
			@Override
			protected void onPostExecute(Result<Void> result) {
				dialog.dismiss();
				// Code 0 counts as success and opens HomeActivity with argument 2; any other code
				// shows the network error toast.
				if(result.getCode()==0){
					HomeActivity.invoke(fragment.getActivity(),2);
				}else{
					Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}
		};
		AppUtil.startTask(task);
	}
	

	/**
	 * type is passed on unchanged. The dialog items come from R.array.pay, so their order must
	 * match case 0 (payAli), 1 (payUp) and 2 (payWX); any other index only closes the dialog.
	 */
	void pay(final Order order,final int type) {
		new AlertDialog.Builder(fragment.getActivity())
				.setItems(R.array.pay, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							payAli(order, type);
							break;
						case 1:
							payUp(order, type);
							break;
						case 2:
							payWX(order, type);
							break;
						}
						dialog.dismiss();
					}
				}).setTitle(R.string.pay_choose).show();
	}
	
	void payAli(final Order order, final int type){
		// The Handler is bound to the calling thread, which is the UI thread here since pay runs
		// from a click. Any message it receives reloads the list through
		// OrderListFragment.startHttp(true) when the fragment is of that type.
		new PayUtil(fragment.getActivity(), order,type, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(fragment instanceof OrderListFragment && fragment != null){
					((OrderListFragment)fragment).startHttp(true);
				}
			}
		}).pay();
	}

	
	void payWX(final Order order, final int type){
		new WXPay(fragment.getActivity() ,order).pay();
	}
	
	/**
	 * The network request and the read block, so they run on a separate thread. The progress
	 * dialog shown here is dismissed from the UI thread once a trade number or a failure is known.
	 */
	void payUp(final Order order, final int type){
		
		final ProgressDialog dialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.loading), fragment.getString(R.string.loading_pay));

		new Thread() {
			public void run() {
				String tn = null;
				InputStream is = null;
				try {
					// The base address can be overridden through the ygdj.pay system property, and
					// the order id goes in the ono query parameter. The connection waits up to
					// 120000 ms (two minutes) to connect.
					String url = System.getProperty("ygdj.pay", "https://api.shop.example") + "/unionprepay.pay?ono="
							+ order.getOrderId();
					URL myURL = new URL(url);
					URLConnection ucon = myURL.openConnection();
					ucon.setConnectTimeout(120000);
					is = ucon.getInputStream();
					// The response is read one byte at a time into memory and turned into a string
					// with the platform default charset.
					int i = -1;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((i = is.read()) != -1) {
						baos.write(i);
					}

					tn = baos.toString();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closed on a failed read too.
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
				
				// If the fragment is no longer attached, getActivity returns null and nothing is
				// posted to the UI thread.
				final Activity activity = fragment.getActivity();
				// An empty body or any exception leaves tn null or empty, which ends in the
				// network error toast.
				if (TextUtils.isEmpty(tn)) {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					// The body is trimmed before it is compared. "-14001" shows the error_orderId
					// toast and "-14002" the error_order_status toast. Any other text is passed as
					// the trade number to UPPayAssistEx.startPayByJAR along with the fixed string
					// "00".
					final String tradeNumber = tn.trim();
					if (activity != null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								//检查错误
								if("-14001".equals(tradeNumber)){
									Toast.makeText(App.getInstance(), R.string.error_orderId, Toast.LENGTH_LONG).show();
								}else if("-14002".equals(tradeNumber)){
									Toast.makeText(App.getInstance(), R.string.error_order_status, Toast.LENGTH_LONG).show();
								}else{
									Log.d(TAG,tradeNumber+"==00");
									UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tradeNumber, "00");
								}
							}
						});
					}
				}
			}
		}.start();
		
	}
	
	
	
	/**
	 * Same 500 ms entrance as the master list: rotationX goes from 30 to 0 and translationY from
	 * 150 to 0, pivoting on the bottom centre.
	 */
	void animateView(View convertView) {

		AnimatorSet set = new AnimatorSet();
		convertView.setPivotY(convertView.getHeight());
		convertView.setPivotX(convertView.getWidth() / 2);

		set.playTogether(
				ObjectAnimator.ofFloat(convertView, "rotationX", 30, 0),
				ObjectAnimator.ofFloat(convertView, "translationY", 150, 0));
		set.setDuration(500).start();
	}

	/**
	 * Holds a row's child views so lookups happen only when the row is first inflated.
	 */
	class ViewHolder {
		TextView id;
		TextView time;
		TextView category;
		TextView cost;
		Button op;
		ImageView icon;
		TextView status1;
		TextView status2;
		TextView status3;
	}

	/**
	 * Swaps the list reference without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<Order> list) {
		this.mData = list;
	}
}
