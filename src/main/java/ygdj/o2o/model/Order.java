/*
 * Holds one service order, built either from a server JSON record or empty for an order the user
 * is composing on the device. The JSON constructor fills the fields from the "base" object and
 * turns the optional arrays into attachment, master, shop item, material and comment lists. The
 * display helpers read the current status code, and in some cases serviceType or the comment and
 * master counts, and return string text or resource ids for labels, action buttons and
 * backgrounds. The attachments list feeds getPhotoUrls, getDesc and the cached media and voice
 * lists.
 */
package ygdj.o2o.model;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import larry.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ygdj.o2o.online.App;
import ygdj.o2o.online.R;

public class Order implements Serializable {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 3321964330955593342L;

	/**
	 * Status codes come from the server's "status" field. The helpers below match them only by
	 * exact value, never by range, so a new code needs its own case in each switch that should
	 * handle it.
	 */
	public static final int STATUS_DISCARD = -10;

	public static final int STATUS_CANCEL = -100;

	public static final int STATUS_DELETE = -1;

	public static final int STATUS_NEW = 100;

	public static final int STATUS_WAITING = 110;

	public static final int STATUS_PRE_CONFIRM = 190;

	public static final int STATUS_CONFIRM = 200;

	public static final int STATUS_WORKING = 300;

	public static final int STATUS_FINISH = 400;

	public static final int STATUS_PAY = 500;

	public static final int STATUS_PAY_FINISH = 510;

	public static final int STATUS_CONFIRM_PAY = 210;

	public static final int STATUS_PRICE = 220;

	public static final int STATUS_PRICE_CONFIRM = 230;

	public static final int STATUS_PRICE_CHANGE = 310;

	public static final int STATUS_PRICE_CHANGE_CONFIRM = 320;

	/**
	 * Order types come from "costType"; the JSON constructor uses TYPE_HOUR when that key is
	 * absent.
	 */
	public static final int TYPE_HOUR = 1;

	public static final int TYPE_MATERIAL = 2;

	public static final int TYPE_SHOP = 3;

	/**
	 * Local id, set only through setId; neither constructor assigns it.
	 */
	long id;

	String orderId;

	String name;

	long workTime;

	Category category;

	/**
	 * Used as the id for the category lookup. The value 16 switches several status labels to their
	 * shop variants.
	 */
	int serviceType;

	/**
	 * No code in this class assigns desc, so getDesc normally reads the first text attachment.
	 */
	String desc;

	String serviceTme;

	String phone;

	String address;

	float cost;

	float preCost;

	int status;

	int tradeType;

	String tradeNo;

	/**
	 * Lazily built cache, filled on the first call to getMediaAttachments.
	 */
	List<Attachment> mediaAttachments;

	/**
	 * Lazily built cache, filled on the first call to getVoiceAttachments.
	 */
	List<Attachment> voiceAttachments;

	List<Attachment> attachments;

	ArrayList<WorkingMaster> masterList;

	ArrayList<Material> materialList;

	List<ShopItem> shopItems;

	int orderType;

	/**
	 * Created only by the no-argument constructor, through genVoiceFile, or by setVoiceFile.
	 */
	File voiceFile;

	HashMap<String, File> localPhotoFiles;

	private long createTime;

	float materialCost;

	int workerType;

	String cancelRsn;

	Client client;

	ArrayList<Comment> commentList;

	private long lastChangeTime;

	private Master master;

	/**
	 * Builds an order from a server record. "base" must be present, because its fields are read
	 * without a null check. Attachments start empty; other lists whose arrays are absent stay
	 * null, not empty. The JSON-built order never fills localPhotoFiles or voiceFile.
	 */
	public Order(JSONObject o) {
		attachments = new ArrayList<Attachment>();
		try {
			JSONObject base = o.optJSONObject("base");
			orderId = base.optString("no");
			long userId = base.optLong("userId");
			// The client is built with no JSON, so only its uid is taken from the server record.
			client = new Client(null);
			client.setUid(userId);
			serviceType = base.optInt("serviceType");
			// The category is resolved through the App singleton, so building an order from JSON
			// needs the application instance to be available.
			category = App.getInstance().findCategoryById(serviceType);
			name = base.optString("name");
			phone = base.optString("phone");
			address = base.optString("addr");
			serviceTme = base.optString("serviceTme");
			workerType = base.optInt("workerType");
			// A missing cost, preCost or materialCost counts as 0.
			cost = (float) base.optDouble("cost", 0);
			preCost = (float) base.optDouble("visitingServCost", 0);
			createTime = base.optLong("createdAt");
			// Status is the only required field. If it is missing or not an int, the JSONException
			// is caught below, and every field after it keeps its default. All lists but the
			// empty attachments then stay null.
			status = base.getInt("status");
			tradeType = base.optInt("tradeType");
			tradeNo = base.optString("tradeNo");
			materialCost = (float) base.optDouble("buyBehalf", 0);
			// If costType is missing the order is treated as hourly, for example {"status":200}
			// alone gives orderType 1.
			orderType = base.optInt("costType", TYPE_HOUR);
			cancelRsn = base.optString("cancelRsn");
			// getJSONObject throws on any entry that is not an object. The catch below then stops
			// parsing, and the merchants, items, resources and comments lists stay null.
			JSONArray attachment = o.optJSONArray("baseDesc");
			if (attachment != null) {
				for (int i = 0; i < attachment.length(); i++) {
					attachments.add(new Attachment(attachment.getJSONObject(i)));
				}
			}
			JSONArray merchants = o.optJSONArray("merchants");
			if (merchants != null) {
				masterList = new ArrayList<WorkingMaster>();
				for (int i = 0; i < merchants.length(); i++) {
					// optJSONObject gives null for an entry that is not an object; WorkingMaster
					// then keeps its default fields instead of failing.
					masterList.add(new WorkingMaster(merchants.optJSONObject(i)));
				}
			}
			JSONArray items = o.optJSONArray("items");
			if (items != null) {
				shopItems = new ArrayList<ShopItem>();
				for (int i = 0; i < items.length(); i++) {
					shopItems.add(new ShopItem(items.optJSONObject(i)));
				}
			}
			JSONArray resources = o.optJSONArray("resources");
			if (resources != null) {
				materialList = new ArrayList<Material>();
				for (int i = 0; i < resources.length(); i++) {
					materialList.add(new Material(resources.optJSONObject(i)));
				}
			}
			JSONArray comments = o.optJSONArray("comments");
			if (comments != null) {
				commentList = new ArrayList<Comment>();
				for (int i = 0; i < comments.length(); i++) {
					commentList.add(new Comment(comments.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// The error is only printed, so the caller gets a partly filled order and cannot tell
			// it apart from a complete one.
			e.printStackTrace();
		}
	}

	/**
	 * Only names the file, as VC-voice followed by the current milliseconds and .amr; new File
	 * does not create anything on disk. Two calls in the same millisecond give the same path.
	 */
	public void genVoiceFile() {
		voiceFile = new File(FileUtil.instance().getCacheVoiceDir(), "VC-voice"
				+ System.currentTimeMillis() + ".amr");
	}

	/**
	 * Prepares an order for local input: an empty attachment list, a map for photos the user picks
	 * and a fresh voice file path.
	 */
	public Order() {
		attachments = new ArrayList<Attachment>();
		localPhotoFiles = new HashMap<String, File>();
		genVoiceFile();
	}

	/**
	 * Photos are attachments with stage type 2.
	 */
	public ArrayList<String> getPhotoUrls() {
		// URLs come out in the same order as the attachments.
		ArrayList<String> photos = new ArrayList<String>();
		for (Attachment a : attachments) {
			if (a.getStageType() == 2) {
				photos.add(a.getData());
			}
		}
		return photos;
	}

	public String getCancelRsn() {
		return cancelRsn;
	}

	public List<ShopItem> getShopItems() {
		return shopItems;
	}

	public float getPreCost() {
		return preCost;
	}

	public void setPreCost(float preCost) {
		this.preCost = preCost;
	}

	public float getMaterialCost() {
		return materialCost;
	}

	public void setMaterialCost(float materialCost) {
		this.materialCost = materialCost;
	}

	public ArrayList<Material> getMaterialList() {
		return materialList;
	}

	public File getVoiceFile() {
		return voiceFile;
	}

	public HashMap<String, File> getLocalPhotoUrls() {
		return localPhotoFiles;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns null when the "merchants" array was absent or empty.
	 */
	public WorkingMaster getMaster() {
		return masterList == null || masterList.isEmpty() ? null : masterList.get(0);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * Returns null for any status without a case, such as STATUS_WAITING or STATUS_DELETE.
	 * STATUS_CANCEL reuses the discard text.
	 */
	public String getStatusString(Context c) {
		String str = null;
		switch (status) {
		case STATUS_DISCARD:
			str = c.getString(R.string.order_status_discard);
			break;
		case STATUS_NEW:
			str = c.getString(R.string.order_status_new);
			break;
		case STATUS_PRICE_CHANGE:
			str = c.getString(R.string.order_status_price_change);
			break;
		case STATUS_PRE_CONFIRM:
			str = c.getString(R.string.order_status_pre_confirm);
			break;
		case STATUS_CONFIRM:
			str = c.getString(R.string.order_status_confirm);
			break;
		case STATUS_CONFIRM_PAY:
			str = c.getString(R.string.order_status_confirm_pay);
			break;
		case STATUS_WORKING:
			// service type 16 is the community shop
			if (this.serviceType == 16) {
				str = c.getString(R.string.order_status_shipping);
			} else {
				str = c.getString(R.string.order_status_working);
			}
			break;
		case STATUS_FINISH:
			str = c.getString(R.string.order_status_finish);
			break;
		case STATUS_PAY:
		case STATUS_PAY_FINISH:
			// For example, 2 masters and 2 comments give the commented text, while 2 masters and 1
			// comment give the paid text.
			if (isCommented()) {
				str = c.getString(R.string.order_status_comment_finished);
			} else {
				str = c.getString(R.string.order_status_pay_finished);
			}
			break;
		case STATUS_PRICE:
			str = c.getString(R.string.order_status_price);
			break;
		case STATUS_PRICE_CHANGE_CONFIRM:
			str = c.getString(R.string.order_status_price_change_confirm);
			break;
		case STATUS_PRICE_CONFIRM:
			str = c.getString(R.string.order_status_price_confirm);
			break;
		case STATUS_CANCEL:
			str = c.getString(R.string.order_status_discard);
			break;
		}
		return str;
	}

	/**
	 * 是否已经评价
	 * 
	 * @return
	 */
	public boolean isCommented() {
		// Compares counts only, not which master each comment belongs to. A null list on either
		// side gives false, and two empty lists give true.
		return commentList != null && masterList != null
				&& commentList.size() == masterList.size();
	}

	/**
	 * Label for the action the client can take next. It is null when no action applies, for
	 * example after a paid order has been commented or for a status without a case.
	 */
	public String getClientStatusOp(Context c) {
		String str = null;
		switch (status) {
		case STATUS_PRICE_CHANGE:
			str = c.getString(R.string.order_op_price_confirm);
			break;
		case STATUS_WAITING:
			str = c.getString(R.string.order_op_confirm);
			break;
		case STATUS_CONFIRM:
			str = c.getString(R.string.order_op_confirm_pay);// 确认付款
			break;
		case STATUS_CANCEL:
			str = c.getString(chat.demo.R.string.delete);
			break;
		case STATUS_PAY:
		case STATUS_PAY_FINISH:
			if (!isCommented()) {
				str = c.getString(R.string.order_op_comment);
			}
			break;
		case STATUS_FINISH:
			str = c.getString(R.string.order_op_pay);// 付款
			break;
		case STATUS_PRICE:
			str = c.getString(R.string.order_op_price_confirm);
			break;
		}

		return str;
	}

	/**
	 * Label for the master's next action. STATUS_CANCEL falls through to STATUS_CONFIRM, so both
	 * give null, as does any status without a case.
	 */
	public String getMasterStatusOp(Context c) {
		String str = null;
		switch (status) {
		case STATUS_NEW:
			str = c.getString(R.string.order_op_catch);
			break;
		case STATUS_PRE_CONFIRM:
			str = c.getString(R.string.order_op_agree);
			break;
		case STATUS_CONFIRM_PAY:
			str = c.getString(R.string.order_op_price);
			break;
		case STATUS_PRICE:
		case STATUS_PRICE_CONFIRM:
			str = c.getString(R.string.order_op_price_change);
			break;
		case STATUS_CANCEL:
			;
		case STATUS_CONFIRM:
			// no ops
			break;
		}
		return str;
	}

	public int getStatusBackground() {
		// status_00 is the default for every status not listed below, including STATUS_NEW and
		// STATUS_DISCARD.
		int bg = R.drawable.status_00;
		switch (status) {
		case STATUS_CANCEL:
			bg = R.drawable.status_04;
			break;
		case STATUS_CONFIRM_PAY:
		case STATUS_CONFIRM:
		case STATUS_PRICE:
		case STATUS_PRICE_CHANGE:
		case STATUS_WORKING:
			bg = R.drawable.status_01;
			break;
		case STATUS_FINISH:
		case STATUS_PAY:
		case STATUS_PAY_FINISH:
			bg= R.drawable.status_02;
			break;
		}
		return bg;
	}

	public void setWorkTime(long time) {
		workTime = time;
	}

	public long getWorkTime() {
		return workTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<WorkingMaster> getMasterList() {
		return masterList;
	}

	public void setMasterList(ArrayList<WorkingMaster> masterList) {
		this.masterList = masterList;
	}

	public Category getCategory() {
		return this.category;
	}

	public int getServiceType() {
		return this.serviceType;
	}

	public String getCategoryStr() {
		String cStr = null;
		// Types 13 and 16 get fixed labels. Any other type reads the title of the category found
		// when the order was built.
		switch (this.serviceType) {
		case 13:
			cStr = "快速预约";
			break;
		case 16:
			cStr = "社区电商";
			break;
		default:
			cStr = this.category.getTitle();
			break;
		}
		return cStr;
	}

	/**
	 * Resource id for the first progress-step label. Cancelled orders show the discard text here
	 * and R.string.none in the second and third steps.
	 */
	public int getStatusString0() {
		if (status == STATUS_CANCEL) {
			return R.string.order_status_discard;
		}
		int id = 0;
		switch (this.serviceType) {
		case 16:
			id = R.string.order_status_shop_00;
			break;
		default:
			id = R.string.order_status_00;
			break;
		}
		return id;
	}

	/**
	 * Second progress-step label; it uses the shop variant for service type 16.
	 */
	public int getStatusString1() {
		if (status == STATUS_CANCEL) {
			return R.string.none;
		}
		int id = 0;
		switch (this.serviceType) {
		case 16:
			id = R.string.order_status_shop_01;
			break;
		default:
			id = R.string.order_status_01;
			break;
		}
		return id;
	}

	/**
	 * Third progress-step label; it uses the shop variant for service type 16.
	 */
	public int getStatusString2() {
		if (status == STATUS_CANCEL) {
			return R.string.none;
		}
		int id = 0;
		switch (this.serviceType) {
		case 16:
			id = R.string.order_status_shop_02;
			break;
		default:
			id = R.string.order_status_02;
			break;
		}
		return id;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getServiceTme() {
		return serviceTme;
	}

	public void setServiceTme(String serviceTme) {
		this.serviceTme = serviceTme;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Filled once from type 2 attachments and then reused. If setAttachments replaces the list or
	 * attachments change later, this result is not rebuilt.
	 */
	public List<Attachment> getMediaAttachments() {
		if (mediaAttachments != null) {
			return mediaAttachments;
		}
		mediaAttachments = new ArrayList<Attachment>();
		for (Attachment a : attachments) {
			if (a.getType() == 2) {
				mediaAttachments.add(a);
			}
		}
		return mediaAttachments;
	}

	/**
	 * Filled once from type 3 attachments and then reused, with the same caching rule as
	 * getMediaAttachments.
	 */
	public List<Attachment> getVoiceAttachments() {
		if (voiceAttachments != null) {
			return voiceAttachments;
		}
		voiceAttachments = new ArrayList<Attachment>();
		for (Attachment a : attachments) {
			if (a.getType() == 3) {
				voiceAttachments.add(a);
			}
		}
		return voiceAttachments;
	}

	/**
	 * Returns desc when it is set. Otherwise it returns the data of the first type 1 attachment,
	 * and an empty string if there is none.
	 */
	public String getDesc() {
		if (desc == null) {
			for (Attachment a : attachments) {
				if (a.getType() == 1) {
					return a.getData();
				}
			}
		} else {
			return desc;
		}
		return "";
	}

	public void setVoiceFile(File file) {
		this.voiceFile = file;
	}

	public int getOrderType() {
		return this.orderType;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
