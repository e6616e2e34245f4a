/*
 * Provides shared setup for fragments hosted by a BaseActivity. On every create and resume, it
 * fetches the image downloader, fills the activity's action bar area and asks the subclass to set
 * up the menu bar. The menu and loading helpers forward to the activity and do nothing once the
 * fragment is detached.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import larry.util.ImageDownloader;

import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.R;

public abstract class BaseFragment extends Fragment {
	
	FrameLayout actionbarContent;
	ImageDownloader imageDownloader;
	View mRootView;
	
	public BaseFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}
	
	private void init(){
		// The host is cast to BaseActivity, so these fragments can only be attached to one.
		imageDownloader = ((BaseActivity)getActivity()).getImageDownloader();	
		// actionbar_content is optional in the host layout; without it, neither initActionbar nor
		// the title step runs.
		actionbarContent=(FrameLayout)getActivity().findViewById(R.id.actionbar_content);
		if(actionbarContent!=null){
			// initActionbar runs before the title lookup, so the title view is found in whatever
			// layout it has just put in place.
			initActionbar();
			TextView title=(TextView)actionbarContent.findViewById(R.id.actionbar_title);
			if(title!=null){
				title.setText(getActivity().getTitle());
			}
		}
		// initMenu is called only when the activity has a menu bar.
		if(((BaseActivity)getActivity()).getMenuBar()!=null){
			initMenu();
		}
	}
	
	/**
	 * By default this clears the action bar area and inflates actionbar_default; subclasses
	 * override it to keep or build their own.
	 */
	void initActionbar(){
		actionbarContent.removeAllViews();
		View.inflate(getActivity(), R.layout.actionbar_default, actionbarContent);
	}
	public abstract void initMenu();
	
	public View getMenuBar(){
		return ((BaseActivity)getActivity()).getMenuBar();
	}
	
	public void hideMenuBar(){
		// Guards against calls after detach, when getActivity() returns null.
		if(getActivity()!=null){
			((BaseActivity)getActivity()).hideMenuBar();
		}
	}
	public void setMenuLeft(boolean enable,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuLeft(enable, textId, l);
		}
	}
	
	void setMenuLeft(boolean enable,int iconId,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuLeft(enable, iconId, textId, l);
		}
	}
	
	public void setMenuRight(boolean enable,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuRight(enable, textId, l);
		}
	}
	
	void setMenuRight(boolean enable,int iconId,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuRight(enable, iconId, textId, l);
		}
	}
	
	public void setMenuSpecial(boolean enable,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuSpecial(enable, textId, l);
		}
	}
	
	void setMenuSpecial(boolean enable,int iconId,int textId,View.OnClickListener l){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).setMenuSpecial(enable, iconId, textId, l);
		}
	}
	
	
	void showLoading(){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).showLoading();
		}
	}
	
	void closeLoading(){
		if(getActivity()!=null){
			((BaseActivity)getActivity()).closeLoading();
		}
	}
}
