/*
 * Picks the page for one side-menu row from the string resource id in the intent, and that id also
 * becomes the window title. Help, feedback and contacts fill the main container, while about opens
 * a dialog. An id outside the four cases, including the default 0, adds nothing to the screen.
 */
package ygdj.o2o.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ygdj.o2o.online.fragment.AgreementFragment;
import ygdj.o2o.online.fragment.ContactPagerFragment;
import ygdj.o2o.online.fragment.FeedbackFragment;
import ygdj.o2o.online.fragment.HelpFragment;

/**
 * The side menu's pages. type is the settings row's string id, which is also the title.
 */
public class MeActivity extends BaseActivity {

	public static void invoke(Context ctx, int type){
		Intent intent = new Intent();
		intent.setClass(ctx, MeActivity.class);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order);

		int type = getIntent().getIntExtra("type", 0);
		// setTitle(int) treats type as a string resource id, the same id the switch compares
		// against.
		setTitle(type);
		switch(type){
		case R.string.settings_help:
			// Help is the only page that also receives the resolved title text.
			FragmentHelper.addFragment(getSupportFragmentManager(), HelpFragment.newInstance(getString(type)), R.id.main_fragment, false);
			break;
		case R.string.settings_feedback:
			FragmentHelper.addFragment(getSupportFragmentManager(), FeedbackFragment.newInstance(), R.id.main_fragment, false);
			break;
		case R.string.settings_contact:
			FragmentHelper.addFragment(getSupportFragmentManager(), ContactPagerFragment.newInstance(), R.id.main_fragment, false);
			break;
		// This case goes through showDialog under the tag dialog, not through the container check
		// that guards the other cases.
		case R.string.settings_about:
			// The agreement is a dialog over this screen.
			FragmentHelper.showDialog(getSupportFragmentManager(), AgreementFragment.newInstance());
			break;
		}
	}
}
