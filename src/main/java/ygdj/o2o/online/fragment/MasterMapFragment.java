/*
 * Shows a list of masters under a skill filter grid that scales in and out over it. onCreateView
 * builds one grid cell per skill from the app's home data, plus a trailing "all" cell that starts
 * checked. It also shows a dialog when the located province does not contain the name checked
 * there. Tapping a cell records the checked index and skill id, clears the list, fetches the first
 * page and closes the grid. The first page is fetched through an AsyncTask and scrolling loads
 * further pages on a thread; both reach success or fail, guarded by the loadingMore flag. A
 * successful non-empty load repaints the checked cell and updates the adapter.
 */
package ygdj.o2o.online.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import larry.util.AppUtil;
import larry.util.Log;

import ygdj.o2o.model.Client;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.Skill;
import ygdj.o2o.online.App;
import ygdj.o2o.online.MasterActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.MasterAdapter;
import ygdj.o2o.online.net.HttpHelper;

public class MasterMapFragment extends SwipeListFragment implements AbsListView.OnScrollListener {
	private static final String TAG = MasterMapFragment.class.getName();
	
	View filterGridBg;
	GridLayout filterGrid;
	MasterAdapter mAdapter;
	ArrayList<Master> mMasters;
	
	HashMap<Integer, Integer> masterSkillCounts;
	
	public static MasterMapFragment newInstance(int index) {
		MasterMapFragment masterMap = new MasterMapFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		masterMap.setArguments(bundle);
		return masterMap;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.app_title);
	}
	
	/**
	 * The list is cleared in place before the refetch. toggleFilter then hides the grid, which is
	 * on screen because one of its cells was just tapped.
	 */
	private void filter(int index) {
		if (mMasters != null) {
			mMasters.clear();
		}
		processFilter(index);
		toggleFilter();
	}
	
	int mSkillId = -1;
	private void processFilter(int index) {
		checkIndex = index;
		Skill[] skills = App.getInstance().getHome().getSkills();
		// Both -1 and skills.length (the "all" cell) map to -1, which startHttp sends as a null
		// category. With 6 skills, index 6 means all, and index 2 uses skills[2].getId().
		mSkillId = (index == -1 || index == skills.length) ? -1 : skills[index].getId();
		startHttp();
	}
	
	@Override
	void initActionbar() {
		actionbarContent.removeAllViews();
		View bar = View.inflate(getActivity(), R.layout.actionbar_home, actionbarContent);
		ImageView left = (ImageView)bar.findViewById(R.id.actionbar_icon_left);
		ImageView right = (ImageView)bar.findViewById(R.id.actionbar_icon_right);
		TextView unreadCount = (TextView)bar.findViewById(R.id.chat_unread_count);
		
		Client mClient = App.getInstance().getClient();
		// A uid of 0, or an empty photo, leaves the left icon as inflated; the "round" argument
		// goes to the downloader.
		if (mClient.getUid() != 0) {
			Bundle args = new Bundle();
			args.putBoolean("round", true);
			if (!TextUtils.isEmpty(mClient.getPhoto())) {
				imageDownloader.download(mClient.getPhoto(), left, args);
			}
		}
		unreadCount.setVisibility(View.GONE);
		right.setImageResource(R.drawable.icon_map_filter);
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});
	}
	
	private void toggleFilter() {
		if (getActivity() == null) {
			return;
		}
		// The pivot sits near the grid's top right, so the grid grows out of and shrinks back into
		// that corner.
		filterGrid.setPivotX(filterGrid.getRight()-getResources().getDimension(R.dimen.padding_xxl));
		filterGrid.setPivotY(filterGrid.getY());
		// Hiding sets GONE only when the animation ends, so the shrink can be seen. Showing sets
		// VISIBLE when it starts, so the grow is not played on a hidden view.
		if (filterGrid.isShown()) {
			filterGrid.animate().scaleX(0).scaleY(0).setInterpolator(new DecelerateInterpolator())
				.setDuration(300).setListener(new AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						filterGrid.setVisibility(View.GONE);
						filterGridBg.setVisibility(View.GONE);
					}
				}).start();
			filterGridBg.animate().alpha(0).setInterpolator(new DecelerateInterpolator())
				.setDuration(300).start();
		} else {
			filterGrid.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator())
				.setDuration(300).setListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						filterGrid.setVisibility(View.VISIBLE);
						filterGridBg.setVisibility(View.VISIBLE);
					}
				}).start();
			filterGridBg.animate().alpha(1).setInterpolator(new DecelerateInterpolator())
				.setDuration(300).start();
		}
	}

	/**
	 * Index of the highlighted cell. skills.length is the "all" cell, and -1 highlights nothing.
	 */
	int checkIndex = -1;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void createGrid(LayoutInflater inflater, final Skill[] skills) {
		View item = null;
		final int columnCount = filterGrid.getColumnCount();
		final int margin = 5;
		int width = (int) (getResources().getDisplayMetrics().widthPixels - 
				getResources().getDimension(R.dimen.padding_xl) * 2);
		// Screen width less padding_xl on both sides, shared among the columns, less 10 for the
		// 5-pixel margin on each side. For example, 1080 - 2*40 = 1000, and with 4 columns each
		// cell is 240.
		int itemWidth = (width / columnCount) - 10;
		// The loop runs to skills.length inclusive; the extra last cell is "all", with a null
		// skill.
		for (int i = 0; i <= skills.length; ++i) {
			final int index = i;
			final Skill skill = i == skills.length ? null : skills[i];
			String name = i == skills.length ? "全部 " :  skill.getName();
			item = inflater.inflate(R.layout.grid_item_skill, null);
			if (item == null) {
				break;
			}
			
			// Here only a checked cell in the last column, or the checked "all" cell, gets the
			// checked background; updateCheckStatus repaints every cell after each successful
			// load.
			if ((i % columnCount == columnCount - 1 || i == skills.length) 
					&& i == checkIndex) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					item.setBackground(getResources().getDrawable(R.drawable.bg_skill_checked));
				} else {
					item.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_skill_checked));
				}
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filter(index);
				}
			});
			TextView textView = (TextView)item.findViewById(R.id.gird_item_skill_name);
			textView.setText(name);
			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) item.getLayoutParams();
			// A view inflated without a parent has no layout params, so new ones are made with an
			// undefined position and a span of 1.
			if (glp == null) {
				glp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1),
						GridLayout.spec(GridLayout.UNDEFINED, 1));
			}
			glp.setMargins(margin, margin, margin, margin);
			glp.width = itemWidth;
			glp.setGravity(Gravity.FILL_HORIZONTAL);
			item.setLayoutParams(glp);
			filterGrid.addView(item);
		}
	}
	
	/**
	 * Relabels and recolours the existing cells, assuming there are skills.length + 1 of them, as
	 * createGrid made.
	 */
	private void refreshGrid() {
		View item = null;
		Skill[] skills = App.getInstance().getHome().getSkills();
		for (int i = 0; i < filterGrid.getChildCount(); ++i) {
			item = filterGrid.getChildAt(i);
			String name = i == skills.length ? "全部 " :  skills[i].getName();
			TextView textView = (TextView)item.findViewById(R.id.gird_item_skill_name);
			textView.setText(name);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				item.setBackground(getResources().getDrawable(
						i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
			} else {
				item.setBackgroundDrawable(getResources().getDrawable(
						i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateCheckStatus() {
		for (int i = 0; i < filterGrid.getChildCount(); ++i) {
			View item = filterGrid.getChildAt(i);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				item.setBackground(getResources().getDrawable(
						i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
			} else {
				item.setBackgroundDrawable(getResources().getDrawable(
						i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
			}
		}
	}

	/**
	 * Callbacks that do nothing, so toggleFilter overrides only the one it needs.
	 */
	class AnimatorListener implements android.animation.Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
	
	@Override
	public void initMenu(){
		hideMenuBar();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mMasters == null) {
			startHttp();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		masterSkillCounts = new HashMap<Integer, Integer>();
		View view = inflater.inflate(R.layout.fragment_masters_map, null);
		loadingMoreView = inflater.inflate(R.layout.footer_master, null);
		mRootView  =view;
		initListView();
		filterGrid = (GridLayout)view.findViewById(R.id.map_filter_grid);
		filterGridBg = view.findViewById(R.id.map_filter);
		filterGridBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFilter();
			}
		});
		
		// The grid starts with the "all" cell checked, so the first load is unfiltered.
		checkIndex = App.getInstance().getHome().getSkills().length;
		createGrid(inflater, App.getInstance().getHome().getSkills());
		mAdapter = new MasterAdapter(getActivity(), mMasters, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		
		// The dialog only warns; the view is still returned and the list still loads.
		if (App.getInstance().getBDLocation() != null) {
			String locText = App.getInstance().getBDLocation().getProvince();
			if (locText != null && locText.indexOf("山东") < 0) {
				notSupport();
			}
		}
		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Unlike the list fragment, the detail screen always gets 2 and -1 here rather than a
		// source and category of this fragment.
		MasterActivity.invoke(getActivity(),null, mMasters.get(position),2,-1);
	}
	
	private void notSupport() {
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.alert)
			.setMessage(R.string.not_support)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	/**
	 * Type code sent with first-page requests.
	 */
	int mType = 10;
	@Override
	public void onRefresh() {
		startHttp();
	}
	
	int pageSize = 50;
	private void startHttp() {
		AsyncTask<Void, Void, Result<ArrayList<Master>>> task = new AsyncTask<Void, Void, Result<ArrayList<Master>>>() {
			
			/*
			 * 执行网络请求前
			 */
			@Override
			protected void onPreExecute() {
				showLoading();
			}

			/*
			 * 执行网络请求
			 */
			@Override
			protected Result<ArrayList<Master>> doInBackground(Void... params) {
				// A first page always starts at offset 1; a negative skill id sends a null
				// category, meaning all skills.
				return new HttpHelper(getActivity()).getMasterList(
						App.getInstance().getClient(), 1, pageSize, 
						(mSkillId<0) ? null : String.valueOf(mSkillId),mType);
			}
			
			@Override
			protected void onPostExecute(Result<ArrayList<Master>> result) {
				// A fragment that the user has left has no list to fill.
				if (getActivity() == null) {
					return;
				}
				if (result.getCode() == 0) {
					success(result, false);
				} else {
					fail(result, false);
				}
			}
		};
		AppUtil.startTask(task, new Void[0]);
	}
	
	private void loadMore() {
		mListView.addFooterView(loadingMoreView);
		new Thread() {
			public void run() {
				int offset;
				if (mMasters == null) {
					offset = 1;
				} else {
					// For example, with 50 rows held the next request starts at 51.
					offset = mMasters.size() + 1;
				}
				final Result<ArrayList<Master>> result = new HttpHelper(
						getActivity()).getMasterList(
						App.getInstance().getClient(), offset, pageSize,
						(mSkillId<0) ? null : String.valueOf(mSkillId),10);
				if (getActivity() == null) {
					return;
				}
				if (result.getCode() == 0) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mListView.removeFooterView(loadingMoreView);
							success(result, true);
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mListView.removeFooterView(loadingMoreView);
							fail(result, true);
						}
					});
				}
			}
		}.start();
	}
	
	private void success(Result<ArrayList<Master>> result, boolean loadMore) {
		// An empty page only shows no_more and closes a first page's loading; the list is left
		// unchanged.
		if (result.getData().isEmpty()) {
			if (!loadMore) closeLoading();
			Toast.makeText(getActivity(), R.string.no_more, Toast.LENGTH_LONG).show();
			return;
		}
		// Only pages with data get here. The early return above keeps loadingMore true after an
		// empty appended page, so onScroll requests no more pages until a non-empty first page
		// clears the flag.
		if (loadMore) {
			loadingMore = false;
			Log.d(TAG, "++++++++++++++++++++++++++++++" + loadingMore);
			if (mMasters == null) {
				mMasters = result.getData();
			} else {
				mMasters.addAll(result.getData());
			}
		} else {
			loadingMore = false;
			closeLoading();
			mMasters = result.getData();
		}
		// Repaints the grid so the cell for the filter just loaded is the checked one.
		updateCheckStatus();
		updateListData(loadMore);
	}
	
	private void updateListData(boolean loadMore) {
		mAdapter.setData(mMasters);
		mAdapter.notifyDataSetChanged();
		if (!loadMore) {
			// A new first page scrolls back to the top; an appended page keeps the current
			// position.
			mListView.setSelection(0);
		}
	}
	
	private void fail(Result<ArrayList<Master>> result, boolean loadMore) {
		if (loadMore) {
			loadingMore = false;
			Log.d(TAG, "++++++++++++++++++++++++++++++" + loadingMore);
		} else {
			closeLoading();
		}
		// Shown for both first-page and load-more failures.
		Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	public void onResume() {
		// onCreate sets the app title, and this replaces it each time the fragment resumes.
		getActivity().setTitle(R.string.map_title);
		super.onResume();
	}

	private int mScrollState;
	boolean loadingMore;
	View loadingMoreView;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	/*
	 * 监听滚动事件，当滚动到最后一个时加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Also covers an empty list (0 == 0). Unlike the list fragment, no source turns paging off
		// here.
		if (visibleItemCount == totalItemCount) {
			return;
		}
		int visibleEnd = firstVisibleItem + visibleItemCount;
		Log.d(TAG, firstVisibleItem + "===" + visibleItemCount 
				+ "===" + totalItemCount + "====" + loadingMore);
		// The flag is set before loadMore so that later scroll callbacks do not start duplicate
		// requests.
		if (!loadingMore && visibleEnd == totalItemCount) {
			loadingMore = true;
			loadMore();
		}
	}
	
}
