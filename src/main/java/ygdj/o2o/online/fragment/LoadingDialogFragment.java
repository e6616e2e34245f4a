/*
 * Shows the dialog_loading layout in a dialog with no title that cannot be cancelled by the back
 * key or by touches outside it.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ygdj.o2o.online.R;

public class LoadingDialogFragment  extends DialogFragment{

	private boolean isCancelable = false;

	@Override
	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before the dialog gets its content, which is why this
		// runs here.
		getDialog().requestWindowFeature(STYLE_NO_FRAME);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls super directly, since the override above would only set the field.
		super.setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, container, false);
	}
}
