/*
 * Base activity for the app's screens: it gives each screen a shared action bar with a title, a
 * loading state and an optional bottom menu with left, right and special slots, plus an image
 * downloader and back handling. Subclasses must call setContentView in their own onCreate, because
 * the bar and menu views are looked up later, in onStart through init. The loading views and the
 * mLoading flag are shared by showLoading and closeLoading, which run as a pair. The setMenu
 * methods use the menu views without null checks, so they need init to have found a layout that
 * contains menu_bottom.
 */
package ygdj.o2o.online;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import larry.util.FileUtil;
import larry.util.ImageDownloader;
import larry.util.Log;
import larry.widget.swipe.SwipeProgressView;

public abstract class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";
	
	FrameLayout mActionContent;
	View mActionbar;
	ImageDownloader mImageDownloader;
	
	View menuBar;
	private View menuLeft;
	private View menuRight;
	private View menuSpec;
	private View menuLine;
	private ImageView menuLeftIcon;
	private ImageView menuRightIcon;
	private ImageView menuSpecIcon;
	private TextView menuLeftTitle;
	private TextView menuRightTitle;
	private TextView menuSpecTitle;
	
	SwipeProgressView mLoadingProgress;
	TextView mLoadingTitle;
	/**
	 * True from showLoading until closeLoading; each method does nothing when the flag is already
	 * in its target state, so repeated calls do not restart the progress or the slide.
	 */
	boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate, which re-creates restored fragments that read it.
		mImageDownloader = new ImageDownloader(this, FileUtil.instance().getCacheImageDir());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		// init runs before super.onStart, which starts attached fragments, so the bar views are
		// already found when those fragments start.
		init();		
		
		super.onStart();
	}
	
	private void init(){
		mActionbar = findViewById(R.id.actionbar);
		mLoadingTitle = (TextView) findViewById(R.id.actionbar_loading_title);
		mLoadingProgress = (SwipeProgressView) findViewById(R.id.actionbar_progress);
		
		Resources resources = getResources();
		int color1 = resources.getColor(android.R.color.holo_blue_bright);
		int color2 = resources.getColor(android.R.color.holo_green_light);
		int color3 = resources.getColor(android.R.color.holo_orange_light);
		int color4 = resources.getColor(android.R.color.holo_red_light);
		// mLoadingProgress is used without a null check, so every layout that uses this base must
		// contain actionbar_progress.
		mLoadingProgress.setColorScheme(color1, color2, color3, color4);
		
		mActionContent = (FrameLayout) findViewById(R.id.actionbar_content);
		
		// onStart runs again on each return to the screen; the bar is inflated only once.
		if(mActionContent != null && mActionContent.getChildCount() == 0){
			View.inflate(this, R.layout.actionbar_default, mActionContent);
		}
		
		if(mActionContent != null){
			TextView title = (TextView) mActionContent.findViewById(R.id.actionbar_title);
			if(title != null){
				// getTitle returns what subclasses such as CategoryListActivity set in onCreate,
				// so the text is in place before onStart fills it in here.
				title.setText(getTitle());
			}
		}
		
		menuBar = findViewById(R.id.menu_bottom); 
		if(menuBar != null){
			menuLeft = menuBar.findViewById(R.id.menu_left);
			menuRight = menuBar.findViewById(R.id.menu_right);
			menuSpec = menuBar.findViewById(R.id.menu_special);
			menuLine = menuBar.findViewById(R.id.menu_line);

			menuLeftIcon = (ImageView) menuBar.findViewById(R.id.menu_left_icon);
			menuRightIcon = (ImageView) menuBar.findViewById(R.id.menu_right_icon);
			menuSpecIcon = (ImageView) menuBar.findViewById(R.id.menu_special_icon);
			
			menuLeftTitle = (TextView) menuBar.findViewById(R.id.menu_left_title);
			menuRightTitle = (TextView) menuBar.findViewById(R.id.menu_right_title);
			menuSpecTitle = (TextView) menuBar.findViewById(R.id.menu_special_title);
		}
	}
	
	public View getMenuBar(){
		return menuBar;
	}
	
	public void hideMenuBar(){
		if(menuBar != null){
			menuBar.setVisibility(View.GONE);
		}
	}
	
	public void setMenuLeft(boolean show, final int title, View.OnClickListener listener){
		// An icon of 0 hides the icon, so this overload shows the title only.
		setMenuLeft(show, 0, title, listener);
	}
	
	/**
	 * A show of false only hides the slot. Otherwise a title or icon of 0 sets that view to GONE,
	 * and no branch makes it visible again, so a later call with a non-zero value still leaves it
	 * hidden. A null listener keeps any listener set earlier.
	 */
	public void setMenuLeft(boolean show, final int icon, final int title, View.OnClickListener listener){
		if(!show){
			menuLeft.setVisibility(View.GONE);
		}else{
			menuLeft.setVisibility(View.VISIBLE);
			if(listener != null){
				menuLeft.setOnClickListener(listener);
			}
			
			if(title != 0){
				menuLeftTitle.setText(title);
			}else{
				menuLeftTitle.setVisibility(View.GONE);
			}
			
			if(icon != 0){
				menuLeftIcon.setImageResource(icon);
			}else{
				menuLeftIcon.setVisibility(View.GONE);
			}
		}
	}
	
	public void setMenuRight(boolean show, final int title, View.OnClickListener listener){
		setMenuRight(show, 0, title, listener);
	}
	
	/**
	 * Same rules as setMenuLeft, except the menuLine divider is shown and hidden together with the
	 * right slot.
	 */
	public void setMenuRight(boolean show, final int icon, final int title, View.OnClickListener listener){
		if(!show){
			menuRight.setVisibility(View.GONE);
			menuLine.setVisibility(View.GONE);
		}else{
			menuLine.setVisibility(View.VISIBLE);
			menuRight.setVisibility(View.VISIBLE);
			if(listener != null){
				menuRight.setOnClickListener(listener);
			}
			
			if(title != 0){
				menuRightTitle.setText(title);
			}else{
				menuRightTitle.setVisibility(View.GONE);
			}
			
			if(icon != 0){
				menuRightIcon.setImageResource(icon);
			}else{
				menuRightIcon.setVisibility(View.GONE);
			}
		}
	}
	
	public void setMenuSpecial(boolean show, final int title, View.OnClickListener listener){
		setMenuSpecial(show, 0, title, listener);
	}
	
	public void setMenuSpecial(boolean show, final int icon, final int title, View.OnClickListener listener){
		// The slot is hidden only when show is false and there is no title. For example,
		// setMenuSpecial(false, someTitle, l) keeps the button visible but disabled, since
		// setEnabled(show) receives false.
		if(!show && (title==0)){
			menuSpec.setVisibility(View.GONE);
		}else{
			menuSpec.setEnabled(show);
			menuSpec.setVisibility(View.VISIBLE);
			if(listener != null){
				menuSpec.setOnClickListener(listener);
			}
			
			if(title != 0){
				menuSpecTitle.setText(title);
			}else{
				menuSpecTitle.setVisibility(View.GONE);
			}
			
			if(icon != 0){
				menuSpecIcon.setImageResource(icon);
			}else{
				menuSpecIcon.setVisibility(View.GONE);
			}
		}
	}
	
	public FrameLayout getActionbar(){
		return mActionContent;
	}
	
	public ImageDownloader getImageDownloader(){
		return mImageDownloader;
	}
	
	public void back(View view){
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count > 0){
			// Pops only the topmost entry, by its id and inclusive, so one back press undoes one
			// fragment transaction.
			fm.popBackStack(fm.getBackStackEntryAt(count-1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else{
			finish();
			// When the back stack is empty, finishes with the reverse of the slide the subclasses
			// use when they open screens.
			overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
		}
	}

	public void showLoading(){
		if(!mLoading){
			mLoading = true;
			Log.d(TAG, mLoadingTitle.hashCode()+"###########" + mLoadingTitle.isShown());
			mLoadingTitle.setText(R.string.pull_to_refresh_refreshing_label);
			// A title still sliding up from closeLoading is translated and slides in again.
			if(!mLoadingTitle.isShown() || mLoadingTitle.getTranslationY() != 0){
				mLoadingTitle.setVisibility(View.VISIBLE);
				// Slides the title from one full height above its place down to 0 over 300 ms. The
				// height is 0 if the view has not been laid out, and then the title just appears.
				ObjectAnimator anim = ObjectAnimator.ofFloat(mLoadingTitle, "translationY", -mLoadingTitle.getHeight(), 0);
				anim.setDuration(300);
				anim.start();				
			}
			
			mLoadingProgress.start();
		}
	}
	
	public boolean isLoading(){
		return mLoading;
	}

	public void closeLoading(){
		if(mLoading){
			mLoading = false;			
			mLoadingProgress.stop();
			// The progress stops at once while the title slides back up by its own height. The
			// GONE step waits for the end of the animation.
			ObjectAnimator anim = ObjectAnimator.ofFloat(mLoadingTitle, "translationY", 0, -mLoadingTitle.getHeight()).setDuration(300);
			anim.addListener(
					new Animator.AnimatorListener(){

						@Override
						public void onAnimationStart(Animator animation) {							
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// GONE removes the space the title still takes while it is only
							// translated out of view, unless showLoading came in the meantime.
							if(!mLoading){
								mLoadingTitle.setVisibility(View.GONE);
							}
							Log.d(TAG, mLoadingTitle.hashCode()+"+++++++++" + mLoadingTitle.isShown());
						}

						@Override
						public void onAnimationCancel(Animator animation) {							
						}

						@Override
						public void onAnimationRepeat(Animator animation) {							
						}
					});
			anim.start();
		}
	}
}
