/*
 * Runs a three-step order form: pick a service category from a paged carousel, describe the
 * problem with text, photos and a hold-to-record voice note, then enter name, phone and address
 * and publish. onCreateView wires collapsible section headers and, once the view is laid out,
 * sizes and builds the three step views. The menu button calls nextStep, and on the last step
 * finish validates the contact fields, fills mHttpPara and mFormFiles, and posts them on an
 * AsyncTask. mOrder holds the chosen photo files and voice file, and mPhotoUrls mirrors the photo
 * order in the grid.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import larry.util.AppUtil;
import larry.util.BitmapUtil;
import larry.util.FileUtil;
import larry.util.ImageDownloader;
import larry.util.Log;
import larry.widget.jazzyviewpager.JazzyViewPager;
import larry.widget.viewpagerindicator.LinePageIndicator;

import ygdj.o2o.model.Category;
import ygdj.o2o.model.Client;
import ygdj.o2o.model.Contact;
import ygdj.o2o.model.Order;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.PhotoActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.CategoryPagerAdapter;
import ygdj.o2o.online.adapter.ContactListAdapter;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

/**
 * step runs from 1 to TOTAL_STEP, and its value picks both the menu label and what the next menu
 * click does.
 */
public class OrderStepFragment extends BaseFragment {

	protected static final String TAG = OrderStepFragment.class.getName();
	
	/**
	 * Also multiplies the action bar size, reserving room for the three section title bars when
	 * screenHeight is computed.
	 */
	private static final int TOTAL_STEP = 3;
	
	int screenWidth;
	
	/**
	 * Display height minus the status bar and the three title bars, so one expanded step fills the
	 * remaining area; it stays 0 until the posted runnable in onCreateView runs.
	 */
	int screenHeight;
	
	int step;
	
	View stepView0;
	View stepView1;
	View stepView2;
	
	ImageView iconView0;
	ImageView iconView1;
	ImageView iconView2;
	
	View titleView0;
	View titleView1;
	View titleView2;
	
	Client mClient;
	
	Order mOrder;
	
	ImageDownloader mImageDownloader;
	
	View mRootView;
	
	LayoutInflater inflater;
	
	List<Contact> mContacts;
	
	GridLayout mPhotoContainer;
	
	ArrayList<String> mPhotoUrls;

	
	TextView mVoiceRecordView;
	TextView mVoicePlayView;
	TextView mVoiceDeleteView;
	
	VoicePlayer mVoicePlayer;
	
	private VoiceRecorder mVoiceRecorder;
	
	/**
	 * Final image location: the gallery pick writes here directly, and a camera shot is cropped
	 * into it from mPhotoTempFile.
	 */
	File currentPhotoFile;
	
	File mPhotoTempFile;

	ScrollView mScrollView;
	
	LinearLayout mContainer;
	
	TextView mCategoryTitle;
	
	
	/**
	 * Both are recreated per view; finish fills them on the main thread and the background task
	 * reads them.
	 */
	Map<String, String> mHttpPara;
	List<HttpHelper.FormFile> mFormFiles;
	
	/**
	 * cid is stored only when positive; getLong returns 0 for a missing key, so 0 or less means no
	 * preselected category.
	 */
	public static OrderStepFragment newInstance(final long cid) {
		OrderStepFragment fragment = new OrderStepFragment();
		Bundle bundle = new Bundle();
		if (cid > 0) {
			bundle.putLong("cid", cid);
		}
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = App.getInstance().getClient();
		mOrder = new Order();
		// Requires the host activity to be a BaseActivity.
		mImageDownloader = ((BaseActivity) getActivity()).getImageDownloader();
		mPhotoUrls = new ArrayList<String>();
		mVoicePlayer = new VoicePlayer();
		mVoiceRecorder = new VoiceRecorder();
		// Contacts are read only here, so the chooser in showContact shows the list as it was at
		// creation.
		mContacts = SQLiteHelper.getInstance(getActivity()).getAllContact();
		getActivity().setTitle(R.string.order_publish);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mFormFiles = new ArrayList<HttpHelper.FormFile>();
		mHttpPara = new HashMap<String, String>();
		setHasOptionsMenu(true);
		mRootView = inflater.inflate(R.layout.fragment_order_step, null);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.order_step_scroll);
		mContainer = (LinearLayout) mRootView.findViewById(R.id.order_step);
		
		stepView0 = mRootView.findViewById(R.id.order_step_0);
		mCategoryTitle = (TextView) mRootView.findViewById(R.id.order_step_0_text);
		stepView2 = mRootView.findViewById(R.id.order_step_2);
		stepView1 = mRootView.findViewById(R.id.order_step_1);
		
		iconView0 = (ImageView) mRootView.findViewById(R.id.order_step_0_icon);
		iconView1 = (ImageView) mRootView.findViewById(R.id.order_step_1_icon);
		iconView2 = (ImageView) mRootView.findViewById(R.id.order_step_2_icon);
		
		titleView0 = mRootView.findViewById(R.id.order_step_0_title);
		titleView0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShown is read before visibility changes, so a shown section gets the right
				// arrow and is hidden, and a hidden one gets the down arrow and is shown.
				iconView0.setImageResource(stepView0.isShown() ? R.drawable.arrow_right : R.drawable.arrow_down);
				stepView0.setVisibility(stepView0.isShown() ? View.GONE : View.VISIBLE);
			}
		});
		titleView1 = mRootView.findViewById(R.id.order_step_1_title);
		titleView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconView1.setImageResource(stepView1.isShown() ? R.drawable.arrow_right : R.drawable.arrow_down);
				stepView1.setVisibility(stepView1.isShown() ? View.GONE : View.VISIBLE);
			}
		});
		titleView2 = mRootView.findViewById(R.id.order_step_2_title);
		titleView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconView2.setImageResource(stepView2.isShown() ? R.drawable.arrow_right : R.drawable.arrow_down);
				stepView2.setVisibility(stepView2.isShown() ? View.GONE : View.VISIBLE);
			}
		});
		
		// Deferred until the view is attached so the decor view's visible frame is valid;
		// frame.top is the status bar height. Example: display 1920, action bar 144, status bar 72
		// gives 1920 - 432 - 72 = 1416 px per step. The step builders run only after these sizes
		// are known.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				Rect frame = new Rect();
				getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				screenWidth = getResources().getDisplayMetrics().widthPixels;
				int contentHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_size) * TOTAL_STEP;
				screenHeight = getResources().getDisplayMetrics().heightPixels - contentHeight - statusBarHeight;
				getStepView0();
				getStepView1();
				getStepView2();
			}
		});
		
		micView = (ImageView) mRootView.findViewById(R.id.order_voice_record);
		
		step = 1;
		
		// With a preselected category the form skips straight to the description step;
		// getStepView0 still moves the pager to that category once the post runs.
		if (getArguments().getLong("cid") > 0) {
			nextStep();
		}
		
		return mRootView;
	}
	
	@Override
	public void initMenu() {
		// Every click goes through nextStep; on the last step the label reads publish and nextStep
		// submits.
		setMenuLeft(true, step == TOTAL_STEP ? R.string.publish : R.string.order_step, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		setMenuRight(false, 0, null);
		setMenuSpecial(false, 0, null);
	}
	
	private void toStep(final int step) {
		this.step = step;
		// The menu label follows the step, as in nextStep.
		initMenu();
		switch (step) {
			case 2: {
				stepView0.setVisibility(View.GONE);
				titleView1.setVisibility(View.VISIBLE);
				stepView1.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				stepView1.setVisibility(View.GONE);
				titleView2.setVisibility(View.VISIBLE);
				stepView2.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * At step 1 the category section is hidden and the description section revealed; at step 2 the
	 * description is hidden and the contact section revealed. Title bars stay visible once
	 * revealed, so earlier sections can be reopened from their headers.
	 */
	private void nextStep() {
		if (step == TOTAL_STEP) {
			finish(mClient);
		} else {
			switch (step) {
				case 1: {
					stepView0.setVisibility(View.GONE);
					titleView1.setVisibility(View.VISIBLE);
					stepView1.setVisibility(View.VISIBLE);
					break;
				}
				case 2: {
					stepView1.setVisibility(View.GONE);
					titleView2.setVisibility(View.VISIBLE);
					stepView2.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			++step;
			initMenu();
		}
	}
	
	/**
	 * The category comes from the pager's current page, indexing the same categories array that
	 * built the pager. Checks run in order and stop at the first failing field, setting an error
	 * on it: address non-empty and at most 128 chars, phone exactly 11 digits (a 10-digit number
	 * fails), name non-empty and at most 11 chars.
	 */
	public void finish(Client client) {
		
		// Put before validation, so it stays in the map when a check returns early; the next
		// attempt overwrites it.
		mHttpPara.put("uid", String.valueOf(client.getUid()));
		
		JazzyViewPager viewPager = (JazzyViewPager) stepView0.findViewById(R.id.order_category_pager);
		int index = viewPager.getCurrentItem();
		long cId = App.getInstance().getHome().getCategories()[index].getId();
		EditText address = (EditText) stepView2.findViewById(R.id.order_step_address_edit);
		EditText phone = (EditText) stepView2.findViewById(R.id.order_step_phone_edit);
		EditText name = (EditText) stepView2.findViewById(R.id.order_step_name_edit);
		if (TextUtils.isEmpty(address.getText())) {
			address.setError(getString(R.string.error_invalid_address));
			return;
		} else if (address.getText().toString().length() > 128) {
			address.setError(getString(R.string.error_invalid_address));
			return;
		}
		if (TextUtils.isEmpty(phone.getText())) {
			phone.setError(getString(R.string.error_invalid_phone));
			return;
		} else if (!TextUtils.isDigitsOnly(phone.getText()) || phone.getText().length() != 11) {
			phone.setError(getString(R.string.error_invalid_phone_too_long));
			return;
		}
		if (TextUtils.isEmpty(name.getText())) {
			name.setError(getString(R.string.error_invalid_name));
			return;
		} else if (name.getText().toString().length() > 11) {
			name.setError(getString(R.string.error_invalid_name_too_long));
			return;
		}
		
		mHttpPara.put("svtp", String.valueOf(cId));
		mHttpPara.put("name", name.getText().toString());
		mHttpPara.put("mb", phone.getText().toString());
		mHttpPara.put("addr", address.getText().toString());
		
		EditText desc = (EditText) stepView1.findViewById(R.id.order_step_desc_edit);
		mHttpPara.put("qtxt", desc.getText().toString());
		
		mPhotoContainer = (GridLayout) stepView1.findViewById(R.id.order_step_photo_grid);
		// Cleared so a repeated submit, for example after a network error, does not send the same
		// files twice.
		mFormFiles.clear();
		for (Iterator<File> photoFileItr = mOrder.getLocalPhotoUrls().values().iterator(); photoFileItr.hasNext(); ) {
			File photo = photoFileItr.next();
			mFormFiles.add(new HttpHelper.FormFile(photo));
		}
		// After deleteVoice the voice file is null, so no voice part is sent.
		if (mOrder.getVoiceFile() != null && mOrder.getVoiceFile().exists()) {
			mFormFiles.add(new HttpHelper.FormFile(mOrder.getVoiceFile()));
		}
		
		// addOrder returning 0 means success; any other value shows the network error. The toasts
		// use the application context so they work after the fragment detaches, and HomeActivity
		// opens only while an activity is still attached.
		AsyncTask<Order, Void, Integer> task = new AsyncTask<Order, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected Integer doInBackground(Order... orders) {
				return new HttpHelper(getActivity()).addOrder(mFormFiles, mHttpPara);
			}
			@Override
			protected void onPostExecute(Integer result) {
				closeLoading();
				if (result == 0) {
					Toast.makeText(App.getInstance(), R.string.success_order_publish, Toast.LENGTH_LONG).show();
					if (getActivity() != null) {
						HomeActivity.invoke(getActivity(), 2);
					}
				} else {
					Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}
		};
		
		AppUtil.startTask(task, new Order[]{mOrder});
	}
	
	/**
	 * Index 0 of the option array opens the camera, index 1 the gallery.
	 */
	private void showEditPhoto() {
		EditListFragment.newInstance(new EditListFragment.OnEditListener() {
			@Override
			public void onEdit(final int which) {
				switch (which) {
					case 0: {
						takePhoto();
						break;
					}
					case 1: {
						pickPhoto();
						break;
					}
				}
				
			}
		}, getString(R.string.order_photo_add), R.array.account_photo_upload).show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Both names carry a timestamp and are regenerated before every pick or shot, so earlier
	 * photos keep their own files in mOrder.
	 */
	private void getPhotoFile() {
		currentPhotoFile = new File(FileUtil.instance().getCacheImageDir(), "IG-" + System.currentTimeMillis());
		mPhotoTempFile = new File(FileUtil.instance().getCacheImageDir(), "TMP-" + System.currentTimeMillis());
	}
	
	private void pickPhoto() {
		getPhotoFile();
		// Request 100; the result handler checks only that currentPhotoFile received data, so a
		// cancelled pick adds nothing.
		Intent intent = AppUtil.getPhotoPickIntent(Uri.fromFile(currentPhotoFile), 512, 512, 1);
		startActivityForResult(intent, 100);
	}
	
	private void takePhoto() {
		getPhotoFile();
		// Request 101; the returned bitmap is saved to the temp file and then cropped into
		// currentPhotoFile under request 102.
		Intent intent = AppUtil.getPhotoCaptureIntent(Uri.fromFile(mPhotoTempFile), 512, 512, 1.0f);
		startActivityForResult(intent, 101);
	}
	
	ImageView micView;
	
	/**
	 * A fresh voice file is generated on the order before recording, and micView shows while
	 * recording runs.
	 */
	private void record() {
		micView.setVisibility(View.VISIBLE);
		mOrder.genVoiceFile();
		mVoiceRecorder.start(mOrder.getVoiceFile());
	}
	
	private void stopRecord() {
		micView.setVisibility(View.GONE);
		// After a successful stop the record button is disabled, allowing one voice note until it
		// is deleted; play and delete are enabled only when the file has data.
		if (mVoiceRecorder.stop()) {
			boolean hasVoice = mOrder.getVoiceFile() != null && mOrder.getVoiceFile().length() > 0;
			mVoiceRecordView.setEnabled(false);
			mVoicePlayView.setEnabled(hasVoice);
			mVoiceDeleteView.setEnabled(hasVoice);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResultonActivityResultonActivityResultAccountDetailFragmentAccountDetailFragmentAccountDetailFragment");
		switch (requestCode) {
			case 100:
			// Both a gallery pick and a finished crop leave the image in currentPhotoFile. The
			// grid exists only after getStepView1 ran, and the absolute path is the map key that
			// the grid's delete button later removes.
			case 102: {
				if (mPhotoContainer != null && currentPhotoFile.length() > 0) {
					addGridItem(currentPhotoFile.getAbsolutePath());
					mOrder.getLocalPhotoUrls().put(currentPhotoFile.getAbsolutePath(), currentPhotoFile);
				}
				break;
			}
			case 101: {
				// no data when the capture was cancelled
				if (data == null) {
					break;
				}
				Bundle extras = data.getExtras();  
	            // A result without the bitmap adds nothing.
	            if (extras != null && extras.get("data") != null) {  
	                Bitmap imageBitmap = (Bitmap) extras.get("data");  
	                Log.d(TAG, imageBitmap.getWidth() + "======" + imageBitmap.getHeight());
	                BitmapUtil.saveBitmapToFile(imageBitmap, mPhotoTempFile);
	                
	                Uri input = Uri.fromFile(mPhotoTempFile);  
	                Uri output = Uri.fromFile(currentPhotoFile);
	                crop(input, output);
	            }
	            break;
			}
		}
	}
	
	/**
	 * Crops to 256x256 under request 102; if the crop intent cannot be started, the exception
	 * message is shown instead of crashing.
	 */
	private void crop(final Uri input, final Uri output) {
		try {
	        Intent cropIntent = AppUtil.getPhotoCropIntent(input, output, 256, 256, 1);  
	        startActivityForResult(cropIntent, 102);
        } catch (Exception e) {  
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();  
        }  
	}

	private View getStepView1() {
		stepView1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
		mPhotoContainer = (GridLayout) stepView1.findViewById(R.id.order_step_photo_grid);
		mVoiceRecordView = (TextView) stepView1.findViewById(R.id.order_step_voice_record);
		mVoicePlayView = (TextView) stepView1.findViewById(R.id.order_step_voice_play);
		mVoiceDeleteView = (TextView) stepView1.findViewById(R.id.order_step_voice_delete);
		
		// Press and hold: ACTION_DOWN schedules message 0 to start recording after 1000 ms.
		// Releasing sooner cancels it, so nothing is recorded; releasing later sends message 1 to
		// stop. Example: a 600 ms tap records nothing, a 3 s hold records from 1 s until release.
		// Returning true on ACTION_DOWN is what lets UP and CANCEL arrive here.
		mVoiceRecordView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!view.isEnabled()) {
					return false;
				}
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downTime = System.currentTimeMillis();
						handler.sendEmptyMessageDelayed(0, 1000);
						return true;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						if (System.currentTimeMillis() - downTime < 1000) {
							handler.removeMessages(0);
						} else {
							handler.sendEmptyMessage(1);
						}
						return true;
					}
				}
				return false;
			}
		});

		// Play and delete start enabled only if the order already has a non-empty voice file.
		boolean hasVoice = mOrder.getVoiceFile() != null && mOrder.getVoiceFile().length() > 0;
		mVoicePlayView.setEnabled(hasVoice);
		mVoicePlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				playVoice();
			}
		});
		
		mVoiceDeleteView.setEnabled(hasVoice);
		mVoiceDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				deleteVoice();
			}
		});

		// The first child of the empty grid becomes the add-photo button.
		addGridItem(null);
		return stepView1;
	}

	/**
	 * Created on the fragment's constructing thread, so record and stopRecord run on that thread's
	 * looper; message 0 starts, message 1 stops.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 0: {
					record();
					break;
				}
				case 1: {
					stopRecord();
					break;
				}
			}
		}
	};
	long downTime = 0;
	
	/**
	 * Clearing the order's voice file re-enables recording and makes finish skip the voice upload.
	 */
	private void deleteVoice() {
		mOrder.setVoiceFile(null);
		mVoiceRecordView.setEnabled(true);
		mVoicePlayView.setEnabled(false);
		mVoiceDeleteView.setEnabled(false);
	}
	
	/**
	 * Toggles playback: a running player is stopped, otherwise the order's voice file starts
	 * playing.
	 */
	private void playVoice() {
		if (mOrder.getVoiceFile() != null) {
			if (mVoicePlayer.isPlaying()) {
				mVoicePlayer.stop();
			} else {
				mVoicePlayer.start(mOrder.getVoiceFile().getAbsolutePath(), null);
			}
		}
	}
	
	private void pauseVoice() {
		mVoicePlayer.pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any playback or recording still running when the fragment is destroyed.
		mVoicePlayer.stop();
		// Drops a pending start message so recording cannot begin after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		mVoiceRecorder.stop();
	}
	
	/**
	 * Tapping a category sets the section title and jumps to the description step; swiping only
	 * updates the title. The initial page is the category whose id matches the cid argument,
	 * otherwise page 0.
	 */
	private View getStepView0() {
		stepView0.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
		
		final JazzyViewPager viewPager = (JazzyViewPager) stepView0.findViewById(R.id.order_category_pager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPager.setPageMargin(10);
		final Category[] categories = App.getInstance().getHome().getCategories();
		final PagerAdapter adapter = new CategoryPagerAdapter(getActivity(), categories, mImageDownloader,
				new CategoryPagerAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						mCategoryTitle.setText(getString(R.string.order_category_s, categories[position].getTitle()));
						toStep(2);
					}
				});
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(3);
		final LinePageIndicator indicator = (LinePageIndicator) stepView0.findViewById(R.id.order_category_page_indicator);
		indicator.setViewPager(viewPager);
		// A ViewPager keeps one listener set this way, so this replaces any set before; the
		// indicator is therefore told of each selection here.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}
			@Override
			public void onPageSelected(int i) {
				indicator.onPageSelected(i);
				mCategoryTitle.setText(getString(R.string.order_category_s, categories[i].getTitle()));
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		
		int index = 0;
		long cid = getArguments().getLong("cid");
		if (cid > 0) {
			for (int i = 0; i < categories.length; i++) {
				if (categories[i].getId() == cid) {
					index = i;
					break;
				}
			}
		}
		viewPager.setCurrentItem(index);
		mCategoryTitle.setText(getString(R.string.order_category_s, categories[index].getTitle()));
		return stepView0;
	}
	
	
	/**
	 * Name and phone are first filled from the client, then a default contact, if any, overrides
	 * name, phone and address.
	 */
	private View getStepView2() {
		stepView2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
		final EditText name = (EditText) stepView2.findViewById(R.id.order_step_name_edit);
		if (!TextUtils.isEmpty(mClient.getName())) {
			name.setText(mClient.getName());
		}
		final EditText phone = (EditText) stepView2.findViewById(R.id.order_step_phone_edit);
		if (!TextUtils.isEmpty(mClient.getPhone())) {
			phone.setText(mClient.getPhone());
		}
		final EditText address = (EditText) stepView2.findViewById(R.id.order_step_address_edit);
		final Contact defaultContact = SQLiteHelper.getInstance(getActivity()).getDefaultContact();
		if (defaultContact != null) {
			name.setText(defaultContact.getName());
			phone.setText(defaultContact.getPhone());
			address.setText(defaultContact.getAddress());
		} else if (App.getInstance().getBDLocation() != null) {
		}
		
		stepView2.findViewById(R.id.order_step_address_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Fills the address only when a location exists and its address string is
				// non-empty.
				if (App.getInstance().getBDLocation() != null) {
					String addrStr = App.getInstance().getBDLocation().getAddrStr();
					if (!TextUtils.isEmpty(addrStr)) {
						address.setText(addrStr);
					}
				}
			}
		});
		
		stepView2.findViewById(R.id.order_step_address_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				showContact(name, phone, address);
			}
		});
		return stepView2;
	}
	
	/**
	 * The adapter shows the same list, so the clicked position indexes mContacts directly; picking
	 * fills all three fields and closes the dialog.
	 */
	private void showContact(final EditText name, final EditText phone, final EditText address) {
		
		if (mContacts == null || mContacts.isEmpty()) {
			Toast.makeText(getActivity(), R.string.error_no_contact, Toast.LENGTH_LONG).show();
			return;
		}
		
		final ListView listView = (ListView) View.inflate(getActivity(), R.layout.dialog_list, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.hint_contact_choose)
				.setView(listView)
				.create();
		listView.setAdapter(new ContactListAdapter(getActivity(), mContacts, false));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
				final Contact contact = mContacts.get(i);
				name.setText(contact.getName());
				phone.setText(contact.getPhone());
				address.setText(contact.getAddress());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Items are square, (screen width - 40) / 4 px wide; on a 1080 px screen that is 1040 / 4 =
	 * 260 px. The add button is always the last child, and photos are inserted before it.
	 */
	void addGridItem(final String path) {
		int margin = 5;
		int columnCount = 4;
		int total = getResources().getDisplayMetrics().widthPixels - 40;
		int itemWidth = total / columnCount;
		int itemHeight = itemWidth;
		final View item = inflater.inflate(R.layout.grid_item_photo, null);
		item.setTag(path);
		if (item != null) {
			final ImageView imageView = (ImageView) item.findViewById(R.id.gird_item_photo_img);
			final ImageView deleteView = (ImageView) item.findViewById(R.id.gird_item_photo_del);
			
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
			layoutParams.width = itemWidth;
			layoutParams.height = itemHeight;
			layoutParams.setMargins(margin, margin, margin, margin);
			layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
			layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
			layoutParams.setGravity(Gravity.FILL);
			layoutParams.setMargins(margin, margin, margin, margin);
			item.setLayoutParams(layoutParams);
			
			// A null path, or an empty grid, produces the add button: no delete icon, and a click
			// opens the photo source dialog.
			if (mPhotoContainer.getChildCount() == 0 || path == null) {
				mPhotoContainer.addView(item);
				deleteView.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.icon_add_photo);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						showEditPhoto();
					}
				});
			} else {
				final String url = "file://" + path;
				mPhotoUrls.add(url);
				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Photo i is child i, so the URL's list index is its child index.
						mPhotoContainer.removeViewAt(mPhotoUrls.indexOf(url));
						mPhotoUrls.remove(url);
						mOrder.getLocalPhotoUrls().remove(path);
						// the add button was removed when the grid was full, bring it back
						if (mPhotoUrls.size() == 7) {
							addGridItem(null);
						}
					}
				});
				// Inserting before the last child keeps the add button at the end and keeps child
				// order equal to mPhotoUrls order.
				mPhotoContainer.addView(item, mPhotoContainer.getChildCount() - 1);
				mImageDownloader.download(url, imageView);
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						PhotoActivity.invoke(getActivity(), mPhotoUrls, mPhotoUrls.indexOf(url));
					}
				});
				// grid is full: drop the trailing add button
				if (mPhotoContainer.getChildCount() == 9) {
					mPhotoContainer.removeViewAt(8);
				}
			}
		}
	}
}
