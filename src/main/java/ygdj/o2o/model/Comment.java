/*
 * Holds one comment read from a JSON object. Missing keys give empty strings and zeros, and a null
 * object leaves the strings null and the numbers zero.
 */
package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A client's comment on a master. score is 0..100; rating is the same on five stars.
 */
public class Comment implements Serializable {

	String clientName;

	String clientPhoto;

	String masterName;

	String masterPhoto;

	String content;

	long datetime;

	int score;

	public Comment(JSONObject o) {
		if (o != null) {
			clientName = o.optString("clientName");
			clientPhoto = o.optString("clientPhoto");
			masterName = o.optString("masterName");
			masterPhoto = o.optString("masterPhoto");
			content = o.optString("content");
			datetime = o.optLong("datetime");
			score = o.optInt("score");
		}
	}

	public String getClientName() {
		return clientName;
	}

	public String getClientPhoto() {
		return clientPhoto;
	}

	public String getMasterName() {
		return masterName;
	}

	public String getMasterPhoto() {
		return masterPhoto;
	}

	public String getContent() {
		return content;
	}

	public long getDatetime() {
		return datetime;
	}

	public int getScore() {
		return score;
	}

	public float getRating() {
		// Maps the score onto five stars: 80 gives 80 * 5 / 100 = 4.0, and 50 gives 2.5.
		return score * 5f / 100f;
	}
}
