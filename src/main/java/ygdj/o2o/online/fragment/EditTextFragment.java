package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import ygdj.o2o.online.R;

/**
 * One text field in a dialog, filled with value. OK passes the text to the listener.
 */
public class EditTextFragment extends DialogFragment {
	String mTitle;
	int mInputType;
	String mHint;
	String mValue;
	OnEditListener mListener;

	public interface OnEditListener {
		void onEdit(String value);
	}

	public static EditTextFragment newInstance(String title, int inputType, String hint, String value, OnEditListener listener) {
		EditTextFragment f = new EditTextFragment();
		f.mTitle = title;
		f.mInputType = inputType;
		f.mHint = hint;
		f.mValue = value;
		f.mListener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText editText = new EditText(getActivity());
		editText.setInputType(mInputType);
		editText.setHint(mHint);
		editText.setText(mValue);
		return new AlertDialog.Builder(getActivity())
				.setTitle(mTitle)
				.setView(editText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// a dialog that the system re-created has lost its listener and only closes
						if (mListener != null) mListener.onEdit(editText.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
