package ygdj.o2o.online;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import larry.widget.SplashView;

import ygdj.o2o.model.Home;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.adapter.GuidePagerAdapter;
import ygdj.o2o.online.fragment.AgreementFragment;
import ygdj.o2o.online.net.HttpHelper;

/**
 * The launcher. The splash plays while the home data loads; the guide pages follow. A failed load
 * shows the network error and closes.
 */
public class SplashActivity extends FragmentActivity {
	SplashView mSplashView;
	ViewPager mGuidePager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		mSplashView = (SplashView) findViewById(R.id.splash_view);
		mGuidePager = (ViewPager) findViewById(R.id.splash_pager);
		// An ImageButton ignores android:enabled, so each guide page's start button is disabled
		// here as the page is added; ticking the agreement box enables it.
		mGuidePager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				View start = child.findViewById(R.id.guide_start);
				start.setEnabled(false);
				start.setClickable(false);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});

		new Thread(){
			@Override
			public void run() {
				final Result<Home> result = new HttpHelper(SplashActivity.this).getHome();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.getCode() == 0){
							App.getInstance().setHome(result.getData());
							showGuide();
						}else{
							Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
			}
		}.start();
	}

	private void showGuide(){
		mGuidePager.setAdapter(new GuidePagerAdapter(this));
		mGuidePager.setVisibility(View.VISIBLE);
		mSplashView.setVisibility(View.GONE);
	}

	/**
	 * The guide's start button, enabled only while the agreement is ticked.
	 */
	public void start(View v){
		HomeActivity.invoke(this, 0);
		finish();
	}

	/**
	 * The guide's agreement line.
	 */
	public void showAgreement(View v){
		FragmentHelper.showDialog(getSupportFragmentManager(), AgreementFragment.newInstance());
	}
}
