/*
 * Shows the account page: a header with the user's avatar and name above a settings list, all
 * drawn from the Client held in App. Editing the name or photo and opening contacts first need a
 * bound account. With uid 0, showBind opens AccountBindFragment, and its listener stores the new
 * client, redraws the header with update and resumes the action the user asked for. Photo changes
 * run through activity results (camera or picker, then crop, then uploadAvatar), and name edits go
 * through updateNick. Other list rows open MeActivity, share the app or check for an update.
 */
package ygdj.o2o.online.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import larry.util.AppUtil;
import larry.util.ImageDownloader;
import larry.util.Log;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.Upgrade;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.MeActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.SettingAdapter;
import ygdj.o2o.online.net.HttpHelper;

public class AccountDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	protected static final String TAG = AccountDetailFragment.class.getName();
    TextView nameView;
    ImageView iconView;

    /**
     * Recreated on each showEditPhoto call: the camera writes into mPhotoTempFile, and the crop or
     * picker output lands in mPhotoFile, which is then shown and uploaded.
     */
    File mPhotoFile;
    File mPhotoTempFile;
    SettingAdapter mAccountDetailAdapter;
    View mRootView;
    ImageDownloader mImageDownloader;
    /**
     * Becomes true once an edit changes the name and then stays true, since showEditNameDialog
     * only ORs into it; updateNick sends nothing while it is false.
     */
    boolean mDataChanged;
	
	public static AccountDetailFragment newInstance(){
		AccountDetailFragment f=new AccountDetailFragment();
		return f;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks the adapter to refresh its rows every time the page returns to the foreground.
		mAccountDetailAdapter.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before super.onCreate, which runs BaseFragment.init; this copy is the one that
		// onCreateView and update use.
		mImageDownloader = ((BaseActivity)getActivity()).getImageDownloader();
		mDataChanged=false;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty, so BaseFragment.init keeps the activity's current action bar instead of
	 * inflating the default one.
	 */
	@Override
	void initActionbar() {
		
	}

	@Override
	public void initMenu() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_account_detail, null);
		// Assumes App already holds a Client; its photo and name fill the header, with
		// default_name shown when the name is empty.
		Client mClient=App.getInstance().getClient();
		mRootView=v;
		
		iconView=(ImageView)v.findViewById(R.id.list_header_account_icon);
		Bundle args=new Bundle();
		// The same "round" flag is passed with every avatar download in this class.
		args.putBoolean("round", true);
		if(!TextUtils.isEmpty(mClient.getPhoto())){
			mImageDownloader.download(mClient.getPhoto(), iconView,args);
		}
        iconView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showEditPhoto();
			}
        	
        });
        
        nameView = (TextView)v.findViewById(R.id.list_header_account_name);
        nameView.setText((TextUtils.isEmpty(mClient.getName())?getString(R.string.default_name):mClient.getName()));
        nameView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showEditNameDialog();
			}        	
        });
        
		mAccountDetailAdapter = new SettingAdapter(getActivity());
		ListView listView=(ListView)v.findViewById(R.id.account_detail_list);
	    listView.setAdapter(mAccountDetailAdapter);
	    listView.setOnItemClickListener(this);
		
		return v;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item ids are compared with string resource ids, so the adapter must use those resource
		// ids as row ids; an id that matches no case does nothing.
		int type=(int)id;
		switch(type){
			case R.string.settings_help:
			case R.string.settings_feedback:
			case R.string.settings_about:
				// Help, feedback and about share one path: MeActivity receives the clicked
				// resource id.
				MeActivity.invoke(getActivity(), type);
				break;
			case R.string.settings_share:
				shareApp();
				break;
			case R.string.settings_update:
				checkUpdate();
				break;
			case R.string.settings_bind:
				// 0 matches no case in the bind listener, so binding from this row only refreshes
				// the header.
				showBind(0);
				break;
			case R.string.settings_contact:
				showContact();
				break;
		}		
	}
	
    private void checkUpdate(){
        AsyncTask<String, Void, Result<Upgrade>> task = new AsyncTask<String, Void, Result<Upgrade>>(){

			@Override
			protected Result<Upgrade> doInBackground(String... params) {
	            HttpHelper helper=new HttpHelper(getActivity());			
				return helper.upgrade();
			}
			@Override
			protected void onPostExecute(Result<Upgrade> result) {
				// Code 0 with an enabled Upgrade offers the update. A null or disabled Upgrade
				// shows alert_update, and any non-zero code shows the network error.
				if(result.getCode()==0){
					Upgrade data=result.getData();
					if(data==null||!data.isEnable()){
						Toast.makeText(App.getInstance(), R.string.alert_update, Toast.LENGTH_LONG).show();
					}else{
						showUpgrade(data.getUpdateType(),data.getUpdateMsg(),data.getUrl());	
					}
				}else{
					Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}
			
        };
        AppUtil.startTask(task, new String[0]);
    }
    
    /**
     * Type 0 gives an optional update with a plain cancel button. Any other type makes the dialog
     * non-cancelable with a quit button, so the user must either update or leave; update and quit
     * both finish the activity.
     */
    private void showUpgrade(int type,String msg,final String url){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity()).setTitle(R.string.alert_update)
        .setMessage(msg).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                startActivity(intent);
	                getActivity().finish();
				}
			});
        if(type==0){
        	builder.setNegativeButton(R.string.cancel, null);
        }else{
        	builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
	            	getActivity().finish();
	        }});
        	builder.setCancelable(false);
        }
        builder.show();
    }
    
    private void showEditPhoto(){
		Client mClient=App.getInstance().getClient();
		// uid 0 marks an unbound account; showBind(2) reopens this method after binding.
		if(mClient.getUid()==0){
			showBind(2);
		}else{ 
			// Both names carry the uid and the current milliseconds, so each opening gets fresh
			// files in the external storage root.
			mPhotoTempFile=new File(Environment.getExternalStorageDirectory(), "tmp_"+App.getInstance().getClient().getUid()+"_"+System.currentTimeMillis()+".png");
			mPhotoFile=new File(Environment.getExternalStorageDirectory(), "head_"+App.getInstance().getClient().getUid()+"_"+System.currentTimeMillis()+".png");
			EditListFragment.newInstance(new EditListFragment.OnEditListener(){
																
				@Override
				public void onEdit(int which) {
					// Row 0 of account_photo_upload takes a photo and row 1 picks one; any other
					// row does nothing.
					switch(which){
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
							break;
					}
				}
				
			},getString(R.string.account_edit),R.array.account_photo_upload)
			.show(getActivity().getSupportFragmentManager(), "dialog");
		}
    }
    
    private void showContact(){
		Client mClient=App.getInstance().getClient();
		// An unbound account binds first, and showBind(3) comes back here afterwards.
		if(mClient.getUid()==0){
			showBind(3);
		}else{
			MeActivity.invoke(getActivity(), R.string.settings_contact);
		}    	
    }
    private void pickPhoto(){

        // Request 100: the picker intent is given mPhotoFile as its target, together with 512, 512
        // and 1.
        Intent intent = AppUtil.getPhotoPickIntent(Uri.fromFile(mPhotoFile),512, 512, 1);
       
        startActivityForResult(intent, 100);
    }
    
    private void takePhoto(){
    	
        // Request 101: the camera writes to the temp file, which onActivityResult then sends to
        // crop.
        Intent intent = AppUtil.getPhotoCaptureIntentFile(Uri.fromFile(mPhotoTempFile));
        startActivityForResult(intent, 101);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageView avatar = (ImageView)mRootView.findViewById(R.id.list_header_account_icon);  
		Log.d(TAG, "onActivityResultonActivityResultonActivityResultAccountDetailFragmentAccountDetailFragmentAccountDetailFragment");
        
        // Cancelled or failed results are ignored. 101 (camera) leads to 102 (crop into
        // mPhotoFile). 100 (picker) and 102 both end by showing mPhotoFile and uploading it, so
        // these codes must stay in step with pickPhoto, takePhoto and crop.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 100:
            case 102:
    			Bundle args=new Bundle();
    			args.putBoolean("round", true);
            	// Shows the local file at once, before the upload finishes.
            	imageDownloader.download("file://"+mPhotoFile.getAbsolutePath(), avatar,args);
            	
            	uploadAvatar();
                break;
                
            case 101:
                final Uri input=Uri.fromFile(mPhotoTempFile);
                final Uri output=Uri.fromFile(mPhotoFile);
                crop(input, output);
                break;
            }
        }
    }
    
    private void crop(Uri input,Uri output){

        // Starting the crop can throw, for example when no installed app handles the intent; the
        // message is shown as a toast and the photo goes no further.
        try {
            Intent intent = AppUtil.getPhotoCropIntent(input, output,256, 256, 1);
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            Toast toast=Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void showEditNameDialog(){
		Client mClient=App.getInstance().getClient();
    	// An unbound account binds first, then showBind(1) reopens this dialog.
    	if(App.getInstance().getClient().getUid()==0){
    		showBind(1);
    	}else{
	    	EditTextFragment.newInstance(getString(R.string.account_change_name), 
	    			(InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_CLASS_TEXT), getString(R.string.hint_name), mClient.getName(), new EditTextFragment.OnEditListener(){
	           @Override
			   public void onEdit(String value) {
	        	   // Compared before setName runs. With the name "abc", submitting "abc" leaves
	        	   // the flag as it was, while "abd" sets it to true.
	        	   mDataChanged=mDataChanged|!mClient.getName().equals(value);
				   mClient.setName(value);
	               TextView name = (TextView)mRootView.findViewById(R.id.list_header_account_name);
	               name.setText(value);
	               // The name is stored and shown locally before updateNick checks its length or
	               // sends it.
	               updateNick();
		}}).show(getActivity().getSupportFragmentManager(), "dialog");
    	}
    }
    
    public void shareApp(){
        // Fixed title and body text for sharing; the title also heads the chooser.
        final String title="全家服";  
        final String text="  家装维修、电脑维修、光纤组网，全家服全搞定；\n享受方便、快捷、有保障的家庭维修服务。快速预约商户，轻松管理订单，在线快捷支付。\n http://www.homeservice.example";

        Intent intent=new Intent(Intent.ACTION_SEND);  
        // Sent as text/html with the body in EXTRA_TEXT, so the chooser lists apps that accept
        // that type.
        intent.setType("text/html");  
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);  

        getActivity().startActivity(Intent.createChooser(intent, title));
    } 
    
    /**
     * from tells which action to resume after a successful bind: 1 is the name edit, 2 the photo
     * edit, 3 contacts, and any other value resumes nothing.
     */
    public void showBind(int from){
		
		FragmentHelper.showDialog(getFragmentManager(),
				AccountBindFragment.newInstance(new AccountBindFragment.OnBindListener(){
					@Override
					public void onBind(Client c) {
						// The client is stored first, because update and the resumed action both
						// read it from App and must see the new uid.
						App.getInstance().setClient(c);
				        update();
						switch(from){
							case 1:
								showEditNameDialog();
								break;
							case 2:
								showEditPhoto();
								break;
							case 3:
								showContact();
								break;
						}
					}					
				}));		
	}   
    
    private void uploadAvatar(){
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>(){													
			@Override
			protected Integer doInBackground(String... params) {
    	        // Runs on the background thread. The client's photo is set to the local file URI
    	        // before the upload, whatever the upload's result.
    	        Log.e(TAG, "mPhotoFile="+mPhotoFile.length()/1024+"k");
	        	Client mClient=App.getInstance().getClient();
	        	mClient.setPhoto("file://"+mPhotoFile.getAbsolutePath());
	            HttpHelper helper=new HttpHelper(getActivity());
				return helper.uploadAvatar(mPhotoFile);
			}
        	@Override
			protected void onPostExecute(Integer result) {
        		if(result==0){
        			Toast.makeText(App.getInstance(), R.string.success_commit, Toast.LENGTH_LONG).show();
        		}else{
        			Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
        		}
           }
        };
        AppUtil.startTask(task, new String[0]);
    }
    
    private void updateNick(){
    	if(mDataChanged){
        	Client mClient=App.getInstance().getClient();
	    	// Names over 11 characters are refused before any request: 11 characters pass, while
	    	// 12 show error_invalid_name_too_long.
	    	if(mClient.getName().length()>11){
	        	Toast.makeText(getActivity(), R.string.error_invalid_name_too_long, Toast.LENGTH_LONG).show();
	    	}else{
	            AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>(){													
					@Override
					protected Integer doInBackground(String... params) {
			            HttpHelper helper=new HttpHelper(getActivity());
						return helper.updateNick();
					}
		        	@Override
					protected void onPostExecute(Integer result) {
		        		if(result==0){
		        			Toast.makeText(App.getInstance(), R.string.success_commit, Toast.LENGTH_LONG).show();
		        		}else{
		        			Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
		        		}
		           }
		        };
		        AppUtil.startTask(task, new String[0]);
	    	}    	
        }
    }
    
    /**
     * Called by the bind listener; it redraws the avatar and name from App's client and refreshes
     * the rows, and does nothing when there is no client.
     */
    public void update(){		
    	Client mClient=App.getInstance().getClient();
    	if(mClient!=null){
        	Bundle args=new Bundle();
			args.putBoolean("round", true);
			if(!TextUtils.isEmpty(mClient.getPhoto())){
				mImageDownloader.download(mClient.getPhoto(), iconView,args);
			}
	        nameView.setText((TextUtils.isEmpty(mClient.getName())?getString(R.string.default_name):mClient.getName()));
	        mAccountDetailAdapter.notifyDataSetChanged();
    	}
	}

}
