package ygdj.o2o.online.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ygdj.o2o.model.Contact;
import ygdj.o2o.online.R;

/**
 * Rows of saved contacts: name, phone, address and the default mark. The caller's list is kept
 * itself, so positions match it and remove/insert change it. With animate true, rows entering at
 * the bottom slide into place.
 */
public class ContactListAdapter extends BaseAdapter {
	List<Contact> mData;
	LayoutInflater mLayoutInflater;
	boolean mAnimate;

	public ContactListAdapter(Context ctx, List<Contact> data, boolean animate) {
		mData = data;
		mAnimate = animate;
		mLayoutInflater = LayoutInflater.from(ctx);
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void insert(int position, Contact item) {
		mData.add(position, item);
		notifyDataSetChanged();
	}

	public void updateData(List<Contact> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_contact, null);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_contact_name);
			holder.phone = (TextView) convertView.findViewById(R.id.list_item_contact_phone);
			holder.address = (TextView) convertView.findViewById(R.id.list_item_contact_address);
			holder.isDefault = convertView.findViewById(R.id.list_item_contact_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mAnimate && position >= ((ListView) parent).getLastVisiblePosition()) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(convertView, "alpha", 0, 1),
					ObjectAnimator.ofFloat(convertView, "translationY", 150, 0));
			set.setDuration(500).start();
		}

		Contact contact = mData.get(position);
		holder.name.setText(contact.getName());
		holder.phone.setText(contact.getPhone());
		holder.address.setText(contact.getAddress());
		holder.isDefault.setVisibility(contact.isDefault() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView phone;
		TextView address;
		View isDefault;
	}
}
