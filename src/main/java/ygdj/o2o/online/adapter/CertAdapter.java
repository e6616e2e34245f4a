/*
 * Lists Cert entries in a ListView split into two sections. A header (the top view plus a title)
 * appears on row 0 with cert_q and on row offset with cert_h. Each row shows the cert name and an
 * image sized to the page width, loaded by this adapter's own downloader or replaced by a fallback
 * drawable. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package ygdj.o2o.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import larry.util.FileUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Cert;
import ygdj.o2o.online.R;

public class CertAdapter extends BaseAdapter {
    private static final String TAG = CertAdapter.class.getName();

    Context mContext;
    Cert[] mData;
    /**
     * This is the index of the first row of the second section, where the second header is shown.
     */
    int offset;
    ImageDownloader mImageDownloader;
    LayoutInflater mLayoutInflater;

    public CertAdapter(Context ctx, Cert[] data, int offset) {
        mData = data;
        mContext = ctx;
        this.offset = offset;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageDownloader = new ImageDownloader(mContext, FileUtil.instance().getCacheImageDir());
    }

    public void setData(Cert[] data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.list_item_cert, null);

            holder.title = (TextView) view.findViewById(R.id.cert_title);
            holder.icon = (ImageView) view.findViewById(R.id.cert_icon);
            holder.name = (TextView) view.findViewById(R.id.cert_name);
            holder.top = view.findViewById(R.id.cert_top);
            // The image width is the screen width minus padding_page on both sides, and the height
            // keeps a 640:465 ratio; for example, 1080 minus 2 * 30 gives 1020, and 1020 * 465 /
            // 640.0 = 741.09 truncates to 741.
            int sw = mContext.getResources().getDisplayMetrics().widthPixels
                    - mContext.getResources().getDimensionPixelOffset(R.dimen.padding_page) * 2;
            int sh = (int) (sw * 465 / 640.0);
            // The size is set once per inflate, since recycled rows keep their layout params.
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Header visibility is set both ways on every bind, because a recycled row may have shown
        // a header; the offset test comes first, so an offset of 0 makes row 0 show cert_h.
        if (i == 0 || i == offset) {
            holder.top.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(i == offset ? R.string.cert_h : R.string.cert_q);
        } else {
            holder.top.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        }

        Cert cert = (Cert) getItem(i);
        // The cert is null only when the data array is null.
        if (cert != null) {
            holder.name.setText(cert.getName());

            // Without a url the row shows bg_master, replacing any picture left over from
            // recycling.
            if (!TextUtils.isEmpty(cert.getUrl())) {
                mImageDownloader.download(cert.getUrl(), holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.bg_master);
            }
        }

        return view;
    }

    class ViewHolder {
        View top;
        TextView title;
        ImageView icon;
        TextView name;
    }

}
