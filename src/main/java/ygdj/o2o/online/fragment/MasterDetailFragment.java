/*
 * Shows the profile of a service provider as either a worker or a shop, and lets the user call,
 * chat, order or confirm it. newInstance packs the master, order id, origin code and category into
 * the arguments. onCreate reads them back and derives masterType, which picks the layout and the
 * sections that onCreateView fills from that master. startHttp then fetches a fresh copy by work
 * id; on success it replaces mMaster and only the header is redrawn. Actions that need an account
 * check the client uid and, when it is 0, open a bind dialog that reruns the action by its code
 * once bound.
 */
package ygdj.o2o.online.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import larry.util.AppUtil;
import larry.util.DateUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Cert;
import ygdj.o2o.model.Client;
import ygdj.o2o.model.Comment;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.ShopItem;
import ygdj.o2o.model.Skill;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.CommentActivity;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.WebActivity;
import ygdj.o2o.online.net.HttpHelper;

public class MasterDetailFragment extends BaseFragment {
	protected static final String TAG = MasterDetailFragment.class.getName();
	/**
	 * Starts as the argument copy and is replaced by the server copy in success. Later actions use
	 * whichever copy is current, but the sections built in onCreateView are not rebuilt.
	 */
	Master mMaster;
	/**
	 * Sent with confirmOrder when the origin code is 0.
	 */
	String orderId;
	/**
	 * 0 for a worker, 1 for a shop. It is set in onCreate, before onCreateView reads it to choose
	 * the layout.
	 */
	int masterType;
	/**
	 * Origin code: 1 hides the special menu button, 0 confirms the existing order, 2 and 3 place a
	 * new order, and other values do nothing on tap.
	 */
	int from;
	ImageDownloader mImageDownloader;
	ImageView masterBg;
	TextView masterName;
	ImageView masterIcon;
	TextView masterTimes;
	/**
	 * Passed to the orderMaster request.
	 */
	int category;
	/**
	 * onCreate reads master from the arguments, so it must not be null. The arguments outlive a
	 * re-created fragment.
	 */
	public static MasterDetailFragment newInstance(Master master,String orderId, int from, int category) {
		MasterDetailFragment f = new MasterDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("master", master);
		args.putString("orderId", orderId);
		args.putInt("from", from);
		args.putInt("category", category);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mMaster = (Master) getArguments().getSerializable("master");
		orderId = getArguments().getString("orderId");
		from = getArguments().getInt("from");
		category = getArguments().getInt("category");
		// The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
		mImageDownloader = ((BaseActivity)getActivity()).getImageDownloader();
		// a non-negative service distance marks a shop (1), otherwise a worker (0)
		masterType = mMaster.getServiceDistance() >= 0 ? 1 : 0;
		super.onCreate(savedInstanceState);
		// The title is set again in onResume, so a fragment shown again from the back stack
		// restores it.
		getActivity().setTitle(R.string.master_info);
	}
	
	@Override
	public void onResume() {
		getActivity().setTitle(R.string.master_info);
		super.onResume();
	}
	private void updateView() {
		// Runs from onCreateView and again from success, so photo and name follow the server copy
		// once it arrives.
		mImageDownloader.download(mMaster.getPhoto(), masterIcon);	
		int width = this.getResources().getDisplayMetrics().widthPixels;
		// The background is 13/32 of the screen width tall; 1080 px wide gives 14040 / 32 = 438 px
		// after integer division.
		int height = width * 13 / 32;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
		masterBg.setLayoutParams(rlp);
		masterName.setText(mMaster.getName());	
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not applied.
		View v = inflater.inflate(masterType == 0 ?  R.layout.fragment_master_detail: R.layout.fragment_master_detail_shop, null);		
		// Returns the unfilled layout and leaves mRootView unset when there is no master.
		if (mMaster == null) return v;
		mRootView = v;
		masterIcon = (ImageView) v.findViewById(R.id.master_icon);
		masterBg = (ImageView) v.findViewById(R.id.master_bg);
		masterName = (TextView) v.findViewById(R.id.master_name);
		TextView times = (TextView) v.findViewById(R.id.master_times);		
		// A worker gets native place, years, a price link and a skill grid; a shop gets its
		// service distance and a shop item grid.
		switch (masterType) {
		case 0:
			TextView place = (TextView) v.findViewById(R.id.master_place);			
			TextView year = (TextView) v.findViewById(R.id.master_year);
			TextView priceDetail = (TextView)v.findViewById(R.id.master_price_detail);
			priceDetail.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					showPriceDetail();
				}
			});
			year.setText(getString(R.string.work_year, mMaster.getServiceYears()));
			place.setText(mMaster.getNativePlace());
			GridLayout skillGrid = (GridLayout) v.findViewById(R.id.master_skill_grid);
			createGrid(inflater, skillGrid);
			break;
		case 1:
			TextView serviceDistance = (TextView) v.findViewById(R.id.master_service_distance);
			serviceDistance.setText(getString(R.string.service_distance, mMaster.getServiceDistance()));
			LinearLayout shopItemGrid = (LinearLayout) v.findViewById(R.id.master_shop);
			createHotItemGrid(inflater, shopItemGrid);
			break;
		}
		TextView distance = (TextView) v.findViewById(R.id.master_distance);
		RatingBar rating = (RatingBar) v.findViewById(R.id.master_rating);			
		ImageView  view = (ImageView) v.findViewById(R.id.master_title);
		distance.setText(getString(R.string.master_distance,	mMaster.getDistance()));		
		// The score is treated as 0 to 100 and mapped to five stars; 80 gives 80 * 5 / 100 = 4.0
		// stars.
		rating.setRating(mMaster.getScore() * 5.0f / 100.0f);
		times.setText(String.valueOf(mMaster.getServiceTimes()));
		GridLayout cerGrid = (GridLayout) v.findViewById(R.id.master_cer);
		createCertGrid(inflater, cerGrid);
		TextView slogan = (TextView) v.findViewById(R.id.master_slogan);
		
		// The block is hidden only when the slogan is empty and both cert arrays are null;
		// otherwise it shows the slogan or a placeholder and opens the cert detail on tap.
		if(TextUtils.isEmpty(mMaster.getSlogan()) && mMaster.getCerH() == null && mMaster.getCerQ() == null){
			v.findViewById(R.id.master_slogan_block).setVisibility(View.GONE);
		}else{
			slogan.setText(TextUtils.isEmpty(mMaster.getSlogan()) ? getString(R.string.empty_slogan) : mMaster.getSlogan());
			v.findViewById(R.id.master_slogan_block).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCertDetail();
	
				}
			});
		}	
		
		if (mMaster.getComments() != null && mMaster.getComments().length > 0) {			
			LinearLayout commentBlock = (LinearLayout) v.findViewById(R.id.master_comment);
			v.findViewById(R.id.master_comment_null).setVisibility(View.GONE);
			int shown = 0;				
			for(Comment comment : mMaster.getComments()) {
				// At most five comments are shown: after the fifth, shown is 5, and 5 > 4 breaks
				// the loop.
				if (shown > 4) {
					break;
				}
				shown++;
				View commentView = inflater.inflate(R.layout.list_item_comment, null);	
				commentView.setBackgroundResource(R.drawable.bg_line);
				ImageView commentIcon = (ImageView) commentView.findViewById(R.id.comment_client_icon);
				if (!TextUtils.isEmpty(comment.getClientPhoto())) {
					mImageDownloader.download(comment.getClientPhoto(), commentIcon);				
				}					
				TextView commentName = (TextView) commentView.findViewById(R.id.comment_name);
				commentName.setText(comment.getClientName());
				TextView commentTime = (TextView) commentView.findViewById(R.id.comment_time);
				commentTime.setText(DateUtil.parserTimeYMD(comment.getDatetime()));
				TextView content = (TextView) commentView.findViewById(R.id.comment_detail);
				content.setText(comment.getContent());
				RatingBar commentRating = (RatingBar) commentView.findViewById(R.id.comment_rating);
				commentRating.setRating(comment.getScore() * 5.0f / 100.0f);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				commentBlock.addView(commentView, llp);			
			}
			// The more row appears only when a comment is left out, and it opens CommentActivity
			// with the whole master.
			if (mMaster.getComments().length > 5) {
				View moreView = inflater.inflate(R.layout.list_item_more,null);				
				moreView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommentActivity.invoke(getActivity(), mMaster);
					}
				});
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int margin = getResources().getDimensionPixelSize(R.dimen.padding_default);
				llp.setMargins(margin, margin, margin, margin);
				commentBlock.addView(moreView, llp);	
			}
		} else {
			v.findViewById(R.id.master_comment_null).setVisibility(View.VISIBLE);
		}	
		updateView();		
		startHttp();
		return v;
	}
	private void showCertDetail(){
		FragmentHelper.replaceFragment(getFragmentManager(), 
				CertFragment.newInstance(this.mMaster), R.id.main_fragment,true);		
	}
	private void showPriceDetail(){
		// The base comes from the system property ygdj.api, or the default when that is unset, and
		// the work id goes in the no parameter.
		String url = System.getProperty("ygdj.api", "http://api.app.example") + "//vhtml/odetail.vhtml?no=" + mMaster.getWorkId();
		WebActivity.invoke(getActivity(), url, this.getString(R.string.master_fee), 0L);
	}
	@Override
	public void initMenu() {
		// The right button always dials. The special button is hidden for origin 1 and otherwise
		// labelled shopping for a shop, or confirm for a worker.
		getMenuBar().setVisibility(View.VISIBLE);		
		setMenuLeft(false, 0, null);
		setMenuRight(true, R.drawable.icon_call_white, R.string.master_call, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});
		if (from == 1) {
			setMenuSpecial(false, 0, null);
		} else {
			setMenuSpecial(true, masterType == 1 ? R.drawable.icon_shopping : R.drawable.icon_preorder,
					masterType == 1 ? R.string.master_shopping : R.string.master_confirm,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This local shadows the field; origin 0 confirms orderId, while 2 and
							// 3 order a worker or open the shop list by masterType.
							int from = MasterDetailFragment.this.from;
							switch (from) {
							case 0:
								confirmMaster();
								break;
							case 2:
							case 3:
								switch (masterType) {
								case 0:
									orderMaster();
									break;
								case 1:
									orderShop(null);
									break;		
								}
							}
						}
					});
		}
	}
	private void call() {
		// Uid 0 means no bound account; code 1 makes the bind dialog rerun call afterwards.
		if (App.getInstance().getClient().getUid() == 0) {
			this.showBind(1);
		} else {
			String phone = "055501234";
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			getActivity().startActivity(intent);
		}
	}
	private void orderMaster() {
		if (App.getInstance().getClient().getUid() == 0) { 
			showBind(2);
		}else{
			this.showLoading();
			// The request runs off the main thread; closing the loader, navigating and showing the
			// toast are posted back to the UI thread, which alone may touch views. A failed request
			// only shows the network error.
			new Thread(){
				@Override
				public void run() {
					final Result<Void> result = new HttpHelper(getActivity()).orderMaster(mMaster.getWorkId(), category);
					getActivity().runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							closeLoading();
							// Any nonzero code counts as failure. On success the home screen opens
							// with 2, and the toast uses the application context.
							if (result.getCode() != 0) {
								failConfirm(result);
								return;
							}
							HomeActivity.invoke(getActivity(), 2);
							Toast.makeText(App.getInstance(), R.string.success_order_confirm, Toast.LENGTH_LONG).show();							
						}
					});
				}
			}.start();	
		}
	}
	private void orderShop(ShopItem shopItem) {
		if (App.getInstance().getClient().getUid() == 0) { 
			// Code 3 carries the item, so the rerun after binding opens the same item.
			showBind(3, shopItem);
		}else{
			// A null item opens the whole list; this comes from the special button or the more
			// row.
			FragmentHelper.replaceFragment(getFragmentManager(), 
					ShopItemListFragment.newInstance(mMaster, shopItem), R.id.main_fragment,true);		
		}
	}
	public void showBind(int from) {
		// Codes that need no extra data pass null.
		showBind(from, null);
	}
	/**
	 * The from here is an action code, not the origin field: 0 chat, 1 call, 2 orderMaster, 3
	 * orderShop with para cast to ShopItem. Other codes only store the client.
	 */
	public void showBind(final int from, final Object para) {
		FragmentHelper.showDialog(getFragmentManager(), AccountBindFragment.newInstance(new AccountBindFragment.OnBindListener() {					
			@Override
			public void onBind(Client client) {
				// The client is stored before the rerun, so the rerun's uid check sees the bound
				// account. If its uid is still 0, the dialog opens again.
				App.getInstance().setClient(client);
				// resume the action that required binding
				switch (from) {
				case 0:
					chat();
					break;
				case 1:
					call();
					break;
				case 2:
					orderMaster();
					break;
				case 3:					
					orderShop((ShopItem)para);
					break;
				}			
			}
		}));
	}
	private void chat() {
		if (App.getInstance().getClient().getUid() == 0) {
			showBind(0);
		} else {
			// The lowercased work id is both the contact key and the chat user id, so later
			// lookups and the chat use the same id.
			String fixedId = mMaster.getWorkId().toLowerCase();
			// The contact is added only when missing, both to the in-memory map and through
			// UserDao.
			if (!App.getInstance().getContactList().containsKey(fixedId)) {
				// add new friend
				User newFriends = new User();
				newFriends.setUsername(fixedId);
				newFriends.setNick(mMaster.getName());
				newFriends.setHeader("qqq");

				App.getInstance().getContactList().put(fixedId, newFriends);
				UserDao dao = new UserDao(getActivity());
				dao.saveContact(newFriends);
			}					
			Intent intent = new Intent(getActivity(),ChatActivity.class);
			intent.putExtra("userId", fixedId);
			intent.putExtra("userName", mMaster.getName());
			startActivity(intent);
		}
	}
	public void confirmMaster(){	
		this.showLoading();
		// Same threading as orderMaster: the request runs in the background and the UI work is
		// posted back. A failed request only shows the network error.
		new Thread(){
			@Override
			public void run() {
				// The request needs the bound client uid, the master's work id and the orderId
				// from the arguments.
				final Result<Void> result = new HttpHelper(getActivity()).confirmOrder(
						App.getInstance().getClient().getUid(), mMaster.getWorkId(), orderId);				
				getActivity().runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						closeLoading();
						if (result.getCode() != 0) {
							failConfirm(result);
							return;
						}
						HomeActivity.invoke(getActivity(), 2);
						Toast.makeText(App.getInstance(), R.string.success_order_confirm, Toast.LENGTH_LONG).show();
					}
				});				
			}			
		}.start();		
	}
	private void failConfirm(Result<Void> result) {
		// Every failure shows the same network error, whatever the result carries.
		Toast.makeText(this.getActivity(), R.string.error_net, Toast.LENGTH_LONG).show();
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void createCertGrid(LayoutInflater inflater, GridLayout certGrid) {
		int margin = 3;
		int columnCount = certGrid.getColumnCount();
		int width = this.getResources().getDisplayMetrics().widthPixels;		
		// The screen width is split by column count, minus 3 px margins on both sides and twice
		// padding_default. With 1080 px, 3 columns and a padding of 16, that is 360 - 6 - 32 =
		// 322.
		int itemWidth = width / columnCount
				- margin * 2
				- getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
		Cert[] cers = mMaster.getCerQ();
		// Only the getCerQ array is listed; null leaves the grid empty.
		if(cers == null)
			return;
		for(int i = 0; i < cers.length ;i++){
			Cert cer = cers[i];
			String name = cer.getName();
			View item = inflater.inflate(R.layout.grid_item_cert, null);
			if (item == null)
				return;
			item.setBackgroundResource(R.color.transparent);
			TextView textView = (TextView) item.findViewById(R.id.gird_item_skill_name);
			textView.setText(name);
			// An item inflated without a parent usually has no params, so new ones are made for
			// one auto-placed cell.
			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) item.getLayoutParams();
			if (glp == null)
				glp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1),
						GridLayout.spec(GridLayout.UNDEFINED, 1));
			glp.setMargins(margin, margin, margin, margin);
			glp.setGravity(Gravity.FILL_HORIZONTAL);
			glp.width = itemWidth;
			item.setLayoutParams(glp);
			certGrid.addView(item);
		}	
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void createGrid(LayoutInflater inflater, GridLayout skillGrid) {
		int margin = 3;
		int columnCount = skillGrid.getColumnCount();
		int width = this.getResources().getDisplayMetrics().widthPixels;		
		int itemWidth = width / columnCount
				- margin * 2
				- getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
		Skill[] skills = mMaster.getSkills();
		// Unlike the cert array there is no null check, so getSkills must return an array here.
		for (int i = 0; i < skills.length; i++) {
			Skill skill = skills[i];
			String name = skill.getName();
			View item = inflater.inflate(R.layout.grid_item_skill_d, null);
			if (item == null)
				break;			
			// The background is cleared when the index modulo the column count is 3, and on the
			// last item. With 4 columns that is the end of each row, indexes 3, 7 and so on.
			if (i % columnCount == 3 || i == skills.length - 1) {
				item.setBackgroundResource(R.color.transparent);
			}
			TextView textView = (TextView) item.findViewById(R.id.gird_item_skill_name);
			textView.setText(name);
			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) item.getLayoutParams();
			if (glp == null)
				glp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1),
						GridLayout.spec(GridLayout.UNDEFINED, 1));
			glp.setMargins(margin, margin, margin, margin);
			glp.setGravity(Gravity.FILL_HORIZONTAL);
			glp.width = itemWidth;
			item.setLayoutParams(glp);
			skillGrid.addView(item);
		}					
	}		
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void createHotItemGrid(LayoutInflater inflater, LinearLayout shopItemGrid) {		
		int columnCount = 2;
		int margin = getResources().getDimensionPixelSize(R.dimen.padding_default);
		int width = this.getResources().getDisplayMetrics().widthPixels;		
		// The width is fixed at two columns: with 1080 px, padding_default 16 and padding_page 24,
		// itemWidth is 540 - 16 - 24 = 500.
		int itemWidth = width / columnCount
				- margin
				- getResources().getDimensionPixelSize(R.dimen.padding_page);
		int iconWidth = itemWidth - margin * 2;
		// The icon is 500 - 32 = 468 px wide and 468 * 0.75 = 351 px tall, a 4:3 box.
		int iconHeight = (int) (iconWidth * 0.75);
		ShopItem[] shopItems = mMaster.getShopItems();
		LinearLayout line = null;		
		for (int i = 0; i < shopItems.length; i++) {
			// Each even index starts a new row. That row is added to the grid right after its
			// first item, and the odd item joins it afterwards.
			if (i % columnCount == 0) {
				line = (LinearLayout) inflater.inflate(R.layout.grid_line, null);
			}
			final ShopItem shopItem = shopItems[i];
			// Every item listed on this page is marked hot before it may be passed on to
			// orderShop.
			shopItem.setHot(true);
			String name = shopItem.getName();
			View item = inflater.inflate(R.layout.grid_item_shop_item, null);
			if (item == null)
				break;
			View lackView = item.findViewById(R.id.shop_item_lack);
			View addView = item.findViewById(R.id.shop_item_add);
			// status 1: item out of stock
			if (shopItem.getStatus() == 1) {
				lackView.setVisibility(View.VISIBLE);
				addView.setVisibility(View.GONE);
				item.setOnClickListener(null);
			} else {
				lackView.setVisibility(View.GONE);
				addView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						orderShop(shopItem);
					}
				});
				item.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						orderShop(shopItem);
					}
				});
			}
			TextView textView = (TextView) item.findViewById(R.id.shop_item_desc);
			TextView priceView = (TextView) item.findViewById(R.id.shop_item_price);
			TextView unitView = (TextView) item.findViewById(R.id.shop_item_unit);
			ImageView icon = (ImageView) item.findViewById(R.id.shop_item_icon);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
			rlp.setMargins(margin, margin, margin, margin);
			icon.setLayoutParams(rlp);
			if (!TextUtils.isEmpty(shopItem.getLogo())) {
				imageDownloader.download(shopItem.getLogo(), icon);
			}
			textView.setText(name);
			priceView.setText(getString(R.string.price, shopItem.getPrice()));
			unitView.setText(getString(R.string.unit, shopItem.getUnits()));
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A left item gets a right margin and a right item a left margin, so the pair has one
			// gap between them and none at the outer edges.
			itemParams.setMargins(i % columnCount == 0 ? 0 : margin, margin,  i % columnCount == 0 ? margin : 0 ,margin);
			line.addView(item, itemParams);
			if (i % columnCount == 0) {
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				shopItemGrid.addView(line, llp);
			}
		}		
		// The more row appears at six items or more and opens the full list.
		if(shopItems.length >= 6){
			TextView moreView = (TextView) inflater.inflate(R.layout.list_item_more,null);
			moreView.setText(R.string.more_items);
			moreView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					orderShop(null);
				}
			});
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.setMargins(margin, margin, margin, margin);
			shopItemGrid.addView(moreView, llp);		
		}
	}	
	private void startHttp() {
		// showLoading runs on the UI thread first, then getMaster runs in the background with the
		// work id of the argument copy.
		AsyncTask<Void, Void, Result<Master>> task = new AsyncTask<Void,Void,Result<Master>>(){
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected Result<Master> doInBackground(Void... params) {
				return new HttpHelper(getActivity()).getMaster(mMaster.getWorkId());
			}
			@Override
			protected void onPostExecute(Result<Master> result) {
				// Code 0 means success. On success the server copy replaces mMaster and the header
				// is redrawn; on failure only the loader is closed. A fragment that the user has
				// left has no header to redraw.
				if (getActivity() == null) {
					return;
				}
				if (result.getCode() == 0) {
					success(result);
				} else {
					fail(result);
				}
			}
		};		
		AppUtil.startTask(task, new Void[0]);
	}
	private void success(Result<Master> result) {		
		// The new master is used by later calls, orders and chats, while the grids and comments
		// keep the argument data.
		mMaster = result.getData();
		updateView();
		closeLoading();
	}
	private void fail(Result<Master> result) {	
		// The argument copy stays in place; only the loader is closed.
		closeLoading();
	}
}
