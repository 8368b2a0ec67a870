/*
 * Packet that passes 9 to PacketBase and carries one city string after the base fields. read must
 * mirror write: base fields first, then the city in DataOutputStream's length-prefixed modified
 * UTF-8.
 */
package com.quadetia.themestore.analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class CityPacket extends PacketBase {

	String city;

	public CityPacket() {
		// An empty string keeps write usable, since writeUTF throws on null.
		this("");
	}

	public CityPacket(String city) {
		super(9);
		this.city = city;
	}

	@Override
	@SneakyThrows
	public void write(OutputStream out) {
		super.write(out);
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeUTF(city);
	}

	@Override
	@SneakyThrows
	public void read(InputStream in) {
		super.read(in);
		DataInputStream dis = new DataInputStream(in);
		city = dis.readUTF();
	}

	@Override
	public String toString() {
		return super.toString() + " city:" + city;
	}
}
