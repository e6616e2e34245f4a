/*
 * Starts a master's detail screen and passes the intent extras to MasterDetailFragment. The master
 * is read back with getSerializableExtra and cast.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.Order;
import ygdj.o2o.online.fragment.MasterDetailFragment;

/**
 * One master's details. With an order, the master can be confirmed for it (from 0).
 */
public class MasterActivity extends BaseActivity {

	public static void invoke(Context ctx, Order order, Master master, int from, int category){
		Intent intent = new Intent();
		intent.setClass(ctx, MasterActivity.class);
		// Only the order's id travels. A null order gives a null id string.
		intent.putExtra("orderId", order == null ? null : order.getOrderId());
		intent.putExtra("master", master);
		intent.putExtra("from", from);
		intent.putExtra("category", category);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		Intent intent = getIntent();
		// Missing extras default to from 0 and category -1. addFragment skips the add when the
		// container already holds a restored fragment after re-creation.
		FragmentHelper.addFragment(getSupportFragmentManager(),
				MasterDetailFragment.newInstance((Master) intent.getSerializableExtra("master"),
						intent.getStringExtra("orderId"), intent.getIntExtra("from", 0), intent.getIntExtra("category", -1)),
				R.id.main_fragment, false);
	}
}
