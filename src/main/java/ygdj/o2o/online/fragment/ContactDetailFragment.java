/*
 * Edits one saved contact as a single pager page. The fields show the contact's name, phone and
 * address. Buttons make it the default or delete it. Edited text is written back to the SQLite
 * store when the fragment is destroyed. The shared ContactPagerAdapter and this page's index come
 * from newInstance, and the adapter is told about deletes and default changes.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.ContactPagerAdapter;
import ygdj.o2o.online.sql.SQLiteHelper;

public class ContactDetailFragment extends Fragment implements View.OnClickListener {
	protected static final String TAG = ContactDetailFragment.class.getName();
	
	Contact             mContact;
	ContactPagerAdapter mContactPagerAdapter;
	
	int index;
	boolean mDataChanged;
	
	View      mRootView;
	EditText  name;
	EditText  phone;
	EditText  address;
	ImageView isDefault;
	
	/**
	 * Keeps the contact, adapter and page index in plain fields; index is the position handed back
	 * to the adapter on delete.
	 */
	public static ContactDetailFragment newInstance(ContactPagerAdapter contactPagerAdapter, Contact contact, int index) {
		ContactDetailFragment f = new ContactDetailFragment();
		f.mContact = contact;
		f.mContactPagerAdapter = contactPagerAdapter;
		f.index = index;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mDataChanged = false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contact_detail, null);

		// initialize the UI elements
		name   = (EditText)  v.findViewById(R.id.contact_name);
		phone  = (EditText)  v.findViewById(R.id.contact_phone);
		address = (EditText) v.findViewById(R.id.contact_address);
		isDefault = (ImageView) v.findViewById(R.id.contact_isdefault);

		// set the values
		name.setText(mContact.getName());
		phone.setText(mContact.getPhone());
		address.setText(mContact.getAddress());

		// add listeners
		v.findViewById(R.id.contact_button_delete).setOnClickListener(this);

		mRootView = v;
		
		// Must run after mRootView is set, because initView finds the default button through it.
		initView();
		
		return v;
	}

	void initView() {
		// set the default button
		isDefault.setVisibility(mContact.isDefault() ? View.VISIBLE : View.GONE);

		Button setDefault = (Button) mRootView.findViewById(R.id.contact_button_default);
		setDefault.setOnClickListener(this);
		// While this contact is already the default, the button is both disabled and unclickable.
		setDefault.setEnabled(!mContact.isDefault());
		setDefault.setClickable(!mContact.isDefault());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_button_default: {
			// The in-memory flag is set before the database write and stays true even if
			// setDefaultContact returns false.
			mContact.setDefault(true);
			setDefault(mContact);
			break;
		}
		case R.id.contact_button_delete: {
			deleteContact();
			break;
		}
		default:
			break;
		}
	}

	private void deleteContact() {
		// The contact is removed from the database first, then the adapter drops the page at
		// index.
		SQLiteHelper.getInstance(getActivity()).deleteContact(mContact.getId());
		// Let the pager adapter update the list
		mContactPagerAdapter.delete(index);
	}

	private void setDefault(Contact contact) {
		boolean succ = SQLiteHelper.getInstance(getActivity()).setDefaultContact(contact.getId());
		if (succ) {
			// Only after a successful write is the marker refreshed, the button disabled and the
			// adapter given the new default.
			initView();
			mContactPagerAdapter.changeDefault(contact);
		}
	}
	
	private void updateContact(Contact contact) {
		if (contact != null) {
			// Nothing is written unless at least one field differs from the stored values.
			if (!contact.getName().equals(name.getText().toString()) || 
					!contact.getAddress().equals(address.getText().toString()) || 
					!contact.getPhone().equals(phone.getText().toString())) {
				// if the user has changed something
				contact.setName(name.getText().toString());
				contact.setAddress(address.getText().toString());
				contact.setPhone(phone.getText().toString());
				SQLiteHelper.getInstance(getActivity()).updateContact(contact);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The EditText fields are still referenced by the fragment here, so their text can be read
		// after the view is gone.
		updateContact(mContact);
	}
}
