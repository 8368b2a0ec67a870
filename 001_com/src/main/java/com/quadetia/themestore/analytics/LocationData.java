/*
 * Location value (city, address, longitude, latitude) that serializes both to JSON and to a fixed
 * binary layout, with a replaceable shared default. The two forms are independent: toJson and
 * fromJson use named keys, while write and read rely on field order. CREATOR builds instances from
 * JSON, and LocationPacket embeds the binary form.
 */
package com.quadetia.themestore.analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import com.quadetia.themestore.analytics.data.DataBase;
import com.quadetia.themestore.analytics.data.DataObject;
import com.quadetia.themestore.analytics.data.Parcelable2;

import lombok.SneakyThrows;

public class LocationData extends DataBase implements Parcelable2 {
	static LocationData DEFAULT = new LocationData();

	public static DataObject.DataCreator<LocationData> CREATOR = new DataObject.DataCreator<LocationData>() {
		public LocationData create(JSONObject json) {
			LocationData d = new LocationData();
			d.fromJson(json);
			return d;
		}
	};

	public String city = "";
	public String addr = "";
	public double longitude;
	public double latitude;

	public LocationData() {
	}

	public LocationData(LocationData o) {
		city = o.city;
		addr = o.addr;
		longitude = o.longitude;
		latitude = o.latitude;
	}

	public LocationData(String _city, String _addr, double _longitude, double _latitude) {
		city = _city;
		addr = _addr;
		longitude = _longitude;
		latitude = _latitude;
	}

	/**
	 * getDefault returns the shared object, whose public fields any caller can change; copy gives
	 * a detached duplicate instead.
	 */
	public static LocationData getDefault() {
		return DEFAULT;
	}

	public static LocationData copy() {
		LocationData d = new LocationData(DEFAULT);
		return d;
	}

	public static void setDefault(String city, String addr, double longitude, double latitude) {
		DEFAULT = new LocationData(city, addr, longitude, latitude);
	}

	@Override
	@SneakyThrows
	public void toJson(JSONObject json) {
		json.put("city", city);
		json.put("addr", addr);
		json.put("longitude", longitude);
		json.put("latitude", latitude);
	}

	@Override
	@SneakyThrows
	public void fromJson(JSONObject json) {
		// Only "city" is required, and getString throws if it is absent. Missing addr, longitude
		// or latitude keep their current values, which are "" and 0.0 on a fresh instance.
		city = json.getString("city");
		if (json.has("addr")) {
			addr = json.getString("addr");
		}
		if (json.has("longitude")) {
			longitude = json.getDouble("longitude");
		}
		if (json.has("latitude")) {
			latitude = json.getDouble("latitude");
		}
	}

	@Override
	@SneakyThrows
	public void write(OutputStream out) {
		// The layout is two UTF strings followed by two 8-byte doubles. read consumes them in
		// exactly this order, so the two methods must change together.
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeUTF(city);
		dos.writeUTF(addr);
		dos.writeDouble(longitude);
		dos.writeDouble(latitude);
	}

	@Override
	@SneakyThrows
	public void read(InputStream in) {
		DataInputStream dis = new DataInputStream(in);
		city = dis.readUTF();
		addr = dis.readUTF();
		longitude = dis.readDouble();
		latitude = dis.readDouble();
	}
}
