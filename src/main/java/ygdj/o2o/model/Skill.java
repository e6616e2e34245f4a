/*
 * Reads one skill entry from JSON into id, name, level and keyword. Equality and the hash use the
 * id alone, so skills from different sources match in sets and lists whenever their ids agree.
 */
package ygdj.o2o.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Skill implements Serializable {
	
	int id;
	
	String name;
	
	int level;
	
	String kw;
	
	public Skill(JSONObject o){
		if(o != null) {
			this.id = o.optInt("id");
			// When occuId is present it overrides id. A null object leaves every field at its
			// default.
			if(o.has("occuId")) {
				this.id = o.optInt("occuId");
			}
			this.name = o.optString("name");
			this.level = o.optInt("lvl");
			this.kw = o.optString("kw");
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getKw() {
		return kw;
	}
	
	/**
	 * Equality and the hash depend on id alone. Name, level and kw are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Skill) {
			Skill s = (Skill) o;
			return this.id == s.getId();
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
}
