package com.quadetia.themestore.analytics;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PacketsTest {

    @Test
    public void cityPacketReadsBackWhatItWrote() {
        CityPacket sent = new CityPacket("杭州");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sent.write(out);

        CityPacket got = new CityPacket();
        got.time = 0;
        got.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(9, got.type);
        assertEquals(sent.time, got.time);
        assertEquals("杭州", got.city);
    }

    @Test
    public void locationPacketReadsBackWhatItWrote() {
        LocationPacket sent = new LocationPacket(
                new LocationData("Hangzhou", "1 West Lake Road", 120.15507, 30.27408));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sent.write(out);

        LocationPacket got = new LocationPacket();
        got.time = 0;
        got.read(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(10, got.type);
        assertEquals(sent.time, got.time);
        assertEquals("Hangzhou", got.location.city);
        assertEquals("1 West Lake Road", got.location.addr);
        assertEquals(120.15507, got.location.longitude, 0);
        assertEquals(30.27408, got.location.latitude, 0);
        assertEquals(sent.toString(), got.toString());
    }
}
