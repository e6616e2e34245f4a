/*
 * Shows one order as a scrollable detail page and offers the next action its status allows.
 * onCreate reads the order from the arguments and builds the voice player; onCreateView inflates
 * the layout, stores it in mRootView and calls initView. initView fills the header, attachments,
 * price breakdown, cancel reason and comments, and every section is shown or hidden depending on
 * whether the order holds data for it. initMenu picks one menu-bar action by status, which leads
 * to the cancel, pay (Alipay, UnionPay, WeChat), comment or price-confirmation flows. Those flows
 * run their network calls off the main thread and report back with toasts or by opening
 * HomeActivity.
 */
package ygdj.o2o.online.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import larry.util.AppUtil;
import larry.util.DateUtil;
import larry.util.ImageDownloader;

import ygdj.o2o.model.Attachment;
import ygdj.o2o.model.Comment;
import ygdj.o2o.model.Master;
import ygdj.o2o.model.Material;
import ygdj.o2o.model.Order;
import ygdj.o2o.model.Result;
import ygdj.o2o.model.ShopItem;
import ygdj.o2o.model.WorkingMaster;
import ygdj.o2o.online.App;
import ygdj.o2o.online.BaseActivity;
import ygdj.o2o.online.CommentActivity;
import ygdj.o2o.online.HomeActivity;
import ygdj.o2o.online.MasterActivity;
import ygdj.o2o.online.PhotoActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.alipay.PayUtil;
import ygdj.o2o.online.net.HttpHelper;
import ygdj.o2o.online.wxapi.WXPay;

public class OrderDetailFragment extends BaseFragment {

	protected static final String TAG = OrderDetailFragment.class.getName();

	/**
	 * Taken from the hosting BaseActivity in onCreate and used for attachment photos, the shop
	 * master's photo and comment photos.
	 */
	ImageDownloader mImageDownloader;

	/**
	 * The order being displayed, read from the "order" argument; every section and the menu action
	 * are derived from it.
	 */
	Order mOrder;

	/**
	 * One player for the order's single playable voice clip, shared by the play button's listener
	 * and onDestroy.
	 */
	VoicePlayer mVoicePlayer;

	/**
	 * The order goes into the arguments, which outlive a re-created fragment. initView dereferences
	 * it throughout, so it must be non-null.
	 */
	public static OrderDetailFragment newInstance(Order order) {
		OrderDetailFragment f = new OrderDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("order", order);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, whose initMenu uses it.
		mOrder = (Order) getArguments().getSerializable("order");
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a BaseActivity and throws ClassCastException
		// otherwise.
		mImageDownloader = ((BaseActivity) getActivity()).getImageDownloader();
		mVoicePlayer = new VoicePlayer();
		getActivity().setTitle(R.string.order);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a clip that is still playing when the fragment is destroyed; the player is only
		// stopped if it reports that it is playing.
		if (mVoicePlayer.isPlaying()) {
			mVoicePlayer.stop();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_* attributes on the layout's root element are
		// ignored.
		View v = inflater.inflate(R.layout.fragment_order, null);
		// Must be assigned before initView, which looks up every view through mRootView.
		mRootView = v;
		initView(inflater);
		return v;
	}

	/**
	 * Builds all content sections from mOrder and depends on mRootView already being set. It
	 * appends child views to containers in the layout, so each call assumes a freshly inflated
	 * layout.
	 */
	void initView(final LayoutInflater inflater) {
		final int margin = 5;
		final int columnCount = 4;
		int padding1 = getResources().getDimensionPixelSize(R.dimen.padding_l);
		int padding2 = getResources()
				.getDimensionPixelSize(R.dimen.padding_xl);
		// Content width is the screen width minus both paddings on each side, scaled to three
		// quarters; for example, 1080 px with paddings of 24 and 32 gives (1080 - 112) * 0.75 =
		// 726.
		int width = (int) ((getActivity().getResources().getDisplayMetrics().widthPixels - (padding1 + padding2) * 2) * 0.75);
		// Square photo cells: (726 - 40) / 4 = 171 after integer division, and itemHeight takes
		// the same value.
		final int itemWidth = (width - 40) / columnCount;
		final int itemHeight = itemWidth;

		((TextView) mRootView.findViewById(R.id.order_number)).setText(mOrder
				.getOrderId());
		((TextView) mRootView.findViewById(R.id.order_status)).setText(mOrder
				.getStatusString(getActivity()));
		((TextView) mRootView.findViewById(R.id.order_time)).setText(DateUtil
				.parserTimeFull(mOrder.getCreateTime()));

		((TextView) mRootView.findViewById(R.id.order_client_name))
				.setText(mOrder.getName());
		((TextView) mRootView.findViewById(R.id.order_client_phone))
				.setText(mOrder.getPhone());
		((TextView) mRootView.findViewById(R.id.order_client_address))
				.setText(mOrder.getAddress());

		View contentView = mRootView.findViewById(R.id.order_content);
		// The description sits inside this block, so it appears only when the order has at least
		// one attachment.
		if (mOrder.getAttachments() == null || mOrder.getAttachments().isEmpty()) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			final View descContent = mRootView
					.findViewById(R.id.order_content_desc);
			final View voiceView = mRootView.findViewById(R.id.order_voice);
			final View photoContent = mRootView
					.findViewById(R.id.order_content_photo);
			final GridLayout photoContainer = (GridLayout) mRootView
					.findViewById(R.id.order_photo_grid);
			final ImageView playView = (ImageView) mRootView
					.findViewById(R.id.order_voice_play);
			((AnimationDrawable) playView.getDrawable()).stop();
			final List<Attachment> voiceAttachments = mOrder
					.getVoiceAttachments();
			final List<Attachment> photoAttachments = mOrder
					.getMediaAttachments();
			if (TextUtils.isEmpty(mOrder.getDesc())) {
				descContent.setVisibility(View.GONE);
			} else {
				descContent.setVisibility(View.VISIBLE);
				((TextView) mRootView.findViewById(R.id.order_desc))
						.setText(mOrder.getDesc());
			}
			if (voiceAttachments == null || voiceAttachments.isEmpty()) {
				voiceView.setVisibility(View.GONE);
			} else {
				// Only the first voice attachment is wired to the play button.
				final String url = voiceAttachments.get(0).getData();
				voiceView.setVisibility(View.VISIBLE);
				voiceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping toggles playback. While a clip plays, a tap stops both the sound
						// and the animation. Otherwise the clip starts with a completion listener
						// that stops the animation, so the icon returns to idle when the clip ends
						// on its own.
						if (mVoicePlayer.isPlaying()) {
							mVoicePlayer.stop();
							((AnimationDrawable) playView.getDrawable())
									.stop();
						} else {
							mVoicePlayer
									.start(
											url,
											new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
													((AnimationDrawable) playView
															.getDrawable())
															.stop();
												}
											});
							((AnimationDrawable) playView.getDrawable()).start();
						}
					}
				});
			}

			if (photoAttachments == null || photoAttachments.isEmpty()) {
				photoContent.setVisibility(View.GONE);
			} else {
				photoContent.setVisibility(View.VISIBLE);
				// Holds every photo URL in display order, so the viewer opens with the full list
				// and starts at the tapped photo's index.
				final ArrayList<String> photoUrls = new ArrayList<String>();
				int index = 0;
				for (Attachment attachment : photoAttachments) {
					ImageView photo = (ImageView) inflater.inflate(
							R.layout.grid_item_icon_small, null);
					mImageDownloader.download(attachment.getData(), photo);
					photoUrls.add(attachment.getData());

					// Each cell gets the fixed square size and 5 px margins; UNDEFINED specs let
					// GridLayout place the cells one after another, each taking one row and one
					// column.
					GridLayout.LayoutParams glp = new GridLayout.LayoutParams(
							new ViewGroup.LayoutParams(itemWidth, itemHeight));
					glp.width = itemWidth;
					glp.height = itemHeight;
					glp.setMargins(margin, margin, margin, margin);
					glp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
					glp.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
					glp.setGravity(Gravity.FILL);
					glp.setMargins(margin, margin, margin, margin);
					photo.setLayoutParams(glp);

					// A final copy of the loop index, which the click listener captures as the
					// photo's position in photoUrls.
					final int i = index;
					photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PhotoActivity.invoke(getActivity(), photoUrls, i);
						}
					});
					photoContainer.addView(photo);
					index++;
				}
			}
		}

		// 服务费明细
		LinearLayout priceView = (LinearLayout) mRootView
				.findViewById(R.id.order_price);
		LinearLayout listView = (LinearLayout) mRootView
				.findViewById(R.id.order_detail_list);
		// Without shop items, the order is shown as a service order: the price comes from the
		// working masters and the shop-time row is hidden. With shop items, the shop master and
		// item rows are used and the service time is shown.
		if (mOrder.getShopItems() == null || mOrder.getShopItems().isEmpty()) {
			((TextView) mRootView.findViewById(R.id.order_private_title))
					.setText(R.string.order_private);
			priceDetailView(inflater, priceView);
			mRootView.findViewById(R.id.order_shop_time).setVisibility(View.GONE);
		} else {
			((TextView) mRootView.findViewById(R.id.order_private_title))
					.setText(R.string.order_shop_address);
			final WorkingMaster workingMaster = mOrder.getMaster();
			// The master row is added only when the order has a master, and it then requires a
			// non-null inner Master.
			if (workingMaster != null) {
				int top = getResources().getDimensionPixelSize(
						R.dimen.padding_default);
				View masterView = inflater.inflate(
						R.layout.list_child_shop_master, null);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, top, 0, 0);
				((TextView) masterView.findViewById(R.id.shop_master_name))
						.setText(workingMaster.getMaster().getName());
				ImageView icon = ((ImageView) masterView
						.findViewById(R.id.shop_master_icon));
				if (!TextUtils.isEmpty(workingMaster.getMaster().getPhoto())) {
					mImageDownloader.download(workingMaster.getMaster()
							.getPhoto(), icon);
				}
				// Inserted at index 0 so the master row sits above the rows the layout already
				// holds.
				listView.addView(masterView, 0, llp);
				masterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMasterDetail(workingMaster.getMaster());
					}
				});
			}
			shopItemDetailView(inflater, priceView);
			
			
			TextView timeView = (TextView) mRootView
					.findViewById(R.id.order_shop_time_text);
			timeView.setText(mOrder.getServiceTme());
		}

		// For category id 100, the time row is shown with the work-date label. This overrides the
		// hiding done in the branch without shop items.
		if (mOrder.getCategory().getId() == 100) {
			mRootView.findViewById(R.id.order_shop_time).setVisibility(View.VISIBLE);
			((TextView)mRootView.findViewById(R.id.order_shop_time_key)).setText(getText(R.string.order_date_work));
			TextView timeView = (TextView) mRootView
					.findViewById(R.id.order_shop_time_text);
			timeView.setText(mOrder.getServiceTme());
		} 
		
		LinearLayout cancelDesc = (LinearLayout) mRootView
				.findViewById(R.id.order_cancel_reason);
		// The cancel reason is shown only for cancelled orders.
		if (mOrder.getStatus() == Order.STATUS_CANCEL) {
			cancelDesc.setVisibility(View.VISIBLE);
			TextView content = (TextView) mRootView
					.findViewById(R.id.order_cancel_reason_content);
			content.setText(mOrder.getCancelRsn());
		} else {
			cancelDesc.setVisibility(View.GONE);
		}

		LinearLayout commentBlock = (LinearLayout) mRootView
				.findViewById(R.id.order_comments);
		// Each comment becomes a row appended after the block's existing children.
		if (mOrder.getCommentList() != null
				&& mOrder.getCommentList().size() > 0) {
			commentBlock.setVisibility(View.VISIBLE);
			int i = 0;
			for (Comment comment : mOrder.getCommentList()) {
				i++;
				View commentView = inflater.inflate(
						R.layout.list_item_comment, null);
				commentView.setBackgroundResource(R.drawable.bg_line);

				ImageView commentIcon = (ImageView) commentView
						.findViewById(R.id.comment_client_icon);
				// The default icon is set first so the row still has an image when the comment has
				// no photo.
				commentIcon.setImageResource(R.drawable.icon_master);
				if (!TextUtils.isEmpty(comment.getMasterPhoto())) {
					mImageDownloader.download(comment.getMasterPhoto(),
							commentIcon);
				}
				TextView commentName = (TextView) commentView
						.findViewById(R.id.comment_name);
				commentName.setText(comment.getMasterName());
				TextView commentTime = (TextView) commentView
						.findViewById(R.id.comment_time);
				commentTime.setText(DateUtil.parserTimeYMD(comment
						.getDatetime()));
				TextView content = (TextView) commentView
						.findViewById(R.id.comment_detail);
				content.setText(comment.getContent());

				RatingBar commentRating = (RatingBar) commentView
						.findViewById(R.id.comment_rating);
				// Score is out of 100, the rating bar shows 5 stars
				commentRating.setRating(comment.getScore() * 5f / 100f);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				commentBlock.addView(commentView, llp);
			}
		} else {
			commentBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the master's page; both the price rows and the shop master row route here.
	 */
	private void showMasterDetail(Master master) {
		MasterActivity.invoke(getActivity(), null, master, 1, -1);
	}

	/**
	 * Adds one read-only row per shop item (the edit control is hidden and the count label shown)
	 * and totals the line costs. For example, 12.5 × 3 = 37.5 plus 10 × 1 gives a total of 47.5.
	 * It requires a non-null shop item list, which the caller checks.
	 */
	private void shopItemDetailView(LayoutInflater inflater,
			LinearLayout priceView) {
		float total = 0;
		for (ShopItem shopItem : mOrder.getShopItems()) {
			View convertView;
			float cost = shopItem.getPrice() * shopItem.getCount();
			total += cost;
			convertView = inflater.inflate(R.layout.list_child_shop_item, null);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.shop_item_icon);
			ImageView title = (ImageView) convertView
					.findViewById(R.id.shop_item_title);
			title.setVisibility(View.GONE);
			TextView name = (TextView) convertView
					.findViewById(R.id.shop_item_name);
			TextView costView = (TextView) convertView
					.findViewById(R.id.shop_item_price_cost);
			TextView price = (TextView) convertView
					.findViewById(R.id.shop_item_price);
			TextView unit = (TextView) convertView
					.findViewById(R.id.shop_item_unit);

			convertView.findViewById(R.id.shop_item_edit).setVisibility(
					View.GONE);
			TextView count = (TextView) convertView
					.findViewById(R.id.shop_item_count);
			count.setVisibility(View.VISIBLE);
			count.setText(getString(R.string.order_count_int,
					shopItem.getCount()));

			name.setText(shopItem.getName());
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the name between the icon and the count label so long names do not overlap
			// them.
			rlp.addRule(RelativeLayout.LEFT_OF, R.id.shop_item_count);
			rlp.addRule(RelativeLayout.RIGHT_OF, R.id.shop_item_icon);
			name.setLayoutParams(rlp);

			price.setText(getResources().getString(R.string.price,
					shopItem.getPrice()));
			unit.setText(getString(R.string.unit, shopItem.getUnits()));
			costView.setText(getResources().getString(R.string.price, cost));
			if (!TextUtils.isEmpty(shopItem.getLogo())) {
				imageDownloader.download(shopItem.getLogo(), icon);
			}
			priceView.addView(convertView);
		}
		// Inflating with priceView as the root attaches the total row to it and returns priceView
		// itself, so the lookup searches the whole price section.
		View payView = inflater.inflate(R.layout.text_price, priceView);
		((TextView) payView.findViewById(R.id.money_pay)).setText(getString(
				R.string.money, total));
	}

	/**
	 * Builds the service price breakdown. With no working masters, it hides the price section and
	 * its description and adds nothing. Otherwise it adds one row per master, then the
	 * material-cost row, the material rows, the pre-cost row and the payable total.
	 */
	private void priceDetailView(LayoutInflater inflater,
			LinearLayout priceView) {
		if (mOrder.getMasterList() == null || mOrder.getMasterList().isEmpty()) {
			priceView.setVisibility(View.GONE);
			mRootView.findViewById(R.id.order_price_desc).setVisibility(
					View.GONE);
		} else {
			for (final WorkingMaster workingMaster : mOrder.getMasterList()) {
				View convertView = inflater.inflate(
						R.layout.list_child_order_price, null);
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.order_price_icon);
				ImageView title = (ImageView) convertView
						.findViewById(R.id.master_title);
				TextView name = (TextView) convertView
						.findViewById(R.id.order_price_name);
				TextView cost = (TextView) convertView
						.findViewById(R.id.order_price_cost);
				TextView hours = (TextView) convertView
						.findViewById(R.id.order_price_hours);
				name.setText(workingMaster.getMaster().getName());
				// Masters whose own role is 2 and who work as ROLE_BOSS show the boss-fee label
				// and title badge instead of their hours.
				if (workingMaster.getMaster().getRole() == 2
						&& workingMaster.getRole() == WorkingMaster.ROLE_BOSS) {
					hours.setText(R.string.master_boss_fee);
					title.setVisibility(View.VISIBLE);
				} else {
					title.setVisibility(View.GONE);
					hours.setText(getString(R.string.order_hours,
							workingMaster.getManHour()));
				}

				icon.setImageResource(R.drawable.icon_master);
				if (!TextUtils.isEmpty(workingMaster.getMaster().getPhoto())) {
					imageDownloader.download(workingMaster.getMaster()
							.getPhoto(), icon);
				}
				convertView.findViewById(R.id.order_price_layout)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showMasterDetail(workingMaster.getMaster());
							}
						});

				// The row cost is the rate × current discount × man-hours; for example, 50 × 0.8 ×
				// 3 = 120.
				cost.setText(getString(R.string.order_cost, workingMaster
						.getCost()
						* workingMaster.getCurrDiscount()
						* workingMaster.getManHour()));

				priceView.addView(convertView);
			}

			// The material-cost row is added only when that cost is positive.
			if (mOrder.getMaterialCost() > 0) {
				View mtCostView = inflater.inflate(
						R.layout.list_child_order_mt_price, null);
				((TextView) mtCostView.findViewById(R.id.order_price_cost)).setText(
						getString(R.string.money, mOrder.getMaterialCost()));
				priceView.addView(mtCostView);
			}
			
			// The material list is iterated without a null check, so a master-based order must
			// carry a non-null material list. Each row's cost is count × price.
			for (Material material : mOrder.getMaterialList()) {
				View convertView = inflater.inflate(
						R.layout.list_child_order_material, null);
				TextView name = (TextView) convertView
						.findViewById(R.id.order_material_name);
				TextView cost = (TextView) convertView
						.findViewById(R.id.order_material_cost);
				TextView count = (TextView) convertView
						.findViewById(R.id.order_material_count);

				name.setText(material.getName());
				cost.setText(getString(R.string.order_cost,
						material.getCount() * material.getPrice()));
				count.setText(material.getCount() + material.getUnits());
				priceView.addView(convertView);
			}
			// The pre-cost row reuses the material-cost layout with its name label replaced, and
			// appears only when the pre-cost is positive.
			if (mOrder.getPreCost() > 0) {
				View preCostView = inflater.inflate(
						R.layout.list_child_order_mt_price, null);
				((TextView) preCostView.findViewById(R.id.order_price_name))
						.setText(R.string.order_pre_cost);
				((TextView) preCostView.findViewById(R.id.order_price_cost))
						.setText(getString(R.string.money, mOrder.getPreCost()));
				priceView.addView(preCostView);
			}

			// The payable total is the order cost plus the pre-cost; for example, 200 + 50 = 250.
			// The per-master and material rows above are not summed here.
			View payView = inflater.inflate(R.layout.text_price, priceView);
			((TextView) payView.findViewById(R.id.money_pay)).setText(getString(
					R.string.money, mOrder.getCost() + mOrder.getPreCost()));
		}
	}

	/**
	 * Called from the base class's onCreate (mOrder is already set by then). It clears the left
	 * and right menu items, then sets one special action by status. Only some branches set the
	 * bar's visibility; the others leave it as it was.
	 */
	@Override
	public void initMenu() {
		setMenuLeft(false, 0, null);
		setMenuRight(false, 0, null);
		switch (mOrder.getStatus()) {
		case Order.STATUS_NEW:
		case Order.STATUS_PRE_CONFIRM:
			getMenuBar().setVisibility(View.VISIBLE);
			setMenuSpecial(true, R.drawable.icon_delete_white,
					R.string.order_op_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrder();
						}
					});
			break;
		// Labelled as delete, but it runs the same confirmation and cancel request as the cancel
		// action above.
		case Order.STATUS_CANCEL:
			setMenuSpecial(true, R.drawable.icon_delete_white,
					R.string.order_op_delete, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelOrder();
						}
					});
			break;
		case Order.STATUS_FINISH:
			getMenuBar().setVisibility(View.VISIBLE);
			setMenuSpecial(true, R.drawable.icon_pay,
					R.string.order_op_pay, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Finished orders pay with type 0; STATUS_CONFIRM below pays with type
							// 1.
							payOrder(0);
						}
					});
			break;
		case Order.STATUS_PAY:
		case Order.STATUS_PAY_FINISH:
			// The comment action is offered only until the order has been commented on; after that
			// the bar is hidden.
			if (!mOrder.isCommented()) {
				getMenuBar().setVisibility(View.VISIBLE);
				setMenuSpecial(true, R.drawable.icon_comment_add,
						R.string.order_op_comment,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommentActivity.invoke(getActivity(),
										mOrder.getMasterList(),
										mOrder.getOrderId());
							}
						});
			} else {
				hideMenuBar();
			}
			break;
		case Order.STATUS_CONFIRM:
			setMenuSpecial(true, R.drawable.icon_pay,
					R.string.order_op_confirm_pay, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payOrder(1);
						}
					});
			break;
		case Order.STATUS_PRICE:
			// Both the price and the price-change statuses lead to the same confirmation request.
			setMenuSpecial(true, R.string.order_op_price_confirm, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderChange();
				}
			});
			break;
		case Order.STATUS_PRICE_CHANGE:
			setMenuSpecial(true, R.string.order_op_price_change_confirm, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmOrderChange();
				}
			});
			break;
		default:
			// Any status not listed hides the menu bar.
			getMenuBar().setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Shows the payment choices from R.array.pay. Indexes 0, 1 and 2 map to Alipay, UnionPay and
	 * WeChat, so the array must list them in that order. Any other index does nothing, and the
	 * dialog is dismissed after every choice.
	 */
	private void payOrder(final int type) {
		new AlertDialog.Builder(getActivity())
				.setItems(R.array.pay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							payAli(type);
							break;
						case 1:
							payUp(mOrder, type);
							break;
						case 2:
							payWX(type);
							break;
						}
						dialog.dismiss();
					}
				}).setTitle(R.string.pay_choose).show();
	}

	void payAli(int type) {
		// The Handler is created on the calling thread, and any message it receives opens
		// HomeActivity with 2.
		new PayUtil(getActivity(), mOrder, type, new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				HomeActivity.invoke(getActivity(), 2);
			}
		}).pay();
	}

	/**
	 * Fetches the UnionPay trade number over HTTP on a background thread while a progress dialog
	 * is shown, then returns to the UI thread to dismiss the dialog and either show an error or
	 * start the UnionPay payment.
	 */
	void payUp(final Order order, final int type) {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(),
				getString(R.string.loading), getString(R.string.loading_pay));
		new Thread() {
			@Override
			public void run() {
				// Fetch the UnionPay trade number for this order
				String tn = null;
				InputStream is = null;
				try {
					// The base address comes from the ygdj.pay system property, with a fixed
					// default, and the order id is appended as the ono query parameter.
					String url = System.getProperty("ygdj.pay", "https://api.shop.example") + "/unionprepay.pay?ono="
							+ order.getOrderId();
					URL myURL = new URL(url);
					URLConnection ucon = myURL.openConnection();
					// Waits up to 120 seconds to connect; any exception leaves tn null, which is
					// later reported as a network error.
					ucon.setConnectTimeout(120000);
					is = ucon.getInputStream();
					int i = -1;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((i = is.read()) != -1) {
						baos.write(i);
					}
					// The response is read byte by byte and decoded with the platform default
					// charset.
					tn = baos.toString();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closed on a failed read too.
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
				// Read once on the background thread; it is null when the fragment is no longer
				// attached, and then no UI update is posted.
				final Activity activity = getActivity();
				if (TextUtils.isEmpty(tn)) {
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(App.getInstance(),
										R.string.error_net, Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} else {
					// Trimmed so that surrounding whitespace or a trailing newline does not affect
					// the comparisons below.
					final String tradeNumber = tn.trim();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								// The two known error codes map to the order-id and order-status
								// messages; any other value is handed to UnionPay as the trade
								// number.
								if ("-14001".equals(tradeNumber)) {
									Toast.makeText(App.getInstance(),
											R.string.error_orderId,
											Toast.LENGTH_LONG).show();
								} else if ("-14002".equals(tradeNumber)) {
									Toast.makeText(App.getInstance(),
											R.string.error_order_status,
											Toast.LENGTH_LONG).show();
								} else {
									UPPayAssistEx.startPayByJAR(activity,
											PayActivity.class, null, null,
											tradeNumber, "00");
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Delegates the whole WeChat flow to WXPay with the host activity and the order.
	 */
	void payWX(int type) {
		new WXPay(getActivity(), mOrder).pay();
	}

	/**
	 * Sends the price confirmation for the current client's uid and this order id in the
	 * background. It shows a success toast on code 0 and a network-error toast otherwise, with no
	 * loading dialog.
	 */
	private void confirmOrderChange() {
		AsyncTask<Void, Void, Result<Void>> task = new AsyncTask<Void, Void, Result<Void>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Result<Void> doInBackground(Void... params) {
				return new HttpHelper(getActivity())
						.confirmOrderChange(App.getInstance().getClient()
								.getUid(), mOrder.getOrderId());
			}

			@Override
			protected void onPostExecute(Result<Void> result) {
				// Requires HttpHelper to return a non-null Result and the fragment to still be
				// attached.
				if (result.getCode() == 0) {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.success_commit_order_pirce_confirm, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}
		};
		AppUtil.startTask(task);
	}
	
	/**
	 * Asks for confirmation first; only the positive button sends the request, and the negative
	 * button just closes the dialog.
	 */
	private void cancelOrder() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.alert)
				.setMessage(R.string.alert_delete)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doCancelOrder();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Sends the cancel request for the current client's uid and this order id, keeping the loading
	 * indicator up from before the request until its result arrives.
	 */
	private void doCancelOrder() {
		AsyncTask<Void, Void, Result<Void>> task = new AsyncTask<Void, Void, Result<Void>>() {
			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected Result<Void> doInBackground(Void... params) {
				return new HttpHelper(getActivity())
						.cancelOrder(App.getInstance().getClient().getUid(),
								mOrder.getOrderId());
			}

			@Override
			protected void onPostExecute(Result<Void> result) {
				closeLoading();
				// Code 0 means success; any other code is reported as a network error.
				if (result.getCode() == 0) {
					// On success it leaves the detail view for HomeActivity with 2, unless the user
					// has already left it.
					if (getActivity() != null) HomeActivity.invoke(getActivity(), 2);
				} else {
					Toast.makeText(App.getInstance(),
							R.string.error_net, Toast.LENGTH_LONG).show();
				}
			}
		};
		AppUtil.startTask(task);
	}
}
