/*
 * Holds one city string that round-trips through JSON under the "city" key, plus a replaceable
 * shared default. getDefault hands out that shared object, and copy returns an independent
 * duplicate of it. setDefault swaps in a new one without touching objects already handed out.
 */
package com.quadetia.themestore.analytics;

import org.json.JSONObject;

import com.quadetia.themestore.analytics.data.DataBase;
import com.quadetia.themestore.analytics.data.DataObject;

import lombok.SneakyThrows;

public class CityData extends DataBase {
	static CityData DEFAULT = new CityData();

	public static DataObject.DataCreator<CityData> CREATOR = new DataObject.DataCreator<CityData>() {
		public CityData create(JSONObject json) {
			CityData d = new CityData();
			d.fromJson(json);
			return d;
		}
	};

	public String city = "";

	private CityData() {
	}

	private CityData(CityData o) {
		city = o.city;
	}

	private CityData(String _city) {
		city = _city;
	}

	public static CityData getDefault() {
		return DEFAULT;
	}

	public static CityData copy() {
		CityData d = new CityData(DEFAULT);
		return d;
	}

	public static void setDefault(String city) {
		DEFAULT = new CityData(city);
	}

	@Override
	@SneakyThrows
	public void toJson(JSONObject json) {
		json.put("city", city);
	}

	@Override
	@SneakyThrows
	public void fromJson(JSONObject json) {
		// getString throws when "city" is missing, and @SneakyThrows lets that exception escape
		// unchecked.
		city = json.getString("city");
	}
}
