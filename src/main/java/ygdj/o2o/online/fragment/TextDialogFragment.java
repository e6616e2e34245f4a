/*
 * Shows a titled dialog of grouped text: the groups and each group's child lines feed a
 * TextDetailAdapter inside an ExpandableListView. newInstance puts everything in the arguments and
 * onCreateDialog reads it back, so a re-created dialog rebuilds the same content. Its single
 * negative button, labelled OK, only does the default dismiss.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import ygdj.o2o.online.App;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.TextDetailAdapter;

public class TextDialogFragment extends DialogFragment {
	protected static final String TAG = TextDialogFragment.class.getName();
	String mTitle, mLeft, mRight;
	String[] mGroups;
	String[][] mChildren;

	public static TextDialogFragment newInstance(String title, String[] groups, String[][] children) {
		// Short form: the left label becomes the app's ok string, and the right label is null.
		return newInstance(groups, children, title, App.getInstance().getResources().getString(R.string.ok), null);
	}

	public static TextDialogFragment newInstance(String[] groups, String[][] children, String title, String left, String right) {
		TextDialogFragment f = new TextDialogFragment();
		// The arguments outlive a re-created dialog.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("left", left);
		args.putString("right", right);
		// Bundle has no putter for two-dimensional arrays, so the String[][] is stored as a
		// Serializable and cast back on read.
		args.putSerializable("children", children);
		args.putStringArray("groups", groups);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mTitle = getArguments().getString("title");
		mLeft = getArguments().getString("left");
		mRight = getArguments().getString("right");
		mChildren = (String[][]) getArguments().getSerializable("children");
		mGroups = getArguments().getStringArray("groups");
		final ExpandableListView list = (ExpandableListView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);
		TextDetailAdapter adapter = new TextDetailAdapter(getActivity(), mGroups, mChildren);
		list.setAdapter(adapter);
		// Every group is expanded up front, so all child lines show without taps.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(list)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}

}
