/*
 * Builds a master or shop from one JSON object, adding to the fields User reads. Absent keys take
 * the fallbacks in the opt calls: -1 service distance, 1 discount, and 0 distance and price.
 * Certificates go through certs, which keeps null for a missing array. Comments, skills and shop
 * items fill arrays element by element only when their key holds an array. A null JSON leaves
 * every field initialiser in place.
 */
package ygdj.o2o.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A master (worker) or a shop, told apart by serviceDistance: a shop has one (km, >= 0), a worker
 * has -1. score is 0..100. Skills and shop items are never null; certificates and comments are null
 * when the server sent none.
 */
public class Master extends User {

	private static final long serialVersionUID = 6208472932870468046L;

	String workId;

	String name;

	String photo;

	int role;

	String roleString;

	String nativePlace;

	int serviceYears;

	int serviceTimes;

	float distance;

	/**
	 * -1 is kept when the key is absent, both here and as the optInt fallback.
	 */
	int serviceDistance = -1;

	int score;

	float price;

	/**
	 * Defaults to 1, both here and as the optDouble fallback, so a master without a discount key
	 * keeps this value.
	 */
	float discount = 1;

	int count;

	String slogan;

	Cert[] cerQ;

	Cert[] cerH;

	Comment[] comments;

	/**
	 * This is an empty array rather than null, so callers can iterate without a check. It is
	 * replaced only when the key holds an array.
	 */
	Skill[] skills = new Skill[0];

	ShopItem[] shopItems = new ShopItem[0];

	public Master(JSONObject o) {
		super(o);
		if (o != null) {
			workId = o.optString("mno");
			name = o.optString("name");
			photo = o.optString("photo");
			role = o.optInt("role");
			roleString = o.optString("roleName");
			nativePlace = o.optString("nativePlace");
			serviceYears = o.optInt("serviceYears");
			serviceTimes = o.optInt("serviceTimes");
			// optDouble returns a double; the cast narrows it to float.
			distance = (float) o.optDouble("distance", 0);
			serviceDistance = o.optInt("serviceDistance", -1);
			score = o.optInt("score");
			price = (float) o.optDouble("price", 0);
			discount = (float) o.optDouble("discount", 1);
			count = o.optInt("count");
			slogan = o.optString("slogan");
			cerQ = certs(o.optJSONArray("cerQ"));
			cerH = certs(o.optJSONArray("cerH"));
			JSONArray a = o.optJSONArray("comments");
			if (a != null) {
				comments = new Comment[a.length()];
				for (int i = 0; i < a.length(); i++) {
					// optJSONObject gives null for an element that is not an object, and Comment
					// then leaves all its fields unset.
					comments[i] = new Comment(a.optJSONObject(i));
				}
			}
			a = o.optJSONArray("skills");
			if (a != null) {
				skills = new Skill[a.length()];
				for (int i = 0; i < a.length(); i++) {
					skills[i] = new Skill(a.optJSONObject(i));
				}
			}
			a = o.optJSONArray("shopItems");
			if (a != null) {
				shopItems = new ShopItem[a.length()];
				for (int i = 0; i < a.length(); i++) {
					shopItems[i] = new ShopItem(a.optJSONObject(i));
				}
			}
		}
	}

	/**
	 * A null array gives null and an empty array gives an empty array, so callers can tell a
	 * missing key from no certificates.
	 */
	static Cert[] certs(JSONArray a) {
		if (a == null) {
			return null;
		}
		Cert[] certs = new Cert[a.length()];
		for (int i = 0; i < a.length(); i++) {
			certs[i] = new Cert(a.optJSONObject(i));
		}
		return certs;
	}

	public String getWorkId() {
		return workId;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public int getRole() {
		return role;
	}

	public String getRoleString() {
		return roleString;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public int getServiceYears() {
		return serviceYears;
	}

	public int getServiceTimes() {
		return serviceTimes;
	}

	public float getDistance() {
		return distance;
	}

	public int getServiceDistance() {
		return serviceDistance;
	}

	public int getScore() {
		return score;
	}

	public float getRating() {
		// Uses the same 0..100 to five-star mapping as Comment: 90 gives 4.5.
		return score * 5f / 100f;
	}

	public float getPrice() {
		return price;
	}

	public float getDiscount() {
		return discount;
	}

	public int getCount() {
		return count;
	}

	public String getSlogan() {
		return slogan;
	}

	public Cert[] getCerQ() {
		return cerQ;
	}

	public Cert[] getCerH() {
		return cerH;
	}

	public Comment[] getComments() {
		return comments;
	}

	public Skill[] getSkills() {
		return skills;
	}

	public ShopItem[] getShopItems() {
		return shopItems;
	}
}
