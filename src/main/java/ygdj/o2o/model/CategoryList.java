package ygdj.o2o.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page behind a category-list tile: banners (null when none) and the rows.
 */
public class CategoryList {

	HomeItem[] banners;

	Category[] categories;

	public CategoryList(JSONObject o) {
		if (o != null) {
			JSONArray a = o.optJSONArray("banners");
			if (a != null) {
				banners = new HomeItem[a.length()];
				for (int i = 0; i < a.length(); i++) {
					banners[i] = new HomeItem(a.optJSONObject(i));
				}
			}
			categories = Home.categories(o.optJSONArray("categories"));
		}
	}

	public HomeItem[] getBanners() {
		return banners;
	}

	public Category[] getCategories() {
		return categories;
	}
}
