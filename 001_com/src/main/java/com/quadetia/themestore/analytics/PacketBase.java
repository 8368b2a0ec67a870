package com.quadetia.themestore.analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.quadetia.themestore.analytics.data.Parcelable2;

import lombok.SneakyThrows;

/**
 * Header of every statistics packet: its type (9 city, 10 location, 11 event, 12 intent) and the
 * time it was made. Subclasses write their fields after it and read them back in the same order.
 */
public class PacketBase implements Parcelable2 {

	public int type;
	public long time;

	public PacketBase(int type) {
		this.type = type;
		this.time = System.currentTimeMillis();
	}

	@Override
	@SneakyThrows
	public void write(OutputStream out) {
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(type);
		dos.writeLong(time);
	}

	@Override
	@SneakyThrows
	public void read(InputStream in) {
		DataInputStream dis = new DataInputStream(in);
		type = dis.readInt();
		time = dis.readLong();
	}

	@Override
	public String toString() {
		return "type:" + type + " time:" + time;
	}
}
