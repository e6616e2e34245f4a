package ygdj.o2o.model;

import org.json.JSONObject;

/**
 * The answer to an update check. Update type 0 may be skipped; other types must update or quit.
 */
public class Upgrade {

	boolean enable;

	int updateType;

	String updateMsg;

	String url;

	public Upgrade(JSONObject o) {
		if (o != null) {
			enable = o.optBoolean("enable");
			updateType = o.optInt("updateType");
			updateMsg = o.optString("updateMsg");
			url = o.optString("url");
		}
	}

	public boolean isEnable() {
		return enable;
	}

	public int getUpdateType() {
		return updateType;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public String getUrl() {
		return url;
	}
}
