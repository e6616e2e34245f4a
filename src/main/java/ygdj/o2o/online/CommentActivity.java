/*
 * Hosts one of two comment screens, chosen by the "from" extra that each invoke overload sets. A
 * value of 0 shows the comment list for one Master. A value of 1 shows the form for adding
 * comments on the WorkingMasters of an order, together with its orderId.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import larry.util.FileUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.WorkingMaster;
import ygdj.o2o.online.fragment.CommentAddFragment;
import ygdj.o2o.online.fragment.CommentListFragment;

public class CommentActivity extends BaseActivity {
	Master mMaster;
	/**
	 * Shadows the base class field of the same name, so getImageDownloader still returns the
	 * instance made in BaseActivity.onCreate, not this one.
	 */
	ImageDownloader mImageDownloader;
	ArrayList<WorkingMaster> masterList;
	
	public static void invoke(Context ctx, Master master){
		Intent intent = new Intent();
		intent.setClass(ctx, CommentActivity.class);
		intent.putExtra("master", master);
		intent.putExtra("from", 0);
		ctx.startActivity(intent);
	}
	
	public static void invoke(Context ctx, ArrayList<WorkingMaster> list, String orderId){
		Intent intent = new Intent();
		intent.setClass(ctx, CommentActivity.class);
		intent.putExtra("masterList", list);
		intent.putExtra("orderId", orderId);
		intent.putExtra("from", 1);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order);
		
		int from = getIntent().getIntExtra("from", 0);
		mImageDownloader = new ImageDownloader(this, FileUtil.instance().getCacheImageDir());
		// A from value other than 0 or 1 adds no fragment, and the screen stays empty.
		switch(from){
		case 0:
			mMaster = (Master) getIntent().getSerializableExtra("master");
			FragmentHelper.addFragment(getSupportFragmentManager(), CommentListFragment.newInstance(mMaster), R.id.main_fragment, false);
			break;
		case 1:
			// Unchecked cast; it relies on invoke having put an ArrayList of WorkingMaster under
			// "masterList".
			masterList = (ArrayList<WorkingMaster>) getIntent().getSerializableExtra("masterList");
			String orderId = getIntent().getStringExtra("orderId");
			FragmentHelper.addFragment(getSupportFragmentManager(), CommentAddFragment.newInstance(masterList, orderId), R.id.main_fragment, false);
			break;
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
}
