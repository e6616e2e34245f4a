package ygdj.o2o.model;

import org.json.JSONObject;

/**
 * The bound account of this device. SQLiteHelper stores it; a null JSON leaves every field unset.
 */
public class Client extends User {

	private static final long serialVersionUID = -2734711625466372090L;

	String name;

	String phone;

	String photo;

	public Client() {
		super(null);
	}

	public Client(JSONObject o) {
		super(o);
		if (o != null) {
			name = o.optString("name");
			phone = o.optString("phone");
			photo = o.optString("photo");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
