package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A service category, also used as a row of a category list. action and url say what a tap does,
 * as for HomeItem.
 */
public class Category implements Serializable {

	int id;

	String title;

	String subTitle;

	String desc;

	String imageUrl;

	int action;

	String url;

	public Category(JSONObject o) {
		if (o != null) {
			id = o.optInt("id");
			title = o.optString("title");
			subTitle = o.optString("subTitle");
			desc = o.optString("desc");
			imageUrl = o.optString("img");
			action = o.optInt("action");
			url = o.optString("url");
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getDesc() {
		return desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}
}
