package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One certificate of a master: its name and the photo url.
 */
public class Cert implements Serializable {

	String name;

	String url;

	public Cert(JSONObject o) {
		if (o != null) {
			name = o.optString("name");
			url = o.optString("url");
		}
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
