package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ygdj.o2o.model.Order;
import ygdj.o2o.online.fragment.OrderDetailFragment;
import ygdj.o2o.online.fragment.OrderMasterFragment;
import ygdj.o2o.online.fragment.OrderNewFragment;
import ygdj.o2o.online.fragment.OrderStepFragment;

/**
 * Publishes a new order (with or without a category) or shows an existing one.
 */
public class OrderActivity extends BaseActivity {

	/**
	 * A positive cid opens the category form, anything else the step form.
	 */
	public static void invoke(Context ctx, long cid){
		Intent intent = new Intent();
		intent.setClass(ctx, OrderActivity.class);
		intent.putExtra("cid", cid);
		ctx.startActivity(intent);
	}

	/**
	 * A new or waiting order (status 100 or 110) opens its responding masters, any other its
	 * detail.
	 */
	public static void invoke(Context ctx, Order order, int from){
		Intent intent = new Intent();
		intent.setClass(ctx, OrderActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("from", from);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		Order order = (Order) getIntent().getSerializableExtra("order");
		Fragment fragment;
		if(order != null){
			if(order.getStatus() == Order.STATUS_NEW || order.getStatus() == Order.STATUS_WAITING){
				fragment = OrderMasterFragment.newInstance(order);
			}else{
				fragment = OrderDetailFragment.newInstance(order);
			}
		}else{
			long cid = getIntent().getLongExtra("cid", 0);
			if(cid > 0){
				fragment = OrderNewFragment.newInstance(cid);
			}else{
				fragment = OrderStepFragment.newInstance(cid);
			}
		}
		FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.main_fragment, false);
	}
}
