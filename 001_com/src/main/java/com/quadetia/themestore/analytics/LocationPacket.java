/*
 * Packet that passes 10 to PacketBase and sends the base fields followed by the binary
 * LocationData. read fills the existing location in place, so location must not be null.
 */
package com.quadetia.themestore.analytics;

import java.io.InputStream;
import java.io.OutputStream;

public class LocationPacket extends PacketBase {

	public LocationData location;

	public LocationPacket() {
		this(new LocationData());
	}

	public LocationPacket(LocationData location) {
		super(10);
		this.location = location;
	}

	@Override
	public void write(OutputStream out) {
		super.write(out);
		location.write(out);
	}

	@Override
	public void read(InputStream in) {
		super.read(in);
		location.read(in);
	}

	@Override
	public String toString() {
		return super.toString() + "locationInfo2:" + location;
	}
}
