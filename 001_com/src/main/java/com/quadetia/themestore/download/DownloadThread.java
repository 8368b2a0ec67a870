package com.quadetia.themestore.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task's url into its save path (the .tmp file), going on from the length already
 * there. Progress goes into the DownloadInfo; the service hears MSG_START when the transfer begins
 * and MSG_FINISHED, with the task as obj, when it ends: 200 done, 193 paused, 490 canceled, or an
 * error status.
 */
public class DownloadThread extends Thread {
    private static final int TIMEOUT = 30 * 1000;
    private final DownloadInfo info;
    private final Handler handler;

    public DownloadThread(DownloadInfo info, Handler handler) {
        this.info = info;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            File file = new File(info.getSavePath());
            long current = file.exists() ? file.length() : 0L;
            connection = (HttpURLConnection) new URL(info.getEntry().getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                // The file is already whole.
                info.setTotalSize(current, false);
                info.updateProgress(current, false);
                info.setStatus(DownloadInfo.STATUS_SUCCESS);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                info.setErrorCode(code);
                info.setStatus(code >= 400 && code < 600 ? code : DownloadInfo.STATUS_495);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                current = 0L;
            }
            info.setTotalSize(current + connection.getContentLengthLong(), true);
            send(DownloadService.MSG_START);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, current > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (info.getControl() == 1) {
                        info.setStatus(DownloadInfo.STATUS_PAUSED);
                        return;
                    }
                    if (info.getControl() == 2) {
                        info.setStatus(DownloadInfo.STATUS_CANCELED);
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    info.updateProgress(current, true);
                }
            } finally {
                out.close();
                in.close();
            }
            info.setStatus(DownloadInfo.STATUS_SUCCESS);
        } catch (IOException e) {
            info.setStatus(DownloadInfo.STATUS_495);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            send(DownloadService.MSG_FINISHED);
        }
    }

    private void send(int what) {
        Message msg = Message.obtain(handler, what, info);
        handler.sendMessage(msg);
    }
}
