/*
 * Shows the user agreement in a dialog: the raw agreement resource is loaded into a WebView as
 * HTML, under a single OK button that only closes it.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.webkit.WebView;

import java.io.IOException;

import larry.util.FileUtil;

import ygdj.o2o.online.R;

public class AgreementFragment extends DialogFragment {

	protected static final String TAG = AgreementFragment.class.getName();


	public static AgreementFragment newInstance(){
		AgreementFragment f=new AgreementFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		WebView content=(WebView)LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about, null);
		try {
			// The bytes become a String in the platform default charset; if reading fails, the
			// WebView stays empty but the dialog still opens.
			byte[] bytes=FileUtil.readInputStream(this.getResources().openRawResource(R.raw.agreement));
			String data=new String(bytes);
			content.loadDataWithBaseURL(null, data, "text/html","UTF-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.agreement)
				.setView(content)
				.setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	
}
