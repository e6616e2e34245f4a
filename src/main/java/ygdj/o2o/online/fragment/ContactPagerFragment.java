/*
 * Shows the user's saved contacts from SQLiteHelper in a swipeable list and lets the user add or
 * delete contacts and pick a default one. An AsyncTask loads the contacts into mContacts and
 * passes them to the adapter. After that, each list gesture changes the database and the adapter
 * together: a swipe deletes a row and offers an undo that writes it back, and a tap marks one
 * contact as default. The action bar icon opens a sliding panel whose form is prefilled from the
 * client and the last location, and its add button validates the fields before saving.
 */
package ygdj.o2o.online.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import larry.util.AppUtil;
import larry.widget.EnhancedListView;
import larry.widget.SlidingUpPanelLayout;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.App;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.ContactListAdapter;
import ygdj.o2o.online.sql.SQLiteHelper;

public class ContactPagerFragment extends BaseFragment {
  SlidingUpPanelLayout mRootView;
  ContactListAdapter mAdapter;
  /**
   * Stays null until the result of loadContact arrives. On a successful insert, addContact appends
   * to it and passes it to the adapter again.
   */
  List<Contact> mContacts;
  /**
   * Label shown when the loaded list is null or empty. It is hidden once a contact is added.
   */
  TextView empty;

  public static ContactPagerFragment newInstance() {
    ContactPagerFragment f = new ContactPagerFragment();
    return f;
  }

  @Override
  public void onResume() {
    // The title is set on every resume, so it comes back when the user returns to this fragment.
    getActivity().setTitle(R.string.order_contact);    
    super.onResume();
  }
  
  @Override
  void initActionbar() {
    super.initActionbar();
    
    // The right action bar icon is the only way into the add form.
    ImageView right = (ImageView)actionbarContent.findViewById(R.id.actionbar_icon_right);
    right.setVisibility(View.VISIBLE);
    right.setImageResource(R.drawable.icon_publish);
    right.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        showAddContact();
      }});
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View v = inflater.inflate(R.layout.fragment_contact_list, null);
     mRootView = (SlidingUpPanelLayout)v;
     EnhancedListView mListView = (EnhancedListView)v.findViewById(R.id.contact_list);
     mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
      @Override
      public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
        final Contact item = (Contact) mAdapter.getItem(position);
        mAdapter.remove(position);
        deleteContact(item);

        return new EnhancedListView.Undoable() {
          @Override
          public void undo() {
            mAdapter.insert(position, item);
            addContact(item);
          }
        };
      }  
     });

     mListView.enableSwipeToDismiss();
     mListView.setSwipingLayout(R.id.list_item_contact_swipe);
     mListView.setSwipeDirection(EnhancedListView.SwipeDirection.START);
     // mContacts may still be null here; the rows arrive later through updateData in loadContact.
     mAdapter = new ContactListAdapter(getActivity(), mContacts, true);
     mListView.setAdapter(mAdapter);
     mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // The position indexes mContacts directly, so the fragment's list and the adapter's rows
         // must stay in the same order.
         setDefault(mContacts.get(position));
       }
     });
     
     // Loads only once per fragment instance; a view rebuilt later reuses the list it already
     // holds.
     if (mContacts == null) {
       loadContact();
     }
     // This is assigned after the task starts, but onPostExecute runs on the UI thread after
     // onCreateView returns, so empty is set before it is used.
     empty = (TextView)v.findViewById(R.id.empty);
     return v;
  }
  private void deleteContact(Contact contact) {
    SQLiteHelper.getInstance(getActivity()).deleteContact(contact.getId());
 }
  private void setDefault(Contact contact) {
    // The database changes first; the in-memory flags change only if it reports success.
    boolean succ = SQLiteHelper.getInstance(getActivity()).setDefaultContact(contact.getId());
    if (succ){
      // The tapped id is set to true and every other contact still flagged as default is cleared.
      for(Contact c : mContacts) {
        if (c.getId() == contact.getId()) {
          c.setDefault(true);
          continue;
        }
        if (c.isDefault()) {
          c.setDefault(false);
        }
      }
      mAdapter.notifyDataSetChanged();
    }
  }
  
  public void showAddContact(){
    // The panel opens before it is filled, and the add button's listener is set again on each
    // opening.
    mRootView.expandPane();
    
    EditText nameView = (EditText)mRootView.findViewById(R.id.contact_name_edit);
    EditText phoneView = (EditText)mRootView.findViewById(R.id.contact_phone_edit);
    EditText addressView = (EditText)mRootView.findViewById(R.id.contact_address_edit);

    // Name and phone come from the current client. The address is filled only when a location is
    // known; otherwise the field keeps its earlier text.
    nameView.setText(App.getInstance().getClient().getName());
    phoneView.setText(App.getInstance().getClient().getPhone());
    if (App.getInstance().getBDLocation() != null) {
      addressView.setText(App.getInstance().getBDLocation().getAddrStr());
    }
    
    mRootView.findViewById(R.id.contact_button_add).setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        addContact();
      }});
  }
  private void addContact() {
    EditText nameView = (EditText)mRootView.findViewById(R.id.contact_name_edit);
    EditText phoneView = (EditText)mRootView.findViewById(R.id.contact_phone_edit);
    EditText addressView = (EditText)mRootView.findViewById(R.id.contact_address_edit);
    String name = nameView.getText().toString();
    String phone = phoneView.getText().toString(); 
    String address = addressView.getText().toString();
    // Checks run address, then phone, then name, and stop at the first failure, so each tap shows
    // at most one error. The address must be 1 to 128 characters, the phone exactly 11 digits, and
    // the name 1 to 11 characters. For example, the phone "1380013800" has 10 digits and gets the
    // too-long error.
    if (TextUtils.isEmpty(address)) {
    	addressView.setError(getString(R.string.error_invalid_address));
    } else if (address.length() > 128) {
        addressView.setError(getString(R.string.error_invalid_address));
    } else if (TextUtils.isEmpty(phone)) {// phone
      phoneView.setError(getString(R.string.error_invalid_phone));
    } else if (!TextUtils.isDigitsOnly(phone) || phone.length() != 11){
      phoneView.setError(getString(R.string.error_invalid_phone_too_long)); 
    } else if (TextUtils.isEmpty(name)) { //name
      nameView.setError(getString(R.string.error_invalid_name));
    } else if (name.length() > 11) {
      nameView.setError(getString(R.string.error_invalid_name_too_long));
    } else {
      
     Contact contact = new Contact(name, phone, address);
     // The first contact saved becomes the default.
     if (mContacts == null || mContacts.isEmpty()) {
       contact.setDefault(true);
     }
     boolean result =  SQLiteHelper.getInstance(getActivity()).addContact(contact);
     //TODO toast
     if (result) {
       mContacts.add(contact);
       empty.setVisibility(View.GONE);
       mAdapter.updateData(mContacts);
     }
      mRootView.collapsePane();
    }
  }
  
  /**
   * Used only by the swipe undo, which has already put the item back in the adapter; the insert
   * result is ignored.
   */
  private void addContact(Contact contact) {
    SQLiteHelper.getInstance(getActivity()).addContact(contact);
  }
  
  private void loadContact() {
    AsyncTask<Void, Void, List<Contact>> task = new AsyncTask<Void, Void, List<Contact>>() {
      @Override
      protected void onPreExecute(){}
      @Override
      protected List<Contact> doInBackground(Void... params) {
        return SQLiteHelper.getInstance(getActivity()).getAllContact();
      }
      @Override
      protected void onPostExecute(final List<Contact> result) {
        // The result is kept even when it is null or empty, so addContact can tell that no contact
        // exists yet and make its new one the default.
        mContacts = result;
        if (result == null || result.isEmpty()) {
          empty.setVisibility(View.VISIBLE);
        } else {
          empty.setVisibility(View.GONE);
          mAdapter.updateData(result);
        }
      }
    };

    AppUtil.startTask(task);
  }

  @Override
  public void initMenu() {
    // This screen shows no menu bar.
    getMenuBar().setVisibility(View.GONE);
  }
}
