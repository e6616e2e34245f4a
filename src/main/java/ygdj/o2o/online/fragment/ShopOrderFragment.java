/*
 * Builds the shop order screen: one row per selected ShopItem with minus and plus buttons, a
 * running total, contact name, phone and address fields, and a delivery time picked through
 * DatetimeFragment. The item list from the arguments is the shared state. The count buttons change
 * counts and drop items that reach zero, refreshTotalCost re-sums the list, initMenu enables the
 * order button only while the list has entries, and confirmOrder serialises it for the request. On
 * a result code of 0, confirmOrder finishes the activity and opens OrderActivity with the returned
 * Order.
 */
package ygdj.o2o.online.fragment;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import larry.util.AppUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Contact;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.ShopItem;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.FragmentHelper;
import ygdj.o2o.online.OrderActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.ContactListAdapter;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.sql.SQLiteHelper;

public class ShopOrderFragment extends BaseFragment {
	protected static final String TAG = ShopOrderFragment.class.getName();
	/**
	 * Saved contacts, loaded once in onCreate; showContact lists them and picks one by adapter
	 * position, so contacts saved later while this fragment lives are not offered.
	 */
	ArrayList<Contact> mContacts;
	ImageDownloader mImageDownloader;
	ArrayList<ShopItem> mShopItems;
	/**
	 * Assigned by shopItemDetailView only when there is at least one item; refreshTotalCost writes
	 * into it.
	 */
	TextView totalView;
	Master mMaster;
	EditText nameView, phoneView, addressView;
	TextView timeView;
	/**
	 * Set by the datetime dialog, then overwritten in confirmOrder from timeView's text, which is
	 * the value the background request sends.
	 */
	String time;
	/**
	 * Created in onCreate and stopped in onDestroy if still playing.
	 */
	VoicePlayer mVoicePlayer;

	/**
	 * Both values go into the arguments, which hold them by reference until the fragment is saved,
	 * so the caller's list sees every count change and removal made here.
	 */
	public static ShopOrderFragment newInstance(Master master, ArrayList<ShopItem> items) {
		ShopOrderFragment f = new ShopOrderFragment();
		Bundle args = new Bundle();
		args.putSerializable("items", items);
		args.putSerializable("master", master);
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, whose initMenu uses them.
		mShopItems = (ArrayList<ShopItem>) getArguments().getSerializable("items");
		mMaster = (Master) getArguments().getSerializable("master");
		super.onCreate(savedInstanceState);
		mContacts = SQLiteHelper.getInstance(getActivity()).getAllContact();
		mImageDownloader = ((BaseActivity) getActivity()).getImageDownloader();
		mVoicePlayer = new VoicePlayer();
		getActivity().setTitle(R.string.title_order);
	}

	@Override
	public void onResume() {
		getActivity().setTitle(R.string.title_order);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mVoicePlayer.isPlaying())
			mVoicePlayer.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_shop, null);
		mRootView = v;
		initView(inflater);
		return v;

	}

	/**
	 * Must run after onCreateView has set mRootView, since every lookup goes through it.
	 */
	void initView(LayoutInflater inflater) {
		final int count = 4;
		int pad = getResources().getDimensionPixelSize(R.dimen.padding_l);
		int doublePad = getResources().getDimensionPixelSize(R.dimen.padding_xl);
		// Three quarters of the screen width minus both side paddings; e.g. a 1080 px screen with
		// 16 and 32 px pads gives (1080 - 96) * 0.75 = 738, and itemWidth = (738 - 40) / 4 = 174.
		int width = (int) ((getActivity().getResources().getDisplayMetrics().widthPixels - (pad + doublePad) * 2) * 0.75);
		final int itemWidth = (width - 40) / count;

		LinearLayout itemListView = (LinearLayout) mRootView.findViewById(R.id.order_shop_items);
		shopItemDetailView(inflater, itemListView);
		nameView = (EditText) mRootView.findViewById(R.id.order_shop_contact_name);
		// The client's name and phone are only a first fill; a default contact found below
		// replaces them.
		nameView.setText(App.getInstance().getClient().getName());
		phoneView = (EditText) mRootView.findViewById(R.id.order_shop_contact_phone);
		phoneView.setText(App.getInstance().getClient().getPhone());
		addressView = (EditText) mRootView.findViewById(R.id.order_shop_contact_address);
		
		ImageView locationView = (ImageView) mRootView.findViewById(R.id.order_shop_location);
		locationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no location fix yet, the tap leaves the address unchanged.
				if (App.getInstance().getBDLocation() != null) {
					addressView.setText(App.getInstance().getBDLocation().getAddrStr());
				}
			}
		});
		mRootView.findViewById(R.id.order_shop_contact_select).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showContact(nameView, phoneView, addressView);
			}
		});

		timeView = (TextView) mRootView.findViewById(R.id.order_shop_time_text);
		timeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatetimeDialog();
			}
		});

		// A default contact, if one exists, overwrites all three fields, including the client's
		// name and phone set above.
		Contact c = SQLiteHelper.getInstance(getActivity()).getDefaultContact();
		if (c != null) {
			nameView.setText(c.getName());
			phoneView.setText(c.getPhone());
			addressView.setText(c.getAddress());
		} else if (App.getInstance().getBDLocation() != null) {
		}
	}

	/**
	 * The picked string goes into both time and timeView; confirmOrder later re-reads timeView, so
	 * the label text is what gets sent.
	 */
	private void showDatetimeDialog() {  
		FragmentHelper.showDialog(getFragmentManager(), DatetimeFragment.newInstance(new DatetimeFragment.OnEditListener() {

			@Override
			public void onEdit(String daytime) {
				time = daytime;
				timeView.setText(time);
			}

		}));

	}

	/**
	 * For each item this inflates a row, adds price times count to the total, and hooks count
	 * buttons that edit that ShopItem in place; the total view is appended after the rows. A null
	 * or empty list hides the container and leaves totalView unset.
	 */
	private void shopItemDetailView(LayoutInflater inflater, final LinearLayout priceView) {
		float cost = 0, total = 0;
		if (mShopItems == null || mShopItems.isEmpty()) {
			priceView.setVisibility(View.GONE);
			return;
		}
		for (final ShopItem shopItem : mShopItems) {
			// Per-row cost, reused below for the row's first cost label; e.g. price 2.5 and count
			// 3 give 7.5.
			cost = shopItem.getPrice() * shopItem.getCount();
			total += cost;
			final View convertView = inflater.inflate(R.layout.list_child_shop_item, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.shop_item_icon);
			ImageView hot = (ImageView) convertView.findViewById(R.id.shop_item_title);
			hot.setVisibility(shopItem.isHot() ? View.VISIBLE : View.GONE);
			TextView name = (TextView) convertView.findViewById(R.id.shop_item_name);
			final TextView costView = (TextView) convertView.findViewById(R.id.shop_item_price_cost);
			final TextView price = (TextView) convertView.findViewById(R.id.shop_item_price);
			final TextView unit = (TextView) convertView.findViewById(R.id.shop_item_unit);
			final ImageView minusView = (ImageView) convertView.findViewById(R.id.shop_item_count_minus);
			ImageView plusView = (ImageView) convertView.findViewById(R.id.shop_item_count_plus);
			final TextView editText = (TextView) convertView.findViewById(R.id.shop_item_count_edit);
			editText.setText(String.valueOf(shopItem.getCount()));

			minusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// At count 1, a minus press removes both the row and the item rather than
					// showing zero; the object is zeroed too, and initMenu disables the order
					// button if the list is now empty.
					if (shopItem.getCount() == 1) {
						priceView.removeView(convertView);
						shopItem.setCount(0);
						mShopItems.remove(shopItem);
						initMenu();
					} else {
						shopItem.setCount(shopItem.getCount() - 1);
						float cost = shopItem.getPrice() * shopItem.getCount();
						costView.setText(getResources().getString(R.string.price, cost));
					}
					editText.setText(String.valueOf(shopItem.getCount()));
					// Re-sums the whole list instead of adjusting the total by one price.
					refreshTotalCost();
				}
			});

			plusView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopItem.setCount(shopItem.getCount() + 1);
					float cost = shopItem.getPrice() * shopItem.getCount();
					costView.setText(getResources().getString(R.string.price, cost));
					editText.setText(String.valueOf(shopItem.getCount()));
					refreshTotalCost();
				}
			});

			name.setText(shopItem.getName());
			price.setText(getResources().getString(R.string.price, shopItem.getPrice()));
			unit.setText(getString(R.string.unit, shopItem.getUnits()));
			costView.setText(getResources().getString(R.string.price, cost));
			if (!TextUtils.isEmpty(shopItem.getLogo())) {
				imageDownloader.download(shopItem.getLogo(), icon);
			}
			priceView.addView(convertView);

		}
		// Passing priceView as root attaches the layout to it and returns priceView, so the lookup
		// below searches the whole container.
		View totalCost = inflater.inflate(R.layout.text_price, priceView);
		totalView = (TextView) totalCost.findViewById(R.id.money_pay);
		totalView.setText(getString(R.string.money, total));

	}

	/**
	 * Each product is a float but the sum is a double; e.g. 2.5 × 3 plus 4 × 1 gives 11.5. It
	 * needs totalView, so it only works after shopItemDetailView ran with items.
	 */
	void refreshTotalCost() {
		float cost;
		double total = 0;
		for (ShopItem shopItem : mShopItems) {
			cost = shopItem.getPrice() * shopItem.getCount();
			total += cost;

		}
		totalView.setText(getString(R.string.money, total));

	}

	/**
	 * With no saved contacts this only shows a toast; otherwise a list dialog fills the three
	 * fields from the tapped contact and closes itself.
	 */
	private void showContact(final EditText name, final EditText phone, final EditText address) {
		if (mContacts == null || mContacts.isEmpty()) {
			Toast.makeText(getActivity(), R.string.error_no_contact, Toast.LENGTH_LONG).show();
			return;
		}
		ListView listView = (ListView) View.inflate(getActivity(), R.layout.dialog_list, null);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.hint_contact_choose)
				.setView(listView).create();
		listView.setAdapter(new ContactListAdapter(getActivity(), mContacts, false));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The position indexes mContacts directly, because the adapter was built from the
				// same list.
				Contact c = mContacts.get(position);
				name.setText(c.getName());
				phone.setText(c.getPhone());
				address.setText(c.getAddress());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void initMenu() {
		setMenuLeft(false, 0, null);
		setMenuRight(false, 0, null);
		if (mShopItems.isEmpty()) {
			setMenuSpecial(false, R.drawable.icon_preorder, R.string.order_op_open, null);
		} else {
			setMenuSpecial(true, R.drawable.icon_preorder, R.string.order_op_open, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmOrder();
				}
			});
		}
	}

	/**
	 * Address is checked before time; each failure shows its own toast and sends nothing.
	 */
	private void confirmOrder() {
		final String address = addressView.getText().toString();
		time = timeView.getText().toString();

		if (TextUtils.isEmpty(address)) {
			Toast.makeText(getActivity(), R.string.error_invalid_address, Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(time)) {
			Toast.makeText(getActivity(), R.string.error_invalid_time, Toast.LENGTH_LONG).show();
			return;
		}

		// onPreExecute shows loading, doInBackground reads the fields and posts the order, and
		// onPostExecute routes code 0 to success and anything else to a network toast.
		AsyncTask<Void, Void, Result<Order>> task = new AsyncTask<Void, Void, Result<Order>>() {

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected Result<Order> doInBackground(Void... params) {

				String name = nameView.getText().toString();
				String phone = phoneView.getText().toString();
				String address = addressView.getText().toString();
				
				// items are sent as "id,count;" pairs
				StringBuilder items = new StringBuilder();
				for (ShopItem shopItem : mShopItems) {
					// e.g. item 12 with count 2 and item 7 with count 1 give "12,2;7,1;".
					items.append(shopItem.getId()).append(",").append(shopItem.getCount()).append(";");
				}

				return new HttpHelper(getActivity()).addShopOrder(App.getInstance().getClient().getUid(), name, phone,
						address, time, items.toString());
			}

			@Override
			protected void onPostExecute(Result<Order> result) {
				if (result.getCode() == 0) {
					success(result);
				} else {
					// success closes the loading view itself, so only this branch does it here.
					closeLoading();
					Toast.makeText(getActivity().getApplicationContext(), R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}

		};

		AppUtil.startTask(task);

	}

	/**
	 * The hosting activity is finished first, then the same activity is passed to
	 * OrderActivity.invoke with mode 1.
	 */
	private void success(Result<Order> result) {
		Order order = result.getData();
		closeLoading();
		getActivity().finish();
		OrderActivity.invoke(getActivity(), order, 1);
	}

}
