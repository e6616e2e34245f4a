package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ygdj.o2o.online.fragment.WebFragment;

/**
 * Shows a page or an HTML string. Back steps through the page history before leaving.
 */
public class WebActivity extends BaseActivity {
	WebFragment mWebFragment;

	/**
	 * data is a web address or HTML. A positive cid adds the order button for that category.
	 */
	public static void invoke(Context ctx, String data, String title, long cid){
		Intent intent = new Intent();
		intent.setClass(ctx, WebActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("title", title);
		intent.putExtra("cid", cid);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		String title = getIntent().getStringExtra("title");
		setTitle(title);
		mWebFragment = WebFragment.newInstance(getIntent().getStringExtra("data"), title, getIntent().getLongExtra("cid", 0));
		FragmentHelper.addFragment(getSupportFragmentManager(), mWebFragment, R.id.main_fragment, false);
		if(savedInstanceState != null){
			mWebFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		}
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	@Override
	public void back(View view){
		if(!mWebFragment.webBack()){
			super.back(view);
		}
	}
}
