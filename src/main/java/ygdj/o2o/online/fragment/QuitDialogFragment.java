package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ygdj.o2o.online.R;

/**
 * Asks whether to quit; the quit button calls the listener, cancel only closes.
 */
public class QuitDialogFragment extends DialogFragment {
	OnConfirmListener mListener;

	public interface OnConfirmListener {
		void onQuit();
	}

	public static QuitDialogFragment newInstance(OnConfirmListener listener) {
		QuitDialogFragment f = new QuitDialogFragment();
		f.mListener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setMessage("确定要退出吗？")
				.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// a dialog that the system re-created has lost its listener and only closes
						if (mListener != null) mListener.onQuit();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
