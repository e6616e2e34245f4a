/*
 * Builds the order form for one service category and submits it. onCreate loads the category named
 * by the "cid" argument, the client, the saved contacts and an empty Order, and onCreateView fills
 * and wires the views through initView. Photos chosen, taken or cropped come back through
 * onActivityResult, which adds a tile with addGridItem and records the file in the order's local
 * photo map. The menu's special button calls confirmOrder, which checks the fields, fills the
 * shared mHttpPara map and mFormFiles list, and posts both from an AsyncTask through
 * HttpHelper.addOrder. Only category id 100 shows and requires a work time, which an
 * OrderTimeFragment dialog sets.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import larry.util.AppUtil;
import larry.util.BitmapUtil;
import larry.util.FileUtil;
import larry.util.ImageDownloader;
import larry.util.Log;

import ygdj.o2o.model.Category;
import ygdj.o2o.model.Client;
import ygdj.o2o.model.Contact;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.MasterListActivity;
import ygdj.o2o.online.OrderActivity;
import ygdj.o2o.online.PhotoActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.WebActivity;
import ygdj.o2o.online.adapter.ContactListAdapter;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

public class OrderNewFragment extends BaseFragment {
  protected static final String TAG = OrderNewFragment.class.getName();


  Order mOrder;

  Client mClient;
  
  Category category;

  LayoutInflater inflater;
  File mPhotoTempFile,
  currentPhotoFile;

  EditText nameView,phoneView,addressView,descView;
  TextView timeView;


  GridLayout mPhotoContainer;
  List<HttpHelper.FormFile> mFormFiles;

  ImageDownloader mImageDownloader;
  
  ArrayList<Contact> mContacts;

  /**
   * A cid is stored only when positive; otherwise the bundle stays empty and onCreate reads it
   * back as 0 and looks that id up unchanged.
   */
  public static OrderNewFragment newInstance(long cid){
    Log.d(TAG,"cid++++++++++++++++++"+cid);
    OrderNewFragment f= new OrderNewFragment();
    Bundle bundle=new Bundle();
    if(cid>0){
      bundle.putLong("cid",cid);
    }
    f.setArguments(bundle);
    return f;
  }


  public OrderNewFragment() {
    super();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The long id is narrowed to int for the lookup, and category is used below with no null
    // check, so the lookup has to find a category.
    long cid=getArguments().getLong("cid");
    category=App.getInstance().findCategoryById((int)cid);
    mClient=App.getInstance().getClient();
    mOrder=new Order();
    mFormFiles= new ArrayList<HttpHelper.FormFile>();
    mHttpPara= new HashMap<String, String>();
    // Contacts are read once here, so showContact does not see contacts saved later until the
    // fragment is created again.
    mContacts=SQLiteHelper.getInstance(getActivity()).getAllContact();
    mImageDownloader=((BaseActivity)getActivity()).getImageDownloader();
    mPhotoUrls=new ArrayList<String>();
    
    getActivity().setTitle(category.getTitle());

  }
  @Override
  public void onResume() {
    getActivity().setTitle(category.getTitle());
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflating with a null parent means the root's layout params from the XML are not applied by
    // the inflater.
    View v=inflater.inflate(R.layout.fragment_order_new, null);
    mRootView=v;
    initView(inflater);
    return v;
  }

  void initView(LayoutInflater inflater){
    this.inflater =inflater;

    int width= getActivity().getResources().getDisplayMetrics().widthPixels;
    int itemWidth=width;
    // The banner spans the screen width at a 108:44 ratio; for example, 1080 px wide gives
    // 1080*44/108 = 440 px tall.
    int itemHeight=itemWidth*44/108;
    FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(itemWidth, itemHeight);
    ImageView categoryCover=(ImageView) mRootView.findViewById(R.id.order_category_bg);
    categoryCover.setLayoutParams(flp);
    if(!TextUtils.isEmpty(category.getImageUrl())){
      mImageDownloader.download(category.getImageUrl(),categoryCover);
    }else{
      categoryCover.setImageResource(R.drawable.bg_master);
    }

    View feeView=mRootView.findViewById(R.id.order_fee);
    feeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPriceDetail();
      }
    });

    TextView infoView=(TextView) mRootView.findViewById(R.id.order_masters);
    infoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMasterList();
      }
    });

    nameView=(EditText) mRootView.findViewById(R.id.order_contact_name);
    // These client values are only the fallback, because a default contact found further down
    // overwrites both fields.
    nameView.setText(App.getInstance().getClient().getName());

    phoneView=(EditText) mRootView.findViewById(R.id.order_contact_phone);
    phoneView.setText(App.getInstance().getClient().getPhone());

    addressView=(EditText) mRootView.findViewById(R.id.order_contact_address);

    descView=(EditText) mRootView.findViewById(R.id.order_desc);

    mPhotoContainer=(GridLayout) mRootView.findViewById(R.id.order_photo_grid);

    ImageView locationView=(ImageView) mRootView.findViewById(R.id.order_location);
    locationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When no location is known, the tap does nothing.
        if (App.getInstance().getBDLocation() != null) {
          addressView.setText(App.getInstance().getBDLocation().getAddrStr());
        }
      }
    });
    mRootView.findViewById(R.id.order_contact_select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showContact(nameView,phoneView,addressView);
      }
    });

    timeView=(TextView) mRootView.findViewById(R.id.order_time_text);
    timeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDatetimeDialog();
      }
    });
    // This row is shown only for category 100, the same case in which confirmOrder requires a time
    // and sends svtm.
    mRootView.findViewById(R.id.order_work_time).setVisibility(category.getId()==100?View.VISIBLE:View.GONE);
    //加载联系人信息
    Contact defaultContact=SQLiteHelper.getInstance(getActivity()).getDefaultContact();
    if(defaultContact!=null){
      nameView.setText(defaultContact.getName());
      phoneView.setText(defaultContact.getPhone());
      addressView.setText(defaultContact.getAddress());
    }else if(App.getInstance().getBDLocation()!=null){

    }
    //初始化图片+号
    addGridItem(null);
  }

  private void showMasterList() {
    MasterListActivity.invoke(getActivity(), category.getId()+"", 1);
  }

  private void showPriceDetail() {
    // The base address comes from the ygdj.service system property, with the default used when it
    // is unset, and the category id goes in the query.
    String url=System.getProperty("ygdj.service", "http://service.example") + "//vhtml/cdetail.vhtml?id=" + category.getId();
    WebActivity.invoke(getActivity(), url, getString(R.string.master_fee),0L);
  }
  
  private void showDatetimeDialog(){
    FragmentHelper.showDialog(getFragmentManager(),OrderTimeFragment.newInstance(new OrderTimeFragment.OnEditListener(){
      @Override
      public void onEdit(String daytime) {
        // This field keeps the picked text, but for category 100 confirmOrder reads the time again
        // from timeView before checking it.
        time=daytime;
        timeView.setText(time);
      }
    }));
  }

  private void showContact(final EditText name,final EditText phone,final EditText address){
    // With no saved contacts there is no list to show, so only a toast appears and no dialog
    // opens.
    if(mContacts==null||mContacts.isEmpty()){
      Toast.makeText(getActivity(), R.string.error_no_contact, Toast.LENGTH_LONG).show();
      return;
    }
    final ListView listView=(ListView) View.inflate(getActivity(), R.layout.dialog_list, null);
    final AlertDialog dialog=new AlertDialog.Builder(getActivity())
        .setTitle(R.string.hint_contact_choose)
        .setView(listView)
        .create();
    listView.setAdapter(new ContactListAdapter(getActivity(),mContacts,false));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes mContacts directly, which is the same list the adapter was given,
        // so the rows and the contacts line up.
        Contact contact=mContacts.get(position);
        name.setText(contact.getName());
        phone.setText(contact.getPhone());
        address.setText(contact.getAddress());
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  //图片九宫格数据
  ArrayList<String> mPhotoUrls;
  void addGridItem(final String path){
    int width=getResources().getDisplayMetrics().widthPixels-getResources().getDimensionPixelSize(R.dimen.padding_page)*2;
    int margin=5;
    int columnCount=4;
    // Tiles use three quarters of the padded width, less 40 px, split over 4 columns; for example,
    // with 1000 px, (750-40)/4 = 177 px square.
    int itemWidth=(width*3/4-40)/columnCount;
    int itemHeight=itemWidth;
    View item=inflater.inflate(R.layout.grid_item_photo, null);
    item.setTag(path);
    if(item!=null){
      ImageView imageView=((ImageView)item.findViewById(R.id.gird_item_photo_img));
      final ImageView deleteView=((ImageView)item.findViewById(R.id.gird_item_photo_del));
      GridLayout.LayoutParams glp=new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
      glp.width=itemWidth;
      glp.height=itemHeight;
      glp.setMargins(margin, 0,margin, margin);
      glp.columnSpec=GridLayout.spec(GridLayout.UNDEFINED,1);
      glp.rowSpec=GridLayout.spec(GridLayout.UNDEFINED,1);
      glp.setGravity(Gravity.FILL);
      item.setLayoutParams(glp);
      if(mPhotoContainer.getChildCount()==0||path==null){
        mPhotoContainer.addView(item);
        deleteView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.icon_add_photo);
        item.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showEditPhoto();
          }
        });
      }else{
        final String url= "file://"+path;
        // The URLs are added in the same order as the photo tiles, and both come before the "+"
        // tile, so a URL's index in this list equals its tile's child index.
        mPhotoUrls.add(url);
        deleteView.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The child index is taken before the URL is removed, which keeps it in step with the
            // tile positions.
            mPhotoContainer.removeViewAt(mPhotoUrls.indexOf(url));
            mPhotoUrls.remove(url);
            mOrder.getLocalPhotoUrls().remove(path);
            //从满额删到7张时，补回添加图片项
            if(mPhotoUrls.size()==7){
              addGridItem(null);
            }
          }
        });
        // Inserting at childCount-1 keeps the "+" tile last.
        mPhotoContainer.addView(item,mPhotoContainer.getChildCount()-1);
        //显示图片
        mImageDownloader.download(url,imageView);
        //查看大图
        item.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {
            //查看大图
            PhotoActivity.invoke(getActivity(),mPhotoUrls,mPhotoUrls.indexOf(url));
          }
        });
        // Nine children means 8 photos plus the "+" tile. Removing index 8 drops the "+", so no
        // further photo can be added until one is deleted.
        if(mPhotoContainer.getChildCount()==9){
          mPhotoContainer.removeViewAt(8);
        }
      }
    }
  }

  //  菜单
  @Override
  public void initMenu() {
    setMenuLeft(false, 0, null);
    setMenuRight(false, 0, null);
    setMenuSpecial(true, R.drawable.icon_preorder,R.string.order_op_open,  new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmOrder(mClient);
      }
    });
  }

  Map<String, String> mHttpPara;
  String time;
  //提交服务请求
  public void confirmOrder(final Client client){
    // uid goes into the map before validation, so it is set even when a check fails.
    mHttpPara.put("uid",String.valueOf(client.getUid()));
    long cId=getArguments().getLong("cid");
    //验证入参
    final String address= addressView.getText().toString();
    if(TextUtils.isEmpty(address)){
      addressView.setError(getString(R.string.error_invalid_address));
      return;
    }else if(address.length()>128){
      addressView.setError(getString(R.string.error_invalid_address));
      return;
    }
    //校验电话：为11位的数字
    String phone= phoneView.getText().toString();
    if(TextUtils.isEmpty(phone)){
      phoneView.setError(getString(R.string.error_invalid_phone));
      return;
    }else if(TextUtils.isDigitsOnly(phone)&&phone.length()==11){

    }else {
      phoneView.setError(getString(R.string.error_invalid_phone_too_long));
      return;
    }
    //校验姓名：限制在11个字符以内
    final String name= nameView.getText().toString();
    if(TextUtils.isEmpty(name)){
      nameView.setError(getString(R.string.error_invalid_name));
      return;
    }else if(name.length()>11){
      nameView.setError(getString(R.string.error_invalid_name_too_long));
      return;
    }
    //校验地址不为空
    if(TextUtils.isEmpty(address)){
      Toast.makeText(getActivity(), R.string.error_invalid_address, Toast.LENGTH_LONG).show();
      return;
    }
    if(category.getId()==100){
      time= timeView.getText().toString();
      //校验工作时间：需已选择，以数字开头
      if(TextUtils.isEmpty(time)||!Character.isDigit(time.charAt(0))){
        Toast.makeText(getActivity(), R.string.error_invalid_work_time, Toast.LENGTH_LONG).show();
        return;
      }
    }

    // svtp is the raw cid argument, not category.getId().
    mHttpPara.put("svtp",String.valueOf(cId));
    mHttpPara.put("name",name);
    mHttpPara.put("mb",phone);
    mHttpPara.put("addr",address);
    if(category.getId()==100){
      mHttpPara.put("svtm",time);	
    }
    mHttpPara.put("qtxt",descView.getText().toString());

    // The file list is rebuilt from the order's photo map on every submit, so photos deleted from
    // the grid are not sent. The voice file is added last, and only when it exists on disk.
    mFormFiles.clear();
    for(Iterator<File> photoFileItr=mOrder.getLocalPhotoUrls().values().iterator();photoFileItr.hasNext();){
      File photo=photoFileItr.next();
      mFormFiles.add(new HttpHelper.FormFile(photo));
    }
    //语音文件
    if(mOrder.getVoiceFile()!=null&&mOrder.getVoiceFile().exists()){
      mFormFiles.add(new HttpHelper.FormFile(mOrder.getVoiceFile()));
    }

    //启动异步任务上传数据
    AsyncTask<Order, Void, Integer> task=new AsyncTask<Order, Void, Integer>() {
      @Override
      protected void onPreExecute() {
        showLoading();
      }
      @Override
      protected void onPostExecute(Integer result) {
        closeLoading();
        if(result==0){
          Toast.makeText(App.getInstance(), R.string.success_order_publish, Toast.LENGTH_LONG).show();
          if(getActivity()!=null){
            HomeActivity.invoke(getActivity(), 2);
          }
        }else{
          Toast.makeText(App.getInstance(), R.string.error_net, Toast.LENGTH_LONG).show();
        }
      }
      @Override
      protected Integer doInBackground(Order... orders) {
        // mFormFiles and mHttpPara are read on the background thread here, so a second submit
        // while this one runs would change them mid-upload.
        return new HttpHelper(getActivity()).addOrder(mFormFiles, mHttpPara);
      }
    };
    AppUtil.startTask(task,new Order[]{mOrder});
  }

  private void success(Result<Order> result) {
    Order order=result.getData();
    closeLoading();
    getActivity().finish();
    OrderActivity.invoke(getActivity(), order,1);
  }

  //------处理图片上传事件------
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Log.d(TAG,"onActivityResultonActivityResultonActivityResultAccountDetailFragmentAccountDetailFragmentAccountDetailFragment");
    // The request codes match the calls below: 100 is pick, 101 is capture and 102 is crop. Codes
    // 100 and 102 both expect the image to be written to currentPhotoFile already.
    switch (requestCode) {
    // 选图或裁剪完成
    case 100:
    case 102:
      // resultCode is not checked, so the file length is the only guard; a file that was never
      // written has length 0 and adds nothing.
      if(mPhotoContainer!=null&&currentPhotoFile.length()>0){
        addGridItem(currentPhotoFile.getAbsolutePath());
        mOrder.getLocalPhotoUrls().put(currentPhotoFile.getAbsolutePath(),currentPhotoFile);
      }
      break;
    // 拍照完成，保存后再裁剪
    case 101:
      // The captured bitmap is read from the "data" extra, saved to mPhotoTempFile and cropped
      // into currentPhotoFile. The crop then returns with code 102, which adds the tile.
      Bundle extras = data != null ? data.getExtras() : null;
      if (extras != null && extras.get("data") != null) {
        Bitmap imageBitmap = (Bitmap) extras.get("data");
        Log.d(TAG, imageBitmap.getWidth()+"======"+imageBitmap.getHeight());
        BitmapUtil.saveBitmapToFile(imageBitmap, mPhotoTempFile);
        Uri input=Uri.fromFile(mPhotoTempFile);
        Uri output=Uri.fromFile(currentPhotoFile);
        crop(input, output);
      }
      break;

    default:
      break;
    }
  }

  private void crop(Uri input,Uri output) {
    try {
      // The crop asks for 256 by 256 output; any exception while starting it is shown as a short
      // toast instead of being thrown.
      Intent intent = AppUtil.getPhotoCropIntent(input, output,256,256,1);
      startActivityForResult(intent, 102);
    } catch (Exception e) {
      Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
  private void showEditPhoto(){

    EditListFragment.newInstance(new EditListFragment.OnEditListener(){
      @Override
      public void onEdit(int which) {
        // Item 0 takes a photo and item 1 picks one, following the order of the
        // account_photo_upload array.
        switch (which) {
        case 0:
          takePhoto();
          break;
        case 1:
          pickPhoto();
          break;
        default:
          break;
        }

      }

    }, getString(R.string.order_photo_add), R.array.account_photo_upload).show(getActivity().getSupportFragmentManager(), "dialog");
  }
  private void getPhotoFile(){
    // Each pick or capture makes fresh file names from the current time, so each photo gets its
    // own path. addGridItem and the photo map both rely on that, since they key on the path.
    currentPhotoFile=new File(FileUtil.instance().getCacheImageDir(),"IG-"+System.currentTimeMillis());
    mPhotoTempFile=new File(FileUtil.instance().getCacheImageDir(),"TMP-"+System.currentTimeMillis());
  }

  private void pickPhoto() {
    getPhotoFile();
    // The picker is asked for 512 by 512 output written into currentPhotoFile, and it returns with
    // code 100.
    Intent intent= AppUtil.getPhotoPickIntent(Uri.fromFile(currentPhotoFile),512,512,1);
    startActivityForResult(intent, 100);
  }

  private void takePhoto() {
    getPhotoFile();
    // The capture target is mPhotoTempFile, and it returns with code 101, which then starts the
    // crop.
    Intent intent= AppUtil.getPhotoCaptureIntent(Uri.fromFile(mPhotoTempFile),512,512,1.0F);
    startActivityForResult(intent, 101);
  }
}
