/*
 * Shows the category list for the cid and title passed to invoke. From this list the user can
 * publish an order in that category or open a web page. Publishing needs a bound client; without
 * one, the bind dialog opens and the publish is repeated once binding succeeds.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import ygdj.o2o.model.Client;
import ygdj.o2o.online.fragment.AccountBindFragment;
import ygdj.o2o.online.fragment.CategoryListFragment;
import ygdj.o2o.online.net.HttpHelper;

public class CategoryListActivity extends BaseActivity {
	private static final String TAG = CategoryListActivity.class.getName();
	
	public static void invoke(Context ctx, int cid, String title){
		Intent intent = new Intent();
		intent.setClass(ctx, CategoryListActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order);
		
		// A missing cid extra gives 0.
		int cid = getIntent().getIntExtra("cid", 0);
		setTitle(getIntent().getStringExtra("title"));
		
		FragmentHelper.addFragment(getSupportFragmentManager(), CategoryListFragment.newInstance(cid), R.id.main_fragment, false);
	}
	
	public void showPublishWithCategory(long cid){
		// A uid of 0 means no client is bound yet.
		if(App.getInstance().getClient().getUid() == 0){
			showBind(App.LOGIN_PUBLISH, cid);
		}else{
			OrderActivity.invoke(this, cid);
			overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		}
	}
	
	public void showWebHtml(final boolean download, final String url, final String title, final long cid){
		if(!download){
			WebActivity.invoke(this, url, title, cid);
		}else{
			// Loading shows while a background thread downloads the page. Back on the UI thread,
			// the HTML string, not the URL, is passed to WebActivity, and a null result shows a
			// network error toast.
			showLoading();
			
			new Thread(){
				@Override
				public void run() {
					final String html = new HttpHelper(CategoryListActivity.this).downloadHtml(url);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							if(html == null){
								Toast.makeText(CategoryListActivity.this, R.string.error_net, Toast.LENGTH_LONG).show();
							}else{
								WebActivity.invoke(CategoryListActivity.this, html, title, cid);
								overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
							}												
						}
					});
				}
			}.start();
		}
	}
	
	public void showBind(final int from, final long cid){
		FragmentHelper.showDialog(getSupportFragmentManager(), 
				AccountBindFragment.newInstance(new AccountBindFragment.OnBindListener(){
					@Override
					public void onBind(Client client) {
						App.getInstance().setClient(client);
						// Only LOGIN_PUBLISH leads to a follow-up action; any other from value
						// only stores the client.
						switch (from) {
						case App.LOGIN_PUBLISH:
							showPublishWithCategory(cid);
							break;
						}
					}				
				}));
	}
}
