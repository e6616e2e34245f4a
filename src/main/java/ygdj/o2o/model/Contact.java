/*
 * Mutable record of a saved contact. The three-argument constructor leaves id at 0 and isDefault
 * false, so those are set separately.
 */
package ygdj.o2o.model;

/**
 * A saved contact (name, phone, address) from the local Contact table. At most one is the default.
 */
public class Contact {

	int id;

	String name;

	String phone;

	String address;

	boolean isDefault;

	public Contact() {
	}

	public Contact(String name, String phone, String address) {
		this.name = name;
		this.phone = phone;
		this.address = address;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Only this object's flag changes; this class does nothing to keep other contacts from also
	 * being default.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
