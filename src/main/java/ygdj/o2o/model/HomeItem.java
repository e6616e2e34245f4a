package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A banner or a channel tile of the home screen. action says what a tap does with url (1 publish,
 * 3 dial, 4 web page, 7 "cid:page", 8 category list, 9 master list, 10 page with parameters).
 * Spans default to 1.
 */
public class HomeItem implements Serializable {

	String imageUrl;

	String title;

	int action;

	String url;

	String ext;

	int columnSpan = 1;

	int rowSpan = 1;

	public HomeItem(JSONObject o) {
		if (o != null) {
			imageUrl = o.optString("img");
			title = o.optString("title");
			action = o.optInt("action");
			url = o.optString("url");
			ext = o.optString("ext");
			columnSpan = o.optInt("colSpan", 1);
			rowSpan = o.optInt("rowSpan", 1);
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}

	public String getExt() {
		return ext;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}
}
