/*
 * Backs a ListView with one row per Category. Each row shows the title, the description, the
 * subtitle (in the price field) and an icon, which comes from this adapter's own ImageDownloader
 * or from a fallback drawable when there is no image url. Rows reuse convertView through a
 * ViewHolder kept in the view's tag. When animate is set, rows bound at or past the list's last
 * visible position play a tilt-and-slide-in animation. setData only swaps the array, so the list
 * shows the new data only after notifyDataSetChanged.
 */
package ygdj.o2o.online.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import larry.util.FileUtil;
import larry.util.ImageDownloader;
import larry.util.Log;

import ygdj.o2o.model.Category;
import ygdj.o2o.online.R;

public class CategoryAdapter extends BaseAdapter {
    private static final String TAG = CategoryAdapter.class.getName();

    Context mContext;
    Category[] mData;
    ImageDownloader mImageDownloader;
    LayoutInflater mLayoutInflater;
    boolean mAnimate;

    public CategoryAdapter(Context ctx, Category[] data, boolean animate) {
        mData = data;
        mContext = ctx;
        mAnimate = animate;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Each adapter builds its own downloader over the shared cache image directory.
        mImageDownloader = new ImageDownloader(mContext, FileUtil.instance().getCacheImageDir());
    }

    public void setData(Category[] data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null array shows as an empty list.
        return mData == null ? 0 : mData.length;
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not follow a category across setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Child views are looked up only for a fresh inflate; recycled rows take their holder from
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.list_item_category, null);

            holder.icon = (ImageView) view.findViewById(R.id.category_icon);
            holder.name = (TextView) view.findViewById(R.id.category_name);
            holder.desc = (TextView) view.findViewById(R.id.category_desc);
            holder.price = (TextView) view.findViewById(R.id.category_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The parent is assumed to be a ListView, because the animation test needs its last
        // visible position.
        ListView listView = (ListView) viewGroup;

        Log.d(TAG, listView.getLastVisiblePosition() + "=====" + listView.getHeaderViewsCount());
        if (mAnimate) {
            // Rows bound at or below the last visible position, such as rows scrolled in from the
            // bottom, animate; rows re-bound above it while scrolling back up do not.
            if (i >= listView.getLastVisiblePosition()) {
                Log.d(TAG, listView.getLastVisiblePosition()+"==animateViewanimateViewanimateView===" + listView.getHeaderViewsCount());
                animateView(view);
            }
        }
        //设置显示数据
        Category category = (Category) getItem(i);
        if (category != null) {
            holder.name.setText(category.getTitle());
            holder.desc.setText(category.getDesc());
        }

        // An empty or null image url falls back to icon_master, so a recycled row does not keep
        // the previous category's picture.
        if (!TextUtils.isEmpty(category.getImageUrl())) {
            mImageDownloader.download(category.getImageUrl(), holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.icon_master);
        }
        holder.price.setText(category.getSubTitle());

        return view;
    }

    /**
     * Pivots at the bottom centre, then rotates about X from 30 degrees to 0 while rising from 150
     * px below, both over 500 ms; a row not yet laid out has zero size, so its pivot is the
     * top-left corner.
     */
    void animateView(View convertView) {
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        convertView.setPivotY(convertView.getHeight());
        convertView.setPivotX(convertView.getWidth() / 2);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(convertView, "rotationX", 30f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(convertView, "translationY", 150, 0);
        animatorSet.playTogether(animator1, animator2);  //设置动画
        animatorSet.setDuration(500).start();
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        TextView price;
    }

}
