package ygdj.o2o.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home data the splash loads: banners, the channel grid (columnCount columns), the skills of
 * the map filter, the categories one can publish in, and the category lists by id.
 */
public class Home {

	HomeItem[] banners;

	int columnCount;

	HomeItem[] channels;

	Skill[] skills;

	Category[] categories;

	HashMap<Integer, CategoryList> categoryLists = new HashMap<Integer, CategoryList>();

	public Home(JSONObject o) {
		if (o != null) {
			banners = items(o.optJSONArray("banners"));
			columnCount = o.optInt("columnCount", 1);
			channels = items(o.optJSONArray("channels"));
			JSONArray a = o.optJSONArray("skills");
			skills = new Skill[a == null ? 0 : a.length()];
			for (int i = 0; i < skills.length; i++) {
				skills[i] = new Skill(a.optJSONObject(i));
			}
			categories = categories(o.optJSONArray("categories"));
			a = o.optJSONArray("categoryLists");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject list = a.optJSONObject(i);
				categoryLists.put(list.optInt("id"), new CategoryList(list));
			}
		}
	}

	static HomeItem[] items(JSONArray a) {
		HomeItem[] items = new HomeItem[a == null ? 0 : a.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new HomeItem(a.optJSONObject(i));
		}
		return items;
	}

	static Category[] categories(JSONArray a) {
		Category[] categories = new Category[a == null ? 0 : a.length()];
		for (int i = 0; i < categories.length; i++) {
			categories[i] = new Category(a.optJSONObject(i));
		}
		return categories;
	}

	public HomeItem[] getBanners() {
		return banners;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public HomeItem[] getChannels() {
		return channels;
	}

	public Skill[] getSkills() {
		return skills;
	}

	public Category[] getCategories() {
		return categories;
	}

	/**
	 * Null when the home data holds no list for this id.
	 */
	public CategoryList getCategoryList(int id) {
		return categoryLists.get(id);
	}
}
