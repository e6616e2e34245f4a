/*
 * Base for account records: it reads the uid, sex and sid fields from JSON and exposes them
 * through getters and setters.
 */
package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class User implements Serializable, EditDetail {
	/**
	 * 男
	 */
	public static final int GENDER_MALE = 1;

	/**
	 * 女
	 */
	public static final int GENDER_FEMALE = 2;

	/**
	 * 隐藏
	 */
	public static final int GENDER_HIDE = 0;

	private static final long serialVersionUID = 2089937410950483333L;

	long uid;

	String sid;

	String gender;

	/**
	 * A null object leaves uid at 0 and the strings null. Gender keeps the raw "sex" string, so it
	 * is not converted to the GENDER_ int constants.
	 */
	public User(JSONObject o) {
		if (o != null) {
			uid = o.optLong("uid", 0);
			gender = o.optString("sex");
			sid = o.optString("sid");
		}
	}
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String imsi) {
		this.sid = imsi;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
