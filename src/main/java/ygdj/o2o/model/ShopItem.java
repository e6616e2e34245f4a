package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An item a shop sells. categoryId is the shop skill it is filed under; status 1 means out of
 * stock. count is the number picked (or ordered, in an order's "items").
 */
public class ShopItem implements Serializable {

	int id;

	int categoryId;

	String name;

	String logo;

	float price;

	String units;

	int status;

	int count;

	boolean hot;

	public ShopItem(JSONObject o) {
		if (o != null) {
			id = o.optInt("id");
			categoryId = o.optInt("categoryId");
			name = o.optString("name");
			logo = o.optString("logo");
			price = (float) o.optDouble("price", 0);
			units = o.optString("units");
			status = o.optInt("status");
			count = o.optInt("count");
		}
	}

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public float getPrice() {
		return price;
	}

	public String getUnits() {
		return units;
	}

	public int getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}
}
