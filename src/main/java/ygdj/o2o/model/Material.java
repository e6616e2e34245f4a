package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A material a master bought for an order: count units at price each.
 */
public class Material implements Serializable {

	String name;

	int count;

	float price;

	String units;

	public Material(JSONObject o) {
		if (o != null) {
			name = o.optString("name");
			count = o.optInt("count");
			price = (float) o.optDouble("price", 0);
			units = o.optString("units");
		}
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public float getPrice() {
		return price;
	}

	public String getUnits() {
		return units;
	}
}
