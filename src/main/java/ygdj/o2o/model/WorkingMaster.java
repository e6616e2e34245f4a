/*
 * One master working on an order, built from an entry in an order's "merchants" array or directly
 * from an id, discount and man-hours. Order.getMaster returns the first of these.
 */
package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WorkingMaster implements Serializable {
	
	public static final int ROLE_BOSS = 1;
	
	public static final int ROLE_NORMAL = 2;
	
	String id;
	
	int role;
	
	float cost;
	
	float discount;
	
	float currDiscount;
	
	float manHour;
	
	long time;
	
	Master master;
	
	/**
	 * Leaves role, cost, currDiscount, time and master at their defaults, so getMaster returns
	 * null.
	 */
	public WorkingMaster(String id, float discount, float manHour) {
		super();
		this.id = id;
		this.discount = discount;
		this.manHour = manHour;
	}

	public WorkingMaster(JSONObject o) {
		if(o != null) {
			id = o.optString("mno");
			role = o.optInt("role");
			// optDouble without a fallback gives NaN for a missing or non-numeric value, so these
			// floats can be NaN.
			cost = (float) o.optDouble("cost");
			discount = (float) o.optDouble("discount");
			currDiscount = (float) o.optDouble("currDiscount");
			manHour = (float) o.optDouble("manhour");			
			time = o.optLong("createdAt");
			// The Master constructor is called even when "info" is missing, and then it receives
			// null.
			master = new Master(o.optJSONObject("info"));
		}
	}

	public String getId() {
		return id;
	}

	public int getRole() {
		return role;
	}

	public float getCost() {
		return cost;
	}

	public float getDiscount() {
		return discount;
	}

	public float getCurrDiscount() {
		return currDiscount;
	}

	public float getManHour() {
		return manHour;
	}

	public long getTime() {
		return time;
	}

	public Master getMaster() {
		return master;
	}

}
