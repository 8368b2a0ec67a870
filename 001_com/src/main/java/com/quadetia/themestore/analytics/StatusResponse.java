/*
 * Maps a JSON status response, whose integer sits under the "ok" key, onto status and back.
 * fromJson throws, unchecked through @SneakyThrows, if that key is missing or not convertible to a
 * number.
 */
package com.quadetia.themestore.analytics;

import org.json.JSONObject;

import com.quadetia.themestore.analytics.data.DataArrayCreator;
import com.quadetia.themestore.analytics.data.DataBase;

import lombok.SneakyThrows;

public class StatusResponse extends DataBase {
	public static DataArrayCreator<StatusResponse> CREATOR = new DataArrayCreator<StatusResponse>(
		StatusResponse.class);

	public int status;

	@Override
	@SneakyThrows
	public void toJson(JSONObject json) {
		json.put("ok", status);
	}

	@Override
	@SneakyThrows
	public void fromJson(JSONObject json) {
		status = json.getInt("ok");
	}
}
