/*
 * Packet that passes 12 to PacketBase and appends one intent string after the base fields, read
 * back in the same order. Content whose modified UTF-8 encoding exceeds 65535 bytes makes writeUTF
 * throw, and @SneakyThrows rethrows that unchecked.
 */
package com.quadetia.themestore.analytics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class IntentPacket extends PacketBase {

	String intentContent;

	public IntentPacket() {
		this("");
	}

	public IntentPacket(String intentContent) {
		super(12);
		this.intentContent = intentContent;
	}

	@Override
	@SneakyThrows
	public void write(OutputStream out) {
		super.write(out);
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeUTF(intentContent);
	}

	@Override
	@SneakyThrows
	public void read(InputStream in) {
		super.read(in);
		DataInputStream dis = new DataInputStream(in);
		intentContent = dis.readUTF();
	}

	@Override
	public String toString() {
		return super.toString() + " intentContent:" + intentContent;
	}
}
