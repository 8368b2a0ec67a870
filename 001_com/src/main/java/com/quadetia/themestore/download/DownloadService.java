/*
 * Runs downloads as an Android Service: intents with add, pause, resume or cancel actions become
 * task operations, and at most maxConcurrent tasks run at once. Tasks wait in pendingTasks, keyed
 * by database id in insertion order, and move to runningTasks when startPendingTasks starts their
 * worker threads. A MSG_FINISHED message on the main-thread handler passes a task to requeueTask,
 * which removes it from runningTasks and starts the next pending tasks. The DownloadManager
 * database persists each task, and onCreate reloads the active ones as pending. Each task has a
 * notification keyed by its id, which completionHandler refreshes every 250 ms while the task
 * runs.
 */
package com.quadetia.themestore.download;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.view.DownloadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadService extends Service {
    /**
     * Message codes for workHandler, which every DownloadThread receives through startWorker.
     */
    public static final int MSG_START = 100;
    public static final int MSG_SET_CURRENT = 101;
    public static final int MSG_FINISHED = 102;
    public static final int MSG_RESERVED_103 = 103;
    public static final int MSG_RESERVED_104 = 104;
    public static final int MSG_NOTIFY = 105;
    public static final long NOTIFY_DELAY_MS = 250L;
    /**
     * onStartCommand compares actions and extras against the same literal strings rather than
     * these constants, so both copies must stay equal.
     */
    public static final String ACTION_ADD = "add_to_download";
    public static final String ACTION_PAUSE = "pause_download";
    public static final String ACTION_RESUME = "resume_download";
    public static final String ACTION_CANCEL = "cancel_download";
    public static final String EXTRA_ENTRY = "download_entry";
    public static final String EXTRA_DOWNLOAD_ID = "download_id";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service
     * object is alive.
     */
    static DownloadService instance = null;
    private static final String TAG = "DownloadService";
    private DownloadDatabaseHelper downloadStore;
    private Handler workHandler;
    /**
     * Limit on runningTasks that startPendingTasks checks; nothing in this class changes it.
     */
    private int maxConcurrent = 2;
    /**
     * Insertion order means pending tasks start in the order they were queued or reloaded; a
     * requeued task goes to the end.
     */
    private final LinkedHashMap<Long, DownloadInfo> pendingTasks = new LinkedHashMap();
    private final HashMap<Long, DownloadInfo> runningTasks = new HashMap();
    private DownloadInfo currentTask;
    private PendingIntent pendingIntent;
    private HashMap<Integer, DownloadNotification> notificationMap = new HashMap();
    /**
     * Every startId received with a non-null intent, kept for stopAllServices.
     */
    private final List<Integer> startIds = new ArrayList();

    public DownloadService() {
    }

    public static DownloadService getInstance() {
        return instance;
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * stopSelf(int) stops the service only when the id matches the most recent start request, so
     * only the last recorded id can have an effect.
     */
    public void stopAllServices() {
        Iterator iterator = this.startIds.iterator();

        while (iterator.hasNext()) {
            int startId = ((Integer) iterator.next()).intValue();
            this.stopSelf(startId);
        }

    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        this.downloadStore = DownloadManager.getInstance().getDatabase();
        // Bound to the main looper, so MSG_* messages, requeueTask and the delayed notification
        // removals all run on the main thread.
        this.workHandler = new DownloadService.ServiceHandler(Looper.getMainLooper());
        // Reloaded tasks are not started here; startPendingTasks runs only on a later enqueue,
        // resume, finish or requeue.
        ArrayList activeTask = this.downloadStore.getActiveTasks();

        for (int i = 0; i < activeTask.size(); ++i) {
            DownloadInfo info = (DownloadInfo) activeTask.get(i);
            this.pendingTasks.put(Long.valueOf(info.getId()), info);
        }

        Intent mIntent = new Intent(this, DownloadActivity.class);
        // Request code 0 with no flags, so every notification opens DownloadActivity through this
        // one PendingIntent.
        this.pendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the base class, and its startId is not recorded.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            this.startIds.add(Integer.valueOf(startId));
            String action = intent.getAction();
            // Unknown actions still have their startId recorded but change no task.
            if (action.equals("add_to_download")) {
                DownloadEntry entry = (DownloadEntry) intent.getParcelableExtra("download_entry");
                // startId is passed as addTask's flags argument and so becomes the DownloadInfo
                // flags.
                this.addTask(entry, startId);
            } else if (action.equals("pause_download")) {
                // A missing id extra gives 0.
                long id = intent.getLongExtra("download_id", 0L);
                this.pauseTask(id);
            } else if (action.equals("resume_download")) {
                long mDownloadId = intent.getLongExtra("download_id", 0L);
                this.resumeTask(mDownloadId);
            } else if (action.equals("cancel_download")) {
                long mDownloadId1 = intent.getLongExtra("download_id", 0L);
                this.cancelTask(mDownloadId1);
            }

            return 2;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        instance = null;
        this.notificationMap.clear();
    }

    /**
     * Picks the state text from the status and reuses the task's notification, except that success
     * always builds a new one. Running and paused notifications stay ongoing; any other state
     * auto-cancels and is removed 24 seconds later through workHandler. A cancelled task's
     * notification is cleared, shown and then cancelled at once.
     */
    private synchronized void showNotification(final DownloadInfo info) {
        if (info != null) {
            String name = this.getString(R.string.download_file) + ":" + info.getEntry().getName();
            String state = "";
            int status = info.getStatus();
            int icon = R.drawable.ts_ic_launcher;
            int largeIcon = R.drawable.ts_ic_launcher;
            // A StoreApplication flag swaps both icons for the alternate launcher artwork.
            if (StoreApplication.isAlphaGo()) {
                icon = R.drawable.ts_ic_launcher_alphago;
                largeIcon = R.drawable.ts_ic_launcher_alphago;
            }

            DownloadNotification mNotification;
            final DownloadNotification mNotification1 = this.getNotification((int) info.getId());
            if (status == DownloadInfo.STATUS_RUNNING) {
                state = this.getString(R.string.downloading);
                mNotification = mNotification1;
            } else if (status == DownloadInfo.STATUS_SUCCESS) {
                state = this.getString(R.string.download_complete);
                // Success replaces any existing notification object for this id, so the finished
                // state starts from fresh settings.
                mNotification = new DownloadNotification((int) info.getId());
                this.putNotification((int) info.getId(), mNotification);
            } else if (status == DownloadInfo.STATUS_PAUSED) {
                state = this.getString(R.string.download_pause);
                mNotification = mNotification1;
            } else if (status == DownloadInfo.STATUS_CANCELED) {
                state = this.getString(R.string.download_cancel);
                mNotification = mNotification1;
                if (mNotification1 != null) {
                    mNotification1.clear(StoreApplication.getContext());
                }
            } else {
                state = this.getString(R.string.download_error);
                mNotification = mNotification1;
            }

            // Covers a task with no notification yet, such as one just started by
            // startPendingTasks.
            if (mNotification == null) {
                mNotification = new DownloadNotification((int) info.getId());
                this.putNotification((int) info.getId(), mNotification);
            }

            mNotification.setIcons(icon, BitmapFactory.decodeResource(this.getResources(), largeIcon));
            mNotification.setTitle(name);
            mNotification.setText(state);
            mNotification.setProgress(info.getPercent());
            if (status == DownloadInfo.STATUS_RUNNING || status == DownloadInfo.STATUS_PAUSED) {
                mNotification.setAutoCancel(false);
                mNotification.setOngoing(true);
            } else {
                mNotification.setAutoCancel(true);
                mNotification.setOngoing(false);
                final DownloadNotification finishedNotification = mNotification;
                // remove the notification of a finished task after a while
                workHandler.postDelayed(new Runnable() {

                    public void run() {
                        // Uses the captured notification and info, so the removal still targets
                        // this task even if the map entry is replaced later.
                        finishedNotification.cancel(DownloadService.this, (int) info.getId());
                    }
                }, 24000);
            }

            mNotification.show(this, this.pendingIntent);
            if (status == DownloadInfo.STATUS_CANCELED) {
                mNotification.cancel(this, (int) info.getId());
            }
        }

    }

    /**
     * Reuses an existing notification after forcing it ongoing; otherwise builds one with the
     * downloading text and a single icon. Either way it shows the current percent and schedules
     * the first completionHandler tick 250 ms later, which starts the refresh loop in
     * updateNotification.
     */
    private void showStartNotification(DownloadInfo info) {
        DownloadNotification mNotification = this.getNotification((int) info.getId());
        if (mNotification != null) {
            mNotification.setAutoCancel(false);
            mNotification.setOngoing(true);
        } else {
            mNotification = new DownloadNotification((int) info.getId());
            String name = this.getString(R.string.download_file) + ":" + info.getEntry().getName();
            String state = this.getString(R.string.downloading);
            int icon = R.drawable.ts_ic_launcher;
            if (StoreApplication.isAlphaGo()) {
                icon = R.drawable.ts_ic_launcher_alphago;
            }

            mNotification.setIcon(icon);
            mNotification.setTitle(name);
            mNotification.setText(state);
            mNotification.setAutoCancel(false);
            mNotification.setOngoing(true);
            this.putNotification((int) info.getId(), mNotification);
        }

        mNotification.setProgress(info.getPercent());
        mNotification.show(this, this.pendingIntent);
        this.completionHandler.sendEmptyMessageDelayed(0, 250L);
    }

    /**
     * Acts only when the stored notification's id equals the task id. While the task runs, it
     * re-posts itself 250 ms later, so the loop continues until the status leaves 192. On success
     * it drops ongoing and refreshes once. Any other status ends the loop without a refresh.
     */
    private void updateNotification(DownloadInfo info) {
        DownloadNotification mNotification = this.getNotification((int) info.getId());
        if (info.getStatus() == DownloadInfo.STATUS_RUNNING && mNotification.getNotificationId() == (int) info.getId()) {
            mNotification.setAutoCancel(false);
            mNotification.setOngoing(true);
            mNotification.setProgress(info.getPercent());
            mNotification.refresh(StoreApplication.getContext());
            // keep refreshing while the task is running
            this.completionHandler.sendEmptyMessageDelayed(0, 250L);
        } else if (info.getStatus() == DownloadInfo.STATUS_SUCCESS && mNotification.getNotificationId() == (int) info.getId()) {
            mNotification.setOngoing(false);
            mNotification.setAutoCancel(true);
            mNotification.setProgress(info.getPercent());
            mNotification.refresh(StoreApplication.getContext());
        }

    }

    /**
     * Checks stored active and completed tasks against the entry's remote id before doing
     * anything. Otherwise it builds a DownloadInfo at the entry's temp path and inserts it into
     * the store.
     */
    public void addTask(DownloadEntry entry, int flags) {
        ArrayList list = new ArrayList();
        list.addAll(this.downloadStore.getActiveTasks());
        list.addAll(this.downloadStore.getCompletedTasks());
        Iterator info = list.iterator();

        while (info.hasNext()) {
            DownloadInfo i = (DownloadInfo) info.next();
            if (i.getEntry().getRemoteId() == entry.getRemoteId()) {
                return;
            }
        }

        DownloadInfo info1 = new DownloadInfo(entry, entry.getTempPath(), flags);
        // Only a successful insert queues the task, so a failed write leaves nothing pending.
        if (this.downloadStore.insertTask(info1)) {
            this.enqueueTask(info1);
        }

    }

    /**
     * Ignores an id that is already pending; otherwise marks the task pending, which canStart
     * requires, and tries to start it at once.
     */
    synchronized void enqueueTask(DownloadInfo info) {
        if (!this.pendingTasks.containsKey(Long.valueOf(info.getId()))) {
            this.pendingTasks.put(Long.valueOf(info.getId()), info);
            info.setStatus(DownloadInfo.STATUS_PENDING);
            this.startPendingTasks();
        }

    }

    /**
     * Walks pending tasks in queue order while fewer than maxConcurrent run. For each task
     * canStart accepts, it sets status running, tells listeners, starts the worker thread and
     * shows a notification. With maxConcurrent 2 and one task running, only the first startable
     * task starts. Tasks held by control 1 or 2 are skipped and stay pending.
     */
    private synchronized void startPendingTasks() {
        Iterator iterator = this.pendingTasks.keySet().iterator();
        ArrayList started = new ArrayList();

        while (this.runningTasks.size() < this.maxConcurrent && iterator.hasNext()) {
            Long key = (Long) iterator.next();
            DownloadInfo task = (DownloadInfo) this.pendingTasks.get(key);
            if (task.canStart()) {
                task.setStatus(DownloadInfo.STATUS_RUNNING);
                DownloadManager.getInstance().notifyListeners(task);
                task.startWorker(this.workHandler);
                started.add(key);
                this.runningTasks.put(key, this.pendingTasks.get(key));
                this.showNotification(task);
            }
        }

        // Started keys are removed only after the walk, because removing from pendingTasks while
        // iterating its keySet would throw ConcurrentModificationException.
        Iterator iterator1 = started.iterator();
        while (iterator1.hasNext()) {
            Long key = (Long) iterator1.next();
            this.pendingTasks.remove(key);
        }

        started.clear();
    }

    /**
     * True while the id is queued or running; cancelled and successful tasks are in neither map.
     */
    synchronized boolean isTaskActive(long volleyRequestId) {
        return this.pendingTasks.containsKey(Long.valueOf(volleyRequestId)) || this.runningTasks.containsKey(Long.valueOf(volleyRequestId));
    }

    /**
     * Frees a running slot, refills it from the queue, and wakes threads waiting on this service's
     * monitor once both maps are empty; notifyAll is legal here because the method holds that
     * monitor.
     */
    synchronized void onTaskFinished(long requestId) {
        this.runningTasks.remove(Long.valueOf(requestId));
        this.startPendingTasks();
        if (this.runningTasks.size() == 0 && this.pendingTasks.size() == 0) {
            this.notifyAll();
        }
    }

    /**
     * Only a running task can be paused. It is just marked (control 1, status paused) and stays in
     * runningTasks until MSG_FINISHED brings it to requeueTask, which puts it back in
     * pendingTasks.
     */
    public void pauseTask(long requestId) {
        DownloadInfo task = (DownloadInfo) this.runningTasks.get(Long.valueOf(requestId));
        if (task != null && task.getControl() != 1 && !DownloadInfo.isSuccessStatus(task.getStatus())) {
            task.setControl(1);
            task.setStatus(DownloadInfo.STATUS_PAUSED);
        }

    }

    /**
     * Without a network connection it only shows a toast. A task in pendingTasks resumes, skipped
     * if a task with the same remote id is running; a paused task whose worker has not stopped yet
     * is still in runningTasks, and goes on running.
     */
    public void resumeTask(long requestId) {
        if (!DeviceUtils.isNetworkConnected(this)) {
            Toast.makeText(this, this.getString(R.string.network_unexcepted), 0).show();
        } else {
            DownloadInfo task;
            DownloadInfo runTask;
            synchronized (this.pendingTasks) {
                task = (DownloadInfo) this.pendingTasks.get(Long.valueOf(requestId));
                runTask = (DownloadInfo) this.runningTasks.get(Long.valueOf(requestId));
            }
            if (task == null && runTask != null && runTask.getControl() == 1) {
                // If the worker stopped meanwhile, requeueTask starts the task again.
                runTask.setControl(0);
                runTask.setStatus(DownloadInfo.STATUS_RUNNING);
                DownloadManager.getInstance().notifyListeners(runTask);
            }
            if (task != null) {
                if (runTask != null && runTask.getEntry().getRemoteId() == task.getEntry().getRemoteId()) {
                    return;
                }

                DownloadManager.appendAuthKey(task.getEntry());
                // Both steps are needed for canStart to accept the task on the next
                // startPendingTasks call.
                task.setControl(0);
                task.setStatus(DownloadInfo.STATUS_PENDING);
                this.startPendingTasks();
            }
        }
    }

    /**
     * A running task is marked cancelled (control 2), removed from runningTasks at once and
     * deleted from the store; requeueTask later leaves it out of the queue. Otherwise a pending
     * task with the id is removed the same way. Only this second branch posts MSG_NOTIFY; when no
     * task has the id, the message carries null and showNotification does nothing.
     */
    public void cancelTask(long requestId) {
        DownloadInfo task2 = (DownloadInfo) this.runningTasks.get(Long.valueOf(requestId));
        if (task2 != null) {
            task2.setControl(2);
            task2.setStatus(DownloadInfo.STATUS_CANCELED);
            this.runningTasks.remove(Long.valueOf(requestId));
            this.downloadStore.deleteTask(task2);
            DownloadManager.getInstance().notifyListeners(task2);
        } else {
            DownloadInfo task1 = (DownloadInfo) this.pendingTasks.get(Long.valueOf(requestId));
            if (task1 != null) {
                task1.setControl(2);
                task1.setStatus(DownloadInfo.STATUS_CANCELED);
                this.pendingTasks.remove(Long.valueOf(requestId));
                this.downloadStore.deleteTask(task1);
                DownloadManager.getInstance().notifyListeners(task1);
            }

            Message msg = Message.obtain();
            msg.obj = task1;
            msg.what = 105;
            this.workHandler.sendMessage(msg);
        }

    }

    /**
     * Removes the task from runningTasks and puts it back in pending unless it succeeded or was
     * cancelled. It then saves the task's state, updates its notification, fills free slots and
     * wakes waiters when idle. A paused task returns with control 1 and status paused, so canStart
     * skips it until resumeTask makes it pending again.
     */
    public synchronized void requeueTask(DownloadInfo info) {
        this.runningTasks.remove(Long.valueOf(info.getId()));
        if (!DownloadInfo.isSuccessStatus(info.getStatus()) && info.getStatus() != DownloadInfo.STATUS_CANCELED) {
            this.pendingTasks.put(Long.valueOf(info.getId()), info);
        }

        this.downloadStore.onTaskChanged(info);
        this.showNotification(info);
        // A task resumed before its worker stopped (control 0, status 192 or 193) starts again.
        if (info.getControl() == 0 && DownloadInfo.isInformationalStatus(info.getStatus())) {
            info.setStatus(DownloadInfo.STATUS_PENDING);
        }
        this.startPendingTasks();
        if (this.runningTasks.size() == 0 && this.pendingTasks.size() == 0) {
            this.notifyAll();
        }

    }

    /**
     * notificationMap has its own lock, so showNotification, which holds the service monitor, and
     * unsynchronized callers such as updateNotification share it safely under one rule.
     */
    private void putNotification(int downloadId, DownloadNotification notification) {
        synchronized (this.notificationMap) {
            this.notificationMap.put(Integer.valueOf(downloadId), notification);
        }
    }

    private DownloadNotification getNotification(int requestId) {
        synchronized (this.notificationMap) {
            return (DownloadNotification) this.notificationMap.get(Integer.valueOf(requestId));
        }
    }

    /**
     * Runs on the main looper and ignores message codes other than start, set-current, finished
     * and notify. Each handled message records its task in currentTask, the task completionHandler
     * refreshes.
     */
    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    currentTask = (DownloadInfo) msg.obj;
                    showStartNotification(currentTask);
                    break;
                case MSG_SET_CURRENT:
                    currentTask = (DownloadInfo) msg.obj;
                    break;
                case MSG_FINISHED:
                    currentTask = (DownloadInfo) msg.obj;
                    requeueTask(currentTask);
                    break;

                case MSG_NOTIFY:
                    showNotification((DownloadInfo) msg.obj);
                    break;
            }

        }
    }

    /**
     * Any message refreshes the notification of currentTask, the task most recently named by a
     * ServiceHandler message, not a task carried in the message itself.
     */
    Handler completionHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            updateNotification(currentTask);
        }
    };
}
