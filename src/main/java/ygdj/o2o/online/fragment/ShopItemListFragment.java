/*
 * Lists a master's shop items fetched over HTTP, lets the user narrow them by one of the master's
 * skills through an animated grid, and keeps a cart whose counts are changed through the list
 * adapter. onCreate reads the master from the arguments, and onActivityCreated starts the load
 * when no items are held yet. success merges counts from the previous load into the new objects,
 * applies an optional focus item and pushes the shown array to the adapter. The adapter's change
 * callback keeps the cart, confirm button, total and bottom cost bar in step. Shared state is
 * mShopItems (all loaded), mFilterItems (shown), checkIndex (selected grid cell) and shopCart.
 */
package ygdj.o2o.online.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import larry.util.AppUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Master;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.ShopItem;
import ygdj.o2o.model.Skill;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.ShopItemListAdapter;
import ygdj.o2o.online.adapter.ShopItemListAdapter.OnChangeListener;
import ygdj.o2o.online.net.HttpHelper;

/**
 * Pulling the parent list to refresh ends in onRefresh, which reloads through startHttp.
 */
public class ShopItemListFragment extends SwipeListFragment {
    protected static final String TAG = ShopItemListFragment.class.getName();

    /**
     * Read from the arguments in onCreate; supplies the skills for the grid, the work id for the
     * request and the hot items.
     */
    Master mMaster;

    /**
     * Selected with count 1 after the first successful load, then cleared.
     */
    ShopItem mFocusItem;

    /**
     * Null until a load returns data, which is what onActivityCreated checks before fetching.
     */
    ShopItem[] mShopItems;
    /**
     * The same array as mShopItems while cell 0 is selected, otherwise a new array holding the
     * matching items.
     */
    ShopItem[] mFilterItems;

    ShopItemListAdapter mAdapter;

    /**
     * Filled by the adapter callback; isEmpty looks at counts rather than size, so entries at
     * count 0 do not enable confirm.
     */
    ArrayList<ShopItem> shopCart;

    View costView;
    TextView totalView;

    GridLayout filterGrid;
    View filterGridBg;

    ImageDownloader mImageDownloader;

    /**
     * The master goes into the arguments, which outlive a re-created fragment; the focus item is
     * set straight on its field, as it is used once.
     */
    public static ShopItemListFragment newInstance(Master master, ShopItem focusItem) {
        ShopItemListFragment f = new ShopItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable("master", master);
        f.setArguments(args);
        f.mFocusItem = focusItem;
        return f;
    }

    @Override
    void initActionbar() {
        // Clearing first keeps repeated calls from stacking several action bar layouts.
        actionbarContent.removeAllViews();
        View actionBarView = View.inflate(getActivity(), R.layout.actionbar_default, actionbarContent);
        ImageView iconRight = (ImageView) actionBarView.findViewById(R.id.actionbar_icon_right);
        iconRight.setImageResource(R.drawable.icon_map_filter);
        iconRight.setVisibility(View.VISIBLE);
        iconRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BaseActivity or this cast throws.
        mImageDownloader = ((BaseActivity) getActivity()).getImageDownloader();
        mMaster = (Master) getArguments().getSerializable("master");
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.shop_title);
        // Created here and not in onCreateView, so the cart outlives a re-created view for as long
        // as the instance lives.
        shopCart = new ArrayList<>();
    }

    @Override
    public void onResume() {
        getActivity().setTitle(R.string.shop_title);
        super.onResume();

        // A non-empty cart re-shows the cost bar and total when the fragment is resumed, for
        // instance on coming back from the order screen.
        if(shopCart != null && !shopCart.isEmpty()){
            refreshTotalCost();
            showCostView();
        }
    }

    @Override
    public  void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Items held on the instance are reused, so a fetch happens only when no load has yet
        // returned data.
        if(mShopItems == null)
            startHttp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_shop, null);
        // Without a master nothing is wired, and the bare layout is returned.
        if(mMaster != null){
            mRootView = v;
            initListView();
            mAdapter = new ShopItemListAdapter(getActivity(),mFilterItems,imageDownloader,new OnChangeListener(){
                @Override
                public void change(ShopItem item) {
                    // An item already in the cart leaves only when its count reaches 0; a new item
                    // is added and the cost bar slides in if hidden. Example: tapping plus once
                    // adds the item and shows the bar; tapping minus back to 0 removes it, the
                    // cart is empty and the bar hides.
                    if(shopCart.contains(item)){
                        if(item.getCount() == 0){
                            shopCart.remove(item);
                            initMenu();
                        }
                    }else{
                        shopCart.add(item);
                        initMenu();
                        if(!costView.isShown())
                            showCostView();
                    }
                    refreshTotalCost();
                    if(shopCart.isEmpty())
                        hideCostView();
                }});
            setListAdapter(mAdapter);

            filterGrid = (GridLayout) v.findViewById(R.id.shop_filter_grid);
            filterGridBg = v.findViewById(R.id.shop_filter_bg);
            filterGridBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilter();
                }
            });
            // The grid is built once per view creation, with one extra leading cell for all items.
            createFilterGrid(inflater, mMaster.getSkills());

            costView = mRootView.findViewById(R.id.master_shop_cost);
            totalView = (TextView) mRootView.findViewById(R.id.money_pay);
        }

        return v;
    }

    /**
     * 0 selects all items; any i above 0 selects skills[i-1]. Kept on the instance, so a re-built
     * grid marks the same cell.
     */
    int checkIndex;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void createFilterGrid(LayoutInflater inflater, Skill[] skills){
        int columnCount = filterGrid.getColumnCount();
        int margin = 5;
        // Example: a 1080 px screen with padding_xl of 20 px gives 1040; with 4 columns each cell
        // is 1040 / 4 - 10 = 250 px wide.
        int width =(int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.padding_xl) * 2);
        int itemWidth = width / columnCount - margin * 2;

        // Runs skills.length + 1 times because cell 0 is the all-items cell.
        for(int i = 0; i <= skills.length; i++){
            final int index = i;
            Skill item;
            if(i == 0) item = null;
            else item = skills[i-1];
            View itemView = inflater.inflate(R.layout.grid_item_skill, null);
            if(itemView == null) break;
            if(i == checkIndex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    itemView.setBackground(getResources().getDrawable(R.drawable.bg_skill_checked));
                else
                    itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_skill_checked));
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter(index);
                }
            });

            String skillName = item == null? "全部" : item.getName();
            TextView name = (TextView) itemView.findViewById(R.id.gird_item_skill_name);
            name.setText(skillName);

            // The view is inflated with no parent, so it usually has no layout params; the
            // fallback places each cell in one auto-assigned row and column.
            GridLayout.LayoutParams glp = (GridLayout.LayoutParams) itemView.getLayoutParams();
            if(glp == null)
                glp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED,1), GridLayout.spec(GridLayout.UNDEFINED,1));
            glp.setMargins(margin, margin, margin, margin);
            glp.width = itemWidth;
            glp.setGravity(Gravity.FILL_HORIZONTAL);
            itemView.setLayoutParams(glp);
            filterGrid.addView(itemView);
        }
    }

    private void filter(final int index) {
        checkIndex = index;

        Skill[] skills = mMaster.getSkills();

        // Index 0 maps to -1, which the next test treats as no filter.
        long skillId = index == 0 ? -1 : skills[index-1].getId();

        if(skillId == -1){
            mFilterItems = mShopItems;
        }else{
            ArrayList<ShopItem> items = new ArrayList<>();
            // Items match a skill by category id. Example: a skill with id 7 keeps only items
            // whose category id is 7.
            for(ShopItem item : mShopItems){
                if(item.getCategoryId() == skillId)
                    items.add(item);
            }
            mFilterItems = new ShopItem[items.size()];
            mFilterItems = items.toArray(mFilterItems);
        }

        // The list is updated before the highlight, then the grid is closed; filter is reached
        // only from a grid cell, so the grid is showing.
        updateListData();
        updateCheckStatus();
        toggleFilter();
    }

    private void updateListData() {
        mAdapter.setData(mFilterItems);
        mAdapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateCheckStatus() {
        // Child order matches the filter indices because createFilterGrid adds cells in index
        // order starting at 0.
        for(int i = 0; i < filterGrid.getChildCount(); i++) {
            View item = filterGrid.getChildAt(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                item.setBackground(getResources().getDrawable(i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
            else
                item.setBackgroundDrawable(getResources().getDrawable(i == checkIndex ? R.drawable.bg_skill_checked : R.drawable.bg_skill));
        }
    }

    @Override
    public void initMenu(){
        setMenuLeft(false,0,null);
        setMenuRight(false,0,null);
        // The confirm button is shown only while some cart item has a count above 0.
        setMenuSpecial(!isEmpty(), R.drawable.icon_shopping_confirm,R.string.master_shop_confirm,new OnClickListener() {
            @Override
            public void onClick(View v) {
                shoppingConfirm();
            }
        });
    }

    private boolean isEmpty(){
        if(shopCart != null && !shopCart.isEmpty()){
            for(ShopItem shopItem : shopCart){
                if(shopItem.getCount()>0)
                    return false;
            }
        }
        return true;
    }

    private void shoppingConfirm(){
        // The cart list itself is passed on, so the order fragment gets the same list, not a
        // snapshot.
        FragmentHelper.replaceFragment(getFragmentManager(), ShopOrderFragment.newInstance(mMaster,shopCart),R.id.main_fragment,true);
    }

    void refreshTotalCost(){
        double totalCost = 0;
        // Each price times count is summed as a double. Example: 12.5 × 2 plus 8 × 1 gives 33.0.
        for(ShopItem shopItem : shopCart){
            float money = shopItem.getPrice() * shopItem.getCount();
            totalCost += money;
        }
        totalView.setText(getString(R.string.money, totalCost));
    }

    private void toggleFilter(){
        // Animation callbacks can fire after the fragment has left its activity, when resources
        // are not reachable.
        if(getActivity() == null) return;

        // The pivot sits near the grid's right edge and at its top, so the grid grows out of and
        // shrinks back into that corner.
        filterGrid.setPivotX(filterGrid.getRight() - getResources().getDimension(R.dimen.padding_xxl));
        filterGrid.setPivotY(filterGrid.getY());

        // Views are hidden only when the shrink ends and shown as the grow starts, so the
        // background catches taps only while the grid is up.
        if(filterGrid.isShown()){
            filterGrid.animate().scaleX(0).scaleY(0).setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(new AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator a) {
                    filterGrid.setVisibility(View.GONE);
                    filterGridBg.setVisibility(View.GONE);
                }
            }).start();
            filterGridBg.animate().alpha(0).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
        }else{
            filterGrid.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    filterGrid.setVisibility(View.VISIBLE);
                    filterGridBg.setVisibility(View.VISIBLE);
                }
            }).start();
            filterGridBg.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
        }
    }

    @Override
    public void onRefresh() {
        startHttp();
    }

    private void startHttp() {
        AsyncTask<Void, Void, Result<ShopItem[]>> task = new AsyncTask<Void, Void, Result<ShopItem[]>>(){
            @Override
            protected void onPreExecute(){
                showLoading();
            }
            @Override
            protected Result<ShopItem[]> doInBackground(Void... arg0) {
                // Runs off the main thread and asks for the items of the master's work id.
                return new HttpHelper(getActivity()).getShopItems(mMaster.getWorkId());
            }
            @Override
            protected void onPostExecute(Result<ShopItem[]> result){
                // A code of 0 is success; anything else shows the network error toast. A fragment
                // that the user has left has no list to fill.
                if(getActivity() == null) return;
                if(result.getCode()==0 ){
                    success(result);
                }else{
                    fail(result);
                }
            }
        };
        AppUtil.startTask(task);
    }

    private void success(Result<ShopItem[]> result){
        ShopItem[] oldShopItems = mShopItems;
        // Keyed by id so counts can be carried from old objects to the new ones of the same id.
        HashMap<Integer,ShopItem> oldMap = new HashMap<Integer,ShopItem>();
        if(oldShopItems != null){
            for(ShopItem shopItem : oldShopItems){
                oldMap.put(shopItem.getId(),shopItem);
            }
        }

        // Null data leaves mShopItems null, so the next onActivityCreated fetches again.
        mShopItems = result.getData();

        if(mShopItems == null){
            closeLoading();
        }else{

            // Counts are carried over, and the new objects take the old ones' places in the cart.
            // Hot flags are set only when the master has shop items of its own. Hot means the id
            // matches one of them.
            for(ShopItem shopItem : mShopItems){
                ShopItem oldItem = oldMap.get(shopItem.getId());
                if(oldItem != null)
                    shopItem.setCount(oldItem.getCount());
                // Swapping in the new object keeps later adapter changes and totals working on the
                // instances the list shows.
                if(shopCart.contains(oldItem))
                    shopCart.set(shopCart.indexOf(oldItem), shopItem);
                if(mMaster.getShopItems() != null && mMaster.getShopItems().length > 0){
                    for(ShopItem hotItem : mMaster.getShopItems()){
                        if(hotItem.getId() == shopItem.getId())
                            shopItem.setHot(true);
                    }
                }
            }

            mFilterItems = mShopItems;
            // Every load resets the filter to all items and re-marks cell 0.
            checkIndex = 0;
            updateCheckStatus();

            // A focus item that failed to load stays set and is tried again on the next load. On
            // that first load the cart is empty, so the total is just this item's price.
            if(mFocusItem != null){
                for(ShopItem shopItem : mFilterItems){
                    if(mFocusItem.getId() == shopItem.getId()){
                        shopItem.setCount(1);
                        shopCart.add(shopItem);
                        float money = shopItem.getPrice() * shopItem.getCount();
                        totalView.setText(getString(R.string.money, money));
                        showCostView();
                        initMenu();
                        break;
                    }
                }
                // Cleared even when no id matched, so the focus applies to one load only.
                mFocusItem = null;
            }

            updateListData();

            closeLoading();
        }
    }

    void showCostView(){
        // The bar is made visible as the slide-in starts, so it is on screen while it moves.
        Animation anim =  AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_in);
        anim.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                costView.setVisibility(View.VISIBLE);
            }
        });
        costView.startAnimation(anim);
    }

    void hideCostView(){
        // The bar is hidden only when the slide-out ends, so it stays visible while it moves.
        Animation anim =  AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_out);
        anim.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                costView.setVisibility(View.GONE);
            }
        });
        costView.startAnimation(anim);
    }

    private void fail(Result<ShopItem[]> result){
        closeLoading();
        // The fetch's result is not read; every failure shows the same message.
        Toast.makeText(getActivity(), R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * All callbacks are empty, so the anonymous subclasses above override only the one they need.
     */
    class AnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    /**
     * Same idea for property animators; note that animate() reuses one animator per view, so each
     * toggle replaces the previous listener.
     */
    class AnimatorListener implements Animator.AnimatorListener{
        @Override
        public void onAnimationStart(Animator animation) {}
        @Override
        public void onAnimationEnd(Animator animation) {}
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    }
}
