package com.quadetia.themestore.analytics.data;

import org.json.JSONObject;

public class DataObject {

	/**
	 * Makes one data object from its JSON.
	 */
	public interface DataCreator<T> {
		T create(JSONObject json);
	}
}
