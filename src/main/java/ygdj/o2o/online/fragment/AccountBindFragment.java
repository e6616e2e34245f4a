/*
 * Shows a dialog that binds the user's account to a phone number through a text-message code. The
 * get-code button sends the number to HttpHelper.getSmsCode on an AsyncTask and locks itself
 * behind a 60-second countdown. The OK button, rewired in onStart, validates both fields and calls
 * HttpHelper.bindAccount. A bound Client goes to the OnBindListener passed to newInstance, or
 * straight into App when there is no listener.
 */
package ygdj.o2o.online.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import larry.util.AppUtil;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.R;
import ygdj.o2o.online.net.HttpHelper;

public class AccountBindFragment extends DialogFragment {

	protected static final String TAG = AccountBindFragment.class.getName();
	/**
	 * Receives the bound Client; it is set only by newInstance, so a fragment built any other way
	 * leaves it null.
	 */
	OnBindListener mOnBindListener;
    
    
	/**
	 * Found in onCreateDialog; the click handlers and AsyncTask callbacks read these views and set
	 * errors on them, so they must not be used before the dialog exists.
	 */
	EditText phoneView;
	EditText codeView;
	Button getCodeView;
	public static AccountBindFragment newInstance(OnBindListener l){
		AccountBindFragment f=new AccountBindFragment();
		f.mOnBindListener=l;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		

		View v=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_bind, null);
		phoneView=(EditText)v.findViewById(R.id.bind_phone);
		codeView=(EditText)v.findViewById(R.id.bind_code);
		
		getCodeView=(Button)v.findViewById(R.id.bind_code_get);
		// Requests a code for whatever is in the phone field at click time; getBindCode does its
		// own check.
		getCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBindCode(phoneView.getText().toString());
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.account_bind)
				.setView(v)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								bindAccount(phoneView.getText().toString(), codeView.getText().toString());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The OK button binds without closing the dialog, so the errors stay in view; a successful
		// bind dismisses it.
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccount(phoneView.getText().toString(), codeView.getText().toString());
			}
		});
	}
	
	private void bindAccount(String phone,String code){
    	boolean valid=true;
    	
		// A phone passes only if it is 11 digits and starts with 1. An 11-digit string beginning
		// with 1 passes, while one of 10 digits or one starting with 2 sets the phone error.
		if (TextUtils.isEmpty(phone)||!TextUtils.isDigitsOnly(phone)||phone.length()!=11||!phone.startsWith("1")) {
			phoneView.setError(getResources().getString(R.string.error_invalid_phone));
			valid=false;
		} else if (TextUtils.isEmpty(code)) {
			codeView.setError(getResources().getString(R.string.error_invalid_code));
			valid=false;
		}
    	
		if(valid){
	        AsyncTask<String, Void, Result<Client>> task = new AsyncTask<String, Void, Result<Client>>(){

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Result<Client> doInBackground(String... params) {
		            HttpHelper helper=new HttpHelper(getActivity());
					return helper.bindAccount(params[0],params[1]);
				}

				@Override
				protected void onPostExecute(Result<Client> result) {
					// A code of 0 from the server means success; any other code leaves the dialog
					// open with an error on the code field.
					if(result.getCode()==0){
						// A dialog that the system re-created has lost its listener; the client is
						// still stored.
						if(mOnBindListener!=null) mOnBindListener.onBind(result.getData());
						else App.getInstance().setClient(result.getData());
						if(isAdded()) dismiss();
					}else{
						codeView.setError(App.getInstance().getString(R.string.error_invalid_code_bind));
					}
				}
	        	
	        };
	        // The parameter order is phone, then code, matching params[0] and params[1] in
	        // doInBackground.
	        AppUtil.startTask(task,new String[]{phone,code});
		}
    }
    
	private void getBindCode(String phone){
    	boolean valid=true;
		// Only emptiness is checked here, so the number is sent as typed; the full format check
		// happens only in bindAccount.
		if (TextUtils.isEmpty(phone)) {
			phoneView.setError(getResources().getString(R.string.error_invalid_phone));
			valid=false;
		}		
		
		if(valid){
	        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>(){
											
				@Override
		        protected void onPreExecute() {
					// The button stays disabled for the whole countdown, whatever the request
					// returns, so taps during that time start no further requests.
					getCodeView.setClickable(false);
					getCodeView.setEnabled(false);

					new Thread(){
						
						public void run() {
							// Counts 60 down to 1, showing each number on the UI thread and
							// sleeping one second, so the button is locked for about 60 seconds.
							for(int i=60;i>0;i--){
								// Read once: the dialog may be dismissed between a check and a use.
								final Activity activity=getActivity();
								if(activity==null){
									return;
								}
								final int count=i;
					        	activity.runOnUiThread(new Runnable(){
	
									@Override
									public void run() {
										getCodeView.setText(activity.getString(R.string.waiting_seconds, count));
									}});
								
					        	// An interrupt only cuts the current second short; the loop
					        	// carries on with the next count.
					        	try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}				        	
							}
							// After the last tick, the button is re-enabled and relabelled, unless
							// the fragment has been detached meanwhile.
							final Activity activity=getActivity();
							if(activity==null){
								return;
							}
				        	activity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									getCodeView.setClickable(true);
									getCodeView.setEnabled(true);
									getCodeView.setText(R.string.get);
								}		
							
				        	});
						};
					
					}.start();
		        }
		        
				@Override
				protected Integer doInBackground(String... params) {
		            HttpHelper helper=new HttpHelper(getActivity());
					return helper.getSmsCode(params[0]);
				}
	        	@Override
				protected void onPostExecute(Integer result) {
	        		// 0 means the server accepted the request; the toast uses the application
	        		// context rather than the dialog's activity.
	        		if(result==0){
	        			Toast.makeText(App.getInstance(), R.string.success_commit, Toast.LENGTH_LONG).show();
	        		}else{
	        			Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
	        		}
	           }
	        	
	        };
	        AppUtil.startTask(task,new String[]{phone});
		}
    
    }
    
    /**
     * Callback given to newInstance; onBind runs on the UI thread after a successful bind, before
     * the dialog is dismissed.
     */
    public interface OnBindListener{
    	public void onBind(Client c);
	}
}
