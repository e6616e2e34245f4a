package ygdj.o2o.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import larry.util.ImageDownloader;

import ygdj.o2o.model.ShopItem;
import ygdj.o2o.online.R;

/**
 * Shop item rows with +/- buttons. A button changes the item's own count and then tells the
 * listener. Out of stock items (status 1) show the mark instead of the buttons.
 */
public class ShopItemListAdapter extends BaseAdapter {
	Context mContext;
	ShopItem[] mData;
	ImageDownloader mImageDownloader;
	OnChangeListener mListener;
	LayoutInflater mLayoutInflater;

	public interface OnChangeListener {
		void change(ShopItem item);
	}

	public ShopItemListAdapter(Context ctx, ShopItem[] data, ImageDownloader imageDownloader, OnChangeListener listener) {
		mContext = ctx;
		mData = data;
		mImageDownloader = imageDownloader;
		mListener = listener;
		mLayoutInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged.
	 */
	public void setData(ShopItem[] data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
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
			convertView = mLayoutInflater.inflate(R.layout.list_item_shop, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.shop_item_icon);
			holder.hot = convertView.findViewById(R.id.shop_item_title);
			holder.name = (TextView) convertView.findViewById(R.id.shop_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.shop_item_price);
			holder.unit = (TextView) convertView.findViewById(R.id.shop_item_unit);
			holder.lack = convertView.findViewById(R.id.shop_item_lack);
			holder.edit = convertView.findViewById(R.id.shop_item_edit);
			holder.minus = convertView.findViewById(R.id.shop_item_count_minus);
			holder.plus = convertView.findViewById(R.id.shop_item_count_plus);
			holder.count = (TextView) convertView.findViewById(R.id.shop_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ShopItem item = mData[position];
		holder.name.setText(item.getName());
		holder.price.setText(mContext.getString(R.string.price, item.getPrice()));
		holder.unit.setText(mContext.getString(R.string.unit, item.getUnits()));
		holder.hot.setVisibility(item.isHot() ? View.VISIBLE : View.GONE);
		if (!TextUtils.isEmpty(item.getLogo())) {
			mImageDownloader.download(item.getLogo(), holder.icon);
		}

		boolean lack = item.getStatus() == 1;
		holder.lack.setVisibility(lack ? View.VISIBLE : View.GONE);
		holder.edit.setVisibility(lack ? View.GONE : View.VISIBLE);
		// The minus button and count show only while the item is in the cart.
		holder.minus.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.count.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.count.setText(String.valueOf(item.getCount()));
		holder.minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getCount() > 0) {
					item.setCount(item.getCount() - 1);
					mListener.change(item);
					notifyDataSetChanged();
				}
			}
		});
		holder.plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setCount(item.getCount() + 1);
				mListener.change(item);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		View hot;
		TextView name;
		TextView price;
		TextView unit;
		View lack;
		View edit;
		View minus;
		View plus;
		TextView count;
	}
}
