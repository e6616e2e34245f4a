/*
 * Lets the user rate and comment on each master who worked on an order, then submits all entries
 * in one request. onCreateView adds one input row per master in list order. commit reads the rows
 * back by index and pairs row i with mList.get(i), so rows and list must stay in the same order.
 * On success it returns to the home activity and shows a toast.
 */
package ygdj.o2o.online.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import larry.util.AppUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Result;
import ygdj.o2o.model.WorkingMaster;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.net.HttpHelper;

public class CommentAddFragment extends BaseFragment {
	protected static final String TAG = CommentAddFragment.class.getName();

	/**
	 * One comment row is built per entry, in this order.
	 */
	List<WorkingMaster>           mList;
	String                        mOrderId;
	ImageDownloader mImageDownloader;
	
	/**
	 * The masters and the order id go into the arguments, which outlive a re-created fragment.
	 */
	public static CommentAddFragment newInstance(List<WorkingMaster> data, String orderId) {
		CommentAddFragment f = new CommentAddFragment();
		Bundle args = new Bundle();
		// The cast needs a list type that implements Serializable, such as ArrayList; other lists
		// throw ClassCastException here.
		args.putSerializable("list", (Serializable) data);
		args.putString("orderId", orderId);
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mList = (List<WorkingMaster>) getArguments().getSerializable("list");
		mOrderId = getArguments().getString("orderId");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Also fetched in onCreateView, which runs earlier, so the rows can load photos there.
		mImageDownloader = ((BaseActivity)getActivity()).getImageDownloader();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment_add, null);
		// Kept so commit can find the row container later.
		mRootView = v;
		
		mImageDownloader = ((BaseActivity)getActivity()).getImageDownloader();
		
		LinearLayout commentContainer = (LinearLayout) v.findViewById(R.id.comment_add);

		for (WorkingMaster master : mList) {
			View convertView = inflater.inflate(R.layout.list_item_comment_add, null);

			TextView name = (TextView) convertView.findViewById(R.id.comment_master_name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.comment_master_icon);
			TextView title = (TextView) convertView.findViewById(R.id.comment_master_title);

			name.setText(master.getMaster().getName());
			mImageDownloader.download(master.getMaster().getPhoto(), icon);
			title.setText(master.getMaster().getRoleString());
			
			// Inflating with a null parent leaves no layout params, so the fallback below is the
			// usual path.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			int margin = getResources().getDimensionPixelSize(R.dimen.padding_default);
			layoutParams.setMargins(0, margin, 0, margin);

			commentContainer.addView(convertView, layoutParams);
		}
		
		return v;
	}
	
	private void commit() {
		LinearLayout commentContainer = (LinearLayout) mRootView.findViewById(R.id.comment_add);
		
		StringBuilder data = new StringBuilder();
		for (int i=0; i<commentContainer.getChildCount(); i++) {
			View child = commentContainer.getChildAt(i);
			EditText content = (EditText) child.findViewById(R.id.comment_content);
			// Any row over 128 characters stops the whole submission, and nothing is sent.
			if (content.getText().length() > 128) {
				Toast.makeText(getActivity(), R.string.error_invalid_content_too_long, Toast.LENGTH_LONG).show();
				return;
			}
			String comment = content.getText().toString();
			try {
				// URL encoding turns '@' and '|' typed by the user into %40 and %7C, so they
				// cannot break the entry separators.
				comment = URLEncoder.encode(comment, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			RatingBar ratingBar = (RatingBar) child.findViewById(R.id.comment_rating);
			float rating = ratingBar.getRating();
			// Scales the rating by 20 and truncates; 3.5 stars become 70.
			int value = (int)(20*rating);
			
			// entry format: id@score@comment|
			data.append(mList.get(i).getId()).append("@");
			data.append(value).append("@");
			data.append(comment).append("|");
		}
		
		// With two masters the body looks like "5@80@good|7@100@ok|", with a trailing bar; an
		// empty list sends an empty string.
		startHttp(data.toString());
	}
	
	private void startHttp(String data) {
		AsyncTask<String, Void, Result<Void>> task = new AsyncTask<String, Void, Result<Void>>(){
			@Override
			protected void onPreExecute() {
				((BaseActivity)getActivity()).showLoading();
			}
			@Override
			protected Result<Void> doInBackground(String... params) {
				// Sends the current client's uid, the order id and the built string passed in as
				// the task parameter.
				return new HttpHelper(getActivity()).addComment(
						App.getInstance().getClient().getUid(),
						mOrderId,
						params[0]);
			}
			protected void onPostExecute(Result<Void> result) {
				if (result.getCode() == 0)
					success(result);
				else
					fail(result);
			}
		};
		AppUtil.startTask(task, data);
	}
	
	private void success(Result<Void> result) {
		((BaseActivity)getActivity()).closeLoading();
		
		// Returns to the home activity with argument 2 before the toast is shown.
		HomeActivity.invoke(getActivity(), 2);
		// The toast uses the application context, which stays valid while the activity is
		// replaced.
		Toast.makeText(App.getInstance(), R.string.success_commit, Toast.LENGTH_LONG).show();
	}

	private void fail(Result<Void> result) {
		Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_LONG).show();
		((BaseActivity)getActivity()).closeLoading();
	}

	@Override
	public void initMenu() {
		// Submitting is bound to the menu's special button; the left and right buttons are hidden.
		setMenuSpecial(true, R.drawable.icon_comment_add, R.string.comment_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		setMenuRight(false, 0, null);
		setMenuLeft(false, 0, null);
	}
}
