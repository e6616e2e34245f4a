/*
 * Opens the master list for a category id and type, passing both to MasterListFragment with a
 * fixed middle argument of 2.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ygdj.o2o.online.fragment.MasterListFragment;

/**
 * The masters of a category, page by page.
 */
public class MasterListActivity extends BaseActivity {

	public static void invoke(Context ctx, String cid, int type){
		Intent intent = new Intent();
		intent.setClass(ctx, MasterListActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		// type defaults to 0 when absent. A fragment already restored into the container is kept
		// instead of adding a new one.
		FragmentHelper.addFragment(getSupportFragmentManager(),
				MasterListFragment.newInstance(getIntent().getStringExtra("cid"), 2, getIntent().getIntExtra("type", 0)),
				R.id.main_fragment, false);
	}
}
