/*
 * Fills a grid with square icons, each one eighth of the screen width. There is one cell per url,
 * plus a trailing add-photo cell while there are fewer than eight urls, and at most eight cells in
 * all.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import larry.util.FileUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.online.R;

public class IconAdapter extends BaseAdapter {
    Context mContext;
    ImageDownloader mImageDownloader;
    AbsListView.LayoutParams mLayoutParams;
    List<String> mUrls;

    public IconAdapter(Context ctx, List<String> urls) {
        mImageDownloader = new ImageDownloader(ctx, FileUtil.instance().getCacheImageDir());
        mContext = ctx;
        mUrls = urls;
        // For example, a 1080 px wide screen gives cells of 135 by 135 px.
        final int imgW = ctx.getResources().getDisplayMetrics().widthPixels / 8;
        mLayoutParams = new AbsListView.LayoutParams(imgW, imgW);
    }

    @Override
    public int getCount() {
        // For example, 3 urls give 4 cells with the add cell last, while 8 or more urls give 8
        // cells and no add cell.
        return mUrls.size() < 8 ? mUrls.size() + 1 : 8;
    }

    @Override
    public Object getItem(int position) {
        // The position just past the last url is the add cell, which has no url.
        return position == mUrls.size() ? null : mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_icon_small, null);
        }
        // The layout params are reapplied on every bind, and the layout's root must be an
        // ImageView for the cast to work.
        convertView.setLayoutParams(mLayoutParams);
        ImageView icon = (ImageView) convertView;
        // The add-photo drawable replaces the image only in the last cell and only while there are
        // fewer than eight urls.
        if (position == getCount() - 1 && mUrls.size() < 8) {
            icon.setImageResource(R.drawable.icon_add_photo);
        } else {
            String url = (String) getItem(position);
            mImageDownloader.download(url, icon);
        }
        return convertView;
    }
}
