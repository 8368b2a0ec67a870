package com.quadetia.themestore.analytics.data;

import org.json.JSONObject;

/**
 * Data that is kept as JSON: toJson puts the fields into the object, fromJson reads them back.
 */
public abstract class DataBase {
	public abstract void toJson(JSONObject json);

	public abstract void fromJson(JSONObject json);

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		toJson(json);
		return json.toString();
	}
}
