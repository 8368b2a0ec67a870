package com.velvotia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class HttpClientManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Downloads as the ad views do: holding the callback's monitor and waiting on it. */
    private static boolean download(String url, File file) throws Exception {
        HttpClientManager.SyncResultCallback<File> callBack = new HttpClientManager.SyncResultCallback<File>();
        synchronized (callBack) {
            HttpClientManager.getInstance().downloadFile(url, file.getPath(), false, callBack);
            callBack.wait(10000);
        }
        return callBack.succeeded;
    }

    @Test
    public void downloadWakesTheWaiterWithTheFile() throws Exception {
        final byte[] image = {1, 2, 3, 4, 5};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            File file = new File(folder.getRoot(), "ads/banner");
            assertTrue(download(base + "/banner.png", file));
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));

            File missing = new File(folder.getRoot(), "ads/missing");
            assertFalse(download(base + "/missing.png", missing));
            assertFalse(missing.exists());
        } finally {
            server.stop(0);
        }
    }
}
