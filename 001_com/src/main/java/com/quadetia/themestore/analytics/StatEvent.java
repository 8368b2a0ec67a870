package com.quadetia.themestore.analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * One statistics event: its code (0 start, 7 view, 19 session length, ...) and a payload of
 * comma-separated values, e.g. "12,0".
 */
public class StatEvent extends PacketBase {

	public int code;
	public String payload;

	public StatEvent(int code, String payload) {
		super(11);
		this.code = code;
		this.payload = payload;
	}

	@Override
	@SneakyThrows
	public void write(OutputStream out) {
		super.write(out);
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(code);
		dos.writeUTF(payload);
	}

	@Override
	@SneakyThrows
	public void read(InputStream in) {
		super.read(in);
		DataInputStream dis = new DataInputStream(in);
		code = dis.readInt();
		payload = dis.readUTF();
	}

	@Override
	public String toString() {
		return super.toString() + " code:" + code + " payload:" + payload;
	}
}
