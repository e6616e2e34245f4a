/*
 * Main screen of the app. It has a left sliding account menu and bottom tabs that swap home, order
 * list and map fragments into main_fragment. Actions that need a bound client open a bind dialog
 * first, and on success replay the requested action by its from code. While the activity exists it
 * receives new chat message broadcasts and keeps the location client running. A "tab" extra of 2
 * opens the order list, both at creation and through onNewIntent.
 */
package ygdj.o2o.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import larry.widget.slidingmenu.SlidingMenu;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Login;
import ygdj.o2o.online.fragment.AccountBindFragment;
import ygdj.o2o.online.fragment.AccountDetailFragment;
import ygdj.o2o.online.fragment.HomeFragment;
import ygdj.o2o.online.fragment.MasterMapFragment;
import ygdj.o2o.online.fragment.OrderListFragment;
import ygdj.o2o.online.fragment.QuitDialogFragment;
import ygdj.o2o.online.net.HttpHelper;

public class HomeActivity extends BaseActivity {
	public static final String TAG = HomeActivity.class.getName();
	
	SlidingMenu mSlidingMenu;	
	
	Login mLogin;
	private AccountDetailFragment accountDetailFragment;
	
	HomeFragment homeFragment;
	OrderListFragment orderListFragment;
	MasterMapFragment masterMapFragment;
	
	/**
	 * Only the value 2, the order list, is acted on; any other value leaves the home tab selected.
	 */
	int tabIndex = 0;
	public static void invoke(Context ctx, int tabIndex){
		Intent intent = new Intent();
		intent.setClass(ctx, HomeActivity.class);
		intent.putExtra("tab", tabIndex);
		// SINGLE_TOP sends the intent to onNewIntent when this activity is already on top, so no
		// second instance is created.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Unlike onCreate, a tab other than 2 leaves the current tab as it is.
		tabIndex = intent.getIntExtra("tab", 0);
		if(tabIndex == 2){ // 订单
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.home_bottom);
			
			showOrderList(null);
			radioGroup.check(R.id.home_bottom_2);
		}
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "" + savedInstanceState);
		
		setContentView(R.layout.activity_home);
		tabIndex = getIntent().getIntExtra("tab", 0);
		initView();
		
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// In an ordered broadcast, lower-priority receivers run later and are skipped, because
		// onReceive aborts the broadcast.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		
    	// Started here and stopped in onDestroy, so location updates last as long as this
    	// activity.
    	App.getInstance().getLocationClient().start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void initView(){
		// Found only when the activity is recreated, e.g. after a rotation: the fragments and the
		// checked tab were restored with it and are kept rather than added again.
		accountDetailFragment = (AccountDetailFragment) getSupportFragmentManager().findFragmentById(R.id.left_fragment);
		boolean restored = accountDetailFragment != null;
		if(!restored){
			accountDetailFragment = AccountDetailFragment.newInstance();
		}
		
		mLogin = App.getInstance().getLogin();
		
    	mSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_pane_layout);		
		mSlidingMenu.setMode(0);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setContent(R.layout.sliding_center);
		
		if(!restored){
			homeFragment = HomeFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, homeFragment).commit();
		}else if(getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof HomeFragment){
			homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		}
			
		mSlidingMenu.setMenu(R.layout.sliding_left);
		
		if(!restored){
			getSupportFragmentManager().beginTransaction().add(R.id.left_fragment, accountDetailFragment).commit();
		}
		// Swipe is enabled only while the menu is open, so a swipe can close the menu, but only
		// showAccount's toggle opens it.
		mSlidingMenu.setSlidingEnabled(false);
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){
			@Override
			public void onOpened() {
				mSlidingMenu.setSlidingEnabled(true);
			}					
		});
		
		mSlidingMenu.setOnClosedListener( new SlidingMenu.OnClosedListener(){
			@Override
			public void onClosed() {
				mSlidingMenu.setSlidingEnabled(false);
			}
		});
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.home_bottom);		
		
		// On a restore the restored fragment stays, and the home button is checked.
		if(tabIndex == 2 && !restored){		// 订单
			showOrderList(null);			
			radioGroup.check(R.id.home_bottom_2);
		}else{
			radioGroup.check(R.id.home_bottom_0);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().getLocationClient().stop();
        //注销广播
        try {
			if (msgReceiver != null) {
	        	unregisterReceiver(msgReceiver);
			}
        } catch (Exception e) {
        }		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 201 reloads the order list without calling super, so fragments do not get
		// that result. Any other result goes to super, after the order list is reloaded when the
		// request code was 10.
		switch (resultCode) {
		case 201:
			showOrderList(null);
			break;
		default:
			if(requestCode == 10){
				showOrderList(null);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	public void onBackPressed() {
		back(null);
	};
	
	/**
	 * Overrides the base version: with an empty back stack it asks for confirmation through the
	 * quit dialog instead of finishing.
	 */
	public void back(View view){
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count > 0){
			fm.popBackStack(fm.getBackStackEntryAt(count-1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else{
			quit();
		}
	}
	
	public void showHome(View view){
		// A new HomeFragment each time; keeping the reference means unread label updates reach the
		// one currently shown.
		homeFragment = HomeFragment.newInstance();
		FragmentHelper.replaceFragment(getSupportFragmentManager(), homeFragment, R.id.main_fragment, false);
	}
	
	public void showAccount(View view){
		mSlidingMenu.toggle(true);
	}
	
	public void showOrderList(View view){
		if(App.getInstance().getClient().getUid() == 0){
			showBind(App.LOGIN_HOME, null);
		}else{
			// The order list fragment is reused; on later visits startHttp(true) reloads its data
			// before it is swapped back in.
			if(orderListFragment == null){
				orderListFragment = OrderListFragment.newInstance();
			}else{
				orderListFragment.startHttp(true);
			}			
			FragmentHelper.replaceFragment(getSupportFragmentManager(), orderListFragment, R.id.main_fragment, false);
		}
	}
	
	public void showMap(View view){
		masterMapFragment = MasterMapFragment.newInstance(1);
		FragmentHelper.replaceFragment(getSupportFragmentManager(), masterMapFragment, R.id.main_fragment, false);
	}
	
	public void showPublish(View view){
		showPublishWithCategory(0);
	}
	
	public void showPublishWithCategory(long cid){
		if(App.getInstance().getClient().getUid() == 0){
			// The cid travels in a Bundle into the bind callback. Other callers pass null, which
			// is read only in the LOGIN_PUBLISH case.
			Bundle bundle = new Bundle();
			bundle.putLong("cid", cid);
			showBind(App.LOGIN_PUBLISH, bundle);
		}else{
			OrderActivity.invoke(this, cid);
			overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		}
	}
	
	public void showChat(View view){
		if(App.getInstance().getClient().getUid() == 0){
			showBind(App.LOGIN_CHAT, null);
		}else{
			ChatActivity.invoke(this);
			overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
		}
	}
	
	
	/**
	 * onBind stores the client, refreshes the account menu, and then replays the action named by
	 * from. A from value without a case only stores the client.
	 */
	public void showBind(final int from, final Bundle bundle){
		FragmentHelper.showDialog(getSupportFragmentManager(), 
				AccountBindFragment.newInstance(new AccountBindFragment.OnBindListener(){
					@Override
					public void onBind(Client client) {
						App.getInstance().setClient(client);
						accountDetailFragment.update();
						switch (from) {
						case App.LOGIN_CHAT:
							showChat(null);
							break;
						case App.LOGIN_MAP:
							showMap(null);
							break;
						case App.LOGIN_PUBLISH:
							showPublishWithCategory(bundle.getLong("cid"));
							break;
						case App.LOGIN_HOME:
							showOrderList(null);
							break;
						}
					}				
				}));
	}
	
	void quit(){
		FragmentHelper.showDialog(getSupportFragmentManager(), 
				QuitDialogFragment.newInstance(new QuitDialogFragment.OnConfirmListener(){
					@Override
					public void onQuit() {
						finish();
					}				
				}));
	}
	
	/**
	 * With download false the URL goes straight to WebActivity. Otherwise the page is fetched on a
	 * background thread, and its HTML or a network error toast follows on the UI thread.
	 */
	public void showWebHtml(final boolean download, final String url, final String title, final long cid){
		if(!download){
			WebActivity.invoke(this, url, title, cid);
		}else{
			showLoading();
			new Thread(){
				@Override
				public void run() {
					final String html = new HttpHelper(HomeActivity.this).downloadHtml(url);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							if(html == null){
								Toast.makeText(HomeActivity.this, R.string.error_net, Toast.LENGTH_LONG).show();
							}else{
								WebActivity.invoke(HomeActivity.this, html, title, cid);
								overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
							}												
						}
					});
				}
			}.start();
		}
	}
	private NewMessageBroadcastReceiver msgReceiver;
	
	/**
	 * 刷新未读消息数
	 */
	private void updateUnreadLabel() {
		if(homeFragment != null){
			homeFragment.updateUnreadLabel();
		}
	}
	
	
	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			// The broadcast carries only the message id; the message itself is read from the chat
			// manager.
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			
			// 单聊消息
			String username = message.getFrom();
			
			// An unknown sender is added to the in-memory contact list and saved through UserDao,
			// with the username also used as the nick.
			if(!App.getInstance().getContactList().containsKey(message.getFrom())){
				User user = new User();
				user.setUsername(username);
				user.setNick(username);
				user.setHeader("qqq");
				App.getInstance().getContactList().put(username, user);
				UserDao dao = new UserDao(context);
				dao.saveContact(user);
			}
			
			// 通知接收到消息
			updateUnreadLabel();
			// Stops the broadcast from reaching lower-priority receivers, once the unread label
			// has been refreshed.
			abortBroadcast();
		}
	}
}
