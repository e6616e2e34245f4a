/*
 * Renders one ListView row per Comment. Each row shows the client photo (or icon_client when there
 * is none), the client name, the date passed through DateUtil.parserTimeYMD, the content and the
 * rating. Rows are recycled through a ViewHolder kept in the view's tag. Rows bound at or past the
 * last visible position animate in. setData swaps the list without notifying, so the caller must
 * call notifyDataSetChanged.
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
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import larry.util.DateUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Comment;
import ygdj.o2o.online.R;

public class CommentListAdapter extends BaseAdapter {
    Context mContext;
    List<Comment> mData;
    ImageDownloader mImageDownloader;
    LayoutInflater mLayoutInflater;

    /**
     * The downloader comes from the caller and can be shared with other adapters.
     */
    public CommentListAdapter(Context ctx, List<Comment> data, ImageDownloader mImageDownloader) {
        mData = data;
        mLayoutInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        this.mImageDownloader = mImageDownloader;
    }

    public void setData(List<Comment> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay with a comment when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.list_item_comment, null);

            holder.name = (TextView) view.findViewById(R.id.comment_name);
            holder.icon = (ImageView) view.findViewById(R.id.comment_client_icon);
            holder.time = (TextView) view.findViewById(R.id.comment_time);
            holder.content = (TextView) view.findViewById(R.id.comment_detail);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.comment_rating);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The parent is assumed to be a ListView; rows bound at or past its last visible position,
        // such as rows scrolling in at the bottom, animate.
        if (i >= ((ListView) viewGroup).getLastVisiblePosition()) {
            animateView(view);
        }

        // The list is non-null here, since a null list gives a count of 0 and no rows are bound.
        Comment comment = mData.get(i);

        // An empty or null photo url uses icon_client, so a recycled row never shows another
        // client's photo.
        if (!TextUtils.isEmpty(comment.getClientPhoto())) {
            mImageDownloader.download(comment.getClientPhoto(), holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.icon_client);
        }

        holder.name.setText(comment.getClientName());

        // The raw datetime is formatted by DateUtil.parserTimeYMD before display.
        holder.time.setText(DateUtil.parserTimeYMD(comment.getDatetime()));
        holder.content.setText(comment.getContent());

        // Every field, including the rating, is set on each bind, so nothing from a recycled row
        // survives.
        holder.ratingBar.setRating(comment.getRating());
        return view;
    }

    /**
     * Rotates the row about X from 30 degrees to 0 around its bottom centre while it rises 150 px,
     * both over 500 ms.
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

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        TextView time;
        RatingBar ratingBar;
    }
}
