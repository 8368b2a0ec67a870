/*
 * Holds the live state of one download task: its entry and save path, byte counts and percent, a
 * status code, a control value and its worker thread. Status codes follow HTTP-like ranges: the
 * 1xx codes mean unfinished, 2xx success and 4xx or 5xx failure, as the static predicates test.
 * DownloadService writes the control value to request a pause or cancel, and canStart and
 * canResume read it together with status. Progress setters report changes to DownloadManager
 * listeners, fetching the manager singleton on first use.
 */
package com.quadetia.themestore.download;

import android.os.Handler;

/**
 * DownLoad Status Control Class
 */
public class DownloadInfo {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_CANCELED_EARLY = 2;
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_194 = 194;
    public static final int STATUS_195 = 195;
    public static final int STATUS_196 = 196;
    public static final int STATUS_198 = 198;
    public static final int STATUS_199 = 199;
    public static final int STATUS_SUCCESS = 200;
    private static final String TAG = "DownloadInfo";
    public static final int STATUS_400 = 400;
    public static final int STATUS_406 = 406;
    public static final int STATUS_411 = 411;
    public static final int STATUS_412 = 412;
    public static final int STATUS_488 = 488;
    public static final int STATUS_488_ALT = 488;
    public static final int STATUS_489 = 489;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_491 = 491;
    public static final int STATUS_492 = 492;
    public static final int STATUS_493 = 493;
    public static final int STATUS_494 = 494;
    public static final int STATUS_495 = 495;
    public static final int STATUS_496 = 496;
    public static final int STATUS_497 = 497;
    public static final int STATUS_498 = 498;
    /**
     * Row id from the download store; DownloadService also uses it as the key in its task maps
     * and, cast to int, as the notification id.
     */
    private long id;
    private long totalSize;
    private long currentSize;
    private int percent;
    private int status;
    private int errorCode;
    /**
     * 0 lets the task run; DownloadService sets 1 in pauseTask and 2 in cancelTask.
     */
    private int control;
    private int flags;
    private DownloadEntry entry;
    private String savePath;
    private DownloadListener listener;
    /**
     * Filled from DownloadManager.getInstance on first need and reused afterwards.
     */
    private DownloadManager manager = null;
    private DownloadThread worker;

    public DownloadInfo() {
    }

    public DownloadInfo(DownloadEntry entry, String savePath, int flags) {
        this.entry = entry;
        this.savePath = savePath;
        this.percent = 0;
        this.flags = flags;
    }

    public DownloadEntry getEntry() {
        return this.entry;
    }

    public void setEntry(DownloadEntry entry) {
        this.entry = entry;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Creates and starts a new DownloadThread on each call; any earlier worker reference is
     * overwritten.
     */
    public void startWorker(Handler handler) {
        this.worker = new DownloadThread(this, handler);
        this.worker.start();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return this.percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * Changes totalSize without recomputing percent; the next updateProgress divides by the new
     * total.
     */
    public void setTotalSize(long size, boolean notifyListener) {
        this.totalSize = size;
        if (notifyListener) {
            if (this.manager == null) {
                this.manager = DownloadManager.getInstance();
            }

            if (this.manager != null) {
                this.manager.notifyListeners(this);
            }
        }

    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void updateProgress(long currentSize, boolean notifyListener) {
        this.currentSize = currentSize;
        int p = this.percent;
        if (this.totalSize == 0L) {
            this.percent = 0;
        } else {
            // Multiplies before dividing so small fractions are not truncated away: 512 of 2048
            // bytes gives 51200 / 2048 = 25.
            this.percent = (int) (this.currentSize * 100L / this.totalSize);
        }

        // only notify when the percentage actually changed
        if (this.percent != p) {
            if (this.manager == null) {
                this.manager = DownloadManager.getInstance();
            }

            // The step to 100 is never reported from here; only changes to values below 100 reach
            // the listeners.
            if (this.manager != null && this.percent < 100) {
                this.manager.notifyListeners(this);
            }
        }

    }

    public long getCurrentSize() {
        return this.currentSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getControl() {
        return this.control;
    }

    /**
     * True only for a pending task that is neither paused (control 1) nor cancelled (control 2);
     * startPendingTasks uses it to skip held tasks.
     */
    public boolean canStart() {
        return this.control != 1 && this.control != 2 && this.status == STATUS_PENDING;
    }

    /**
     * Requires a non-zero control, meaning a pause or cancel was requested, and a status of none,
     * pending or paused; a cancelled task has status 490 and so fails.
     */
    public boolean canResume() {
        if (this.control == 0) {
            return false;
        } else {
            switch (this.status) {
                case STATUS_NONE:
                case STATUS_PENDING:
                case STATUS_PAUSED:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Range checks on status codes: 100 to 199 informational, 200 to 299 success, 400 to 599
     * errors, split into client (4xx) and server (5xx).
     */
    public static boolean isInformationalStatus(int status) {
        return status >= 100 && status < 200;
    }

    public static boolean isSuccessStatus(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isRunningStatus(int status) {
        return status == STATUS_RUNNING;
    }

    public static boolean isClientErrorStatus(int status) {
        return status >= 400 && status < 500;
    }

    public static boolean isServerErrorStatus(int status) {
        return status >= 500 && status < 600;
    }
}
