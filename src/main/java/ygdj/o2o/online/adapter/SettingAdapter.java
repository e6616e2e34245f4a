/*
 * Feeds a fixed settings menu of six entries into a list, pairing each string key in mShowKeys
 * with the icon at the same index in resId. The contact entry shows the default contact from
 * SQLiteHelper when one exists. The bind entry shows the client's phone once it is set. refresh
 * reloads the contact and redraws.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.App;
import ygdj.o2o.online.R;
import ygdj.o2o.online.sql.SQLiteHelper;

public class SettingAdapter extends BaseAdapter {

	/**
	 * The two arrays are parallel: getCount uses the length of mShowKeys, and getView indexes
	 * resId by the same position, so both need the same length and order.
	 */
	int[] mShowKeys = { R.string.settings_bind , R.string.settings_contact, R.string.settings_update,R.string.settings_feedback, R.string.settings_help, R.string.settings_about };
	int[] resId = { R.drawable.icon_phone,R.drawable.icon_address, R.drawable.icon_update, R.drawable.icon_feedback, R.drawable.icon_help, R.drawable.icon_about };
	LayoutInflater mLayoutInflater;
	Context mContext;
	Contact defaultContact;
	
	/**
	 * The default contact is loaded once here; later changes appear only after refresh is called.
	 */
	public SettingAdapter(Context ctx) {
		mLayoutInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		defaultContact = SQLiteHelper.getInstance(mContext).getDefaultContact();
	}
	
	
	public void refresh(){
		defaultContact = SQLiteHelper.getInstance(mContext).getDefaultContact();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShowKeys == null ? 0 : mShowKeys.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the client's phone for the bind key when the phone is not empty, and the default
		// Contact object for the contact key when one is loaded. Every other case returns the
		// key's resource text.
		return mShowKeys == null ? null : 
				(mShowKeys[position] == R.string.settings_bind ?  (TextUtils.isEmpty(App.getInstance().getClient().getPhone()) ? mContext.getText(mShowKeys[position]) : App.getInstance().getClient().getPhone())
						: (mShowKeys[position] == R.string.settings_contact && defaultContact != null ? defaultContact : mContext.getText(mShowKeys[position])));
	}

	@Override
	public long getItemId(int position) {
		// The string resource id serves as the item id.
		return mShowKeys[position];
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mShowKeys == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_null, null);
		} else {
			final ViewHolder holder;
			// A recycled view is reused only if its id is list_item_setting; any other view, such
			// as the empty placeholder, gets a fresh inflation.
			if (convertView == null || convertView.getId() != R.id.list_item_setting) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.list_item_setting, null);
				holder.title = (TextView) convertView.findViewById(R.id.list_item_setting_title);
				holder.phone = (TextView) convertView.findViewById(R.id.list_item_setting_contact_phone);
				holder.address = (TextView) convertView.findViewById(R.id.list_item_setting_contact_address);
				holder.icon = (ImageView) convertView.findViewById(R.id.list_item_setting_icon_left);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(resId[position]);
			//默认联系人
			if(mShowKeys[position] == R.string.settings_contact && defaultContact != null){
				holder.title.setText(defaultContact.getName());
				holder.phone.setText(defaultContact.getPhone());
				holder.address.setText(defaultContact.getAddress());
				holder.phone.setVisibility(View.VISIBLE);
				holder.address.setVisibility(View.VISIBLE);
			}else{
				final String text = (String) getItem(position);
				holder.title.setText(text);
				holder.phone.setVisibility(View.GONE);
				holder.address.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView icon;
		TextView phone;
		TextView address;
	}
	
}
