package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One part of an order's description. Type 1 is text (data holds it), 2 a photo and 3 a voice
 * record (data holds the url). Photos have stage type 2.
 */
public class Attachment implements Serializable {

	int type;

	int stageType;

	String data;

	public Attachment(JSONObject o) {
		if (o != null) {
			type = o.optInt("type");
			stageType = o.optInt("stageType");
			data = o.optString("data");
		}
	}

	public int getType() {
		return type;
	}

	public int getStageType() {
		return stageType;
	}

	public String getData() {
		return data;
	}
}
