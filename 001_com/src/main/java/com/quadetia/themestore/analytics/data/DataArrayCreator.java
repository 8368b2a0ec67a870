package com.quadetia.themestore.analytics.data;

import org.json.JSONObject;

/**
 * A DataCreator for any DataBase class with a no-argument constructor: it makes a new instance
 * and fills it with fromJson.
 */
public class DataArrayCreator<T extends DataBase> implements DataObject.DataCreator<T> {
	private final Class<T> type;

	public DataArrayCreator(Class<T> type) {
		this.type = type;
	}

	@Override
	public T create(JSONObject json) {
		try {
			T d = type.getDeclaredConstructor().newInstance();
			d.fromJson(json);
			return d;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type.getName() + " has no public no-argument constructor", e);
		}
	}
}
