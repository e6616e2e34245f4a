/*
 * Binds a list of Master records to the rows of a ListView, with an optional entrance animation.
 * getView inflates each row once and keeps its child views in a ViewHolder stored as the row's
 * tag. It then fills in the name, distance, place, rating, service years and times, a joined skill
 * list, the current and struck-through original prices, and the photo. The backing list is held by
 * reference, so remove and insert change the caller's list and then redraw, while setData only
 * swaps the reference.
 */
package ygdj.o2o.online.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import larry.util.FileUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.Skill;
import ygdj.o2o.online.R;

public class MasterAdapter extends BaseAdapter {

	private static final String TAG = MasterAdapter.class.getName();
	List<Master> mData;
	LayoutInflater mLayoutInflater;
	Context mContext;
	boolean mAnimate;
	ImageDownloader mImageDownloader;

	/**
	 * When animate is true, rows that appear at or past the last visible position slide in. The
	 * image downloader caches into FileUtil's cache image directory.
	 */
	public MasterAdapter(Context ctx, List<Master> data, boolean animate) {
		mData = data;
		mContext = ctx;
		mAnimate = animate;
		mLayoutInflater = LayoutInflater.from(ctx);
		mImageDownloader = new ImageDownloader(ctx, FileUtil.instance()
				.getCacheImageDir());
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void insert(int position, Master item) {
		mData.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; call notifyDataSetChanged after swapping the list.
	 */
	public void setData(List<Master> data) {
		mData = data;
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_master,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.master_icon);
			holder.name = (TextView) convertView.findViewById(R.id.master_name);
			holder.place = (TextView) convertView
					.findViewById(R.id.master_place);
			holder.year = (TextView) convertView.findViewById(R.id.master_year);
			holder.times = (TextView) convertView
					.findViewById(R.id.master_times);
			holder.distance = (TextView) convertView
					.findViewById(R.id.master_distance);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.master_rating);
			holder.title = (ImageView) convertView
					.findViewById(R.id.master_title);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.master_original_price);
			holder.oldPriceIcon = (TextView) convertView
					.findViewById(R.id.master_original_price_icon);
			holder.priceIcon = (TextView) convertView
					.findViewById(R.id.master_price_icon);
			holder.price = (TextView) convertView
					.findViewById(R.id.master_price);
			holder.skills = (TextView) convertView
					.findViewById(R.id.master_skills);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// parent is cast to ListView, so this adapter only works inside a ListView. Rows at or
		// below the last visible position are the ones that get the entrance animation.
		ListView listView = (ListView) parent;
		if (mAnimate && position >= listView.getLastVisiblePosition()) {
			animateView(convertView);
		}

		Master mMaster = (Master) getItem(position);
		if (mMaster != null) {
			holder.name.setText(mMaster.getName());
			holder.distance.setText(mContext.getString(R.string.master_distance,
					mMaster.getDistance()));
			holder.place.setText(mMaster.getNativePlace());
			holder.rating.setRating(mMaster.getRating());
			holder.year.setText(mContext
					.getResources()
					.getString(R.string.work_year, mMaster.getServiceYears()));
			holder.times.setText(mContext.getString(R.string.master_times_d,
					mMaster.getServiceTimes()));
			// Skill names are joined with " | " between entries; for example, skills A, B, C give
			// "A | B | C". i tracks the index so no separator follows the last skill.
			StringBuilder skillSB = new StringBuilder();
			int i = 0;
			for (Skill skill : mMaster.getSkills()) {
				skillSB.append(skill.getName());
				if (i < mMaster.getSkills().length - 1) {
					skillSB.append(" | ");
				}
				i++;
			}
			holder.skills.setText(skillSB.toString());

			// A zero price blanks the price text at size 14 and hides its icon. Otherwise the text
			// is shown at size 20 as price times discount; for example, price 100 with discount
			// 0.8 shows 80, formatted through master_price.
			if (mMaster.getPrice() == 0) {
				holder.price.setText("");
				holder.price.setTextSize(14);
				holder.priceIcon.setVisibility(View.INVISIBLE);
			} else {
				holder.price.setTextSize(20);
				holder.priceIcon.setVisibility(View.VISIBLE);
				// 折后价 discount
				holder.price.setText(mContext.getString(R.string.master_price,
						mMaster.getPrice() * mMaster.getDiscount()));
			}

			// 原价
			String oPrice = mContext.getString(
									R.string.master_price, mMaster.getPrice());
			// The original price is struck through over its full length. It and its icon are shown
			// only when the discount is not exactly 1.
			SpannableString sp = new SpannableString(oPrice);
			sp.setSpan(new StrikethroughSpan(), 0, oPrice.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.oldPrice.setText(sp);
			holder.oldPrice.setVisibility(mMaster.getDiscount() == 1 ? View.GONE
					: View.VISIBLE);
			holder.oldPriceIcon
					.setVisibility(mMaster.getDiscount() == 1 ? View.GONE
							: View.VISIBLE);
		}

		// With a photo URL the downloader fills the icon; otherwise the bundled master icon is
		// set, which also replaces a photo left on a reused row.
		if (!TextUtils.isEmpty(mMaster.getPhoto())) {
			mImageDownloader.download(mMaster.getPhoto(), holder.icon);
		} else {
			holder.icon.setImageResource(R.drawable.icon_master);
		}
		return convertView;
	}

	/**
	 * Plays a 500 ms entrance that tilts the row from 30 degrees about the X axis back to flat
	 * while sliding it up from 150 px below. The pivot sits at the bottom centre of the row.
	 */
	void animateView(View convertView) {

		AnimatorSet set = new AnimatorSet();
		convertView.setPivotY(convertView.getHeight());
		convertView.setPivotX(convertView.getWidth() / 2);

		set.playTogether(
				ObjectAnimator.ofFloat(convertView, "rotationX", 30, 0),
				ObjectAnimator.ofFloat(convertView, "translationY", 150, 0));
		set.setDuration(500).start();
	}

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView place;
		TextView year;
		TextView times;
		TextView distance;
		RatingBar rating;
		ImageView title;
		TextView oldPrice;
		TextView oldPriceIcon;
		TextView priceIcon;
		TextView price;
		TextView skills;
	}
}
