/*
 * Runs downloads for clients through the IDownloadService binder interface. registerClient creates
 * one TaskRecord per new DownloadEntry; it starts up to three at once and queues the rest in
 * pendingTasks. Each DownloadTask reports back through the DownloadCallback methods. These update
 * the entry, call every registered DownloadClient and, when notifications are enabled, post the
 * record to NotificationHandler. When a running task finishes, one pending task is promoted, and
 * the service stops itself once none are running. Every binder call finds its task by matching the
 * entry with isSameAs across both maps.
 */
package com.callenia.xmr.font.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.callenia.xmr.font.download.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service implements DownloadTask.DownloadCallback {

    /**
     * Created during field initialisation, so it uses the looper of the thread that constructs the
     * service (the main thread). Notification updates and the deferred downloader starts run
     * there.
     */
    final NotificationHandler handler = new NotificationHandler();

    private NotificationManager notificationManager;

    /**
     * The service is started as well as bound, so it keeps running after clients unbind until
     * onFinished calls stopSelf. The application context keeps the binding independent of the
     * caller's lifetime.
     */
    public static void bindService(Context context, ServiceConnection conn) {
        Context appContext = context.getApplicationContext();
        appContext.startService(new Intent(context, DownloadService.class));
        appContext.bindService(new Intent(context, DownloadService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any exception is dropped, for example the IllegalArgumentException thrown when conn was
     * never bound.
     */
    public static void unbindService(Context context, ServiceConnection conn) {
        try {
            context.getApplicationContext().unbindService(conn);
        } catch (Exception e) {
        }

    }

    class NotificationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a TaskRecord from postUpdate; what 3 shows a toast whose text is the
            // string resource id in arg1.
            switch (msg.what) {
                case 1: {
                    TaskRecord task = (TaskRecord) msg.obj;
                    // States 1 to 4 and 7 show or refresh the progress notification, states 0, 5
                    // and 6 remove it, and any other state leaves it unchanged.
                    switch (task.entry.state) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7: {
                            Notification notification;
                            // The channel id here must match the channel created below on API 26
                            // and later. The progress maximum is 100, so getProgress is expected
                            // to report a percentage.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "oppo")
                                    .setSmallIcon(2131165371)
                                    .setContentTitle(task.title)
                                    .setContentText(task.entry.getStatusText(appContext))
                                    .setContentIntent(task.pendingIntent)
                                    .setAutoCancel(true)
                                    .setProgress(100, task.entry.getProgress(), false)
                                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                                    .setContentInfo(task.entry.getExtraInfo());

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                String CHANNEL_ID = "oppo";
                                String CHANNEL_NAME = "oppo";

                                // The channel is created again on every update; creating a channel
                                // whose id already exists is permitted.
                                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                                mChannel.setDescription("channelDescription");

                                mChannel.enableVibration(true);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                                notificationManager.createNotificationChannel(mChannel);
                                builder.setChannelId(CHANNEL_ID);
                            }

                            notification = builder.build();

                            // The notification id is the task id plus 1000, so a task with id 7
                            // uses id 1007; cancel below must use the same tag and offset.
                            notificationManager.notify(task.title, task.entry.taskId + 1000, notification);
                        }
                        break;
                        case 0:
                        case 5:
                        case 6: {
                            // Uses the same tag and the same id offset as notify above, so it
                            // removes the notification for this task.
                            notificationManager.cancel(task.title, task.entry.taskId + 1000);
                        }
                        break;
                    }

                }
                break;
                case 3:
                    Toast.makeText(appContext, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Per-download state that is shared by binder threads, the download callbacks and the
     * main-thread handler. The listeners list is guarded by synchronising on the list itself.
     */
    class TaskRecord {
        DownloadEntry entry;
        DownloadTask downloader;
        public String completeAction;
        /**
         * Holds each client at most once, compared by the underlying binder.
         */
        ArrayList<DownloadClient> listeners = new ArrayList<DownloadClient>();
        /**
         * Decides whether onFinished marks the entry stopped (true) or finished with its error
         * code (false).
         */
        boolean paused = false;

        public String title;
        public PendingIntent pendingIntent;
        /**
         * Stays false until enqueue sets it; while it is false, postUpdate sends nothing.
         */
        boolean notifyEnabled = false;

        /**
         * Read by the downloader through isCancelled so it can stop early.
         */
        boolean cancelled;


        /**
         * Compares by asBinder so that two proxy objects for the same remote client count as one.
         */
        private void addListener(DownloadClient listener) {
            if (null == listener) {
                return;
            }

            synchronized (listeners) {
                Iterator<DownloadClient> it = this.listeners.iterator();
                while (it.hasNext()) {
                    DownloadClient t = it.next();
                    if (listener.asBinder() == t.asBinder()) {
                        return;
                    }
                }
                listeners.add(listener);
            }
        }

        /**
         * A RemoteException from one client, such as a dead process, is skipped so the others are
         * still called. The notification update follows, then an optional broadcast of
         * completeAction as a bare intent.
         */
        private void notifyFinished(int downloadState) {
            synchronized (listeners) {
                Iterator<DownloadClient> it = this.listeners.iterator();
                while (it.hasNext()) {
                    DownloadClient listener = it.next();
                    try {
                        listener.onFinished(entry, downloadState);
                    } catch (RemoteException e) {
                    }
                }
            }

            postUpdate();

            if (!TextUtils.isEmpty(completeAction)) {
                Intent intent = new Intent(completeAction);
                appContext.sendBroadcast(intent);
            }
        }

        private void notifyProgress() {
            synchronized (listeners) {
                Iterator<DownloadClient> it = this.listeners.iterator();
                while (it.hasNext()) {
                    DownloadClient listener = it.next();
                    try {
                        listener.onProgress(entry);
                    } catch (RemoteException e) {
                    }
                }
            }

            postUpdate();
        }

        private void notifyStateChanged() {
            synchronized (listeners) {
                Iterator<DownloadClient> it = this.listeners.iterator();
                while (it.hasNext()) {
                    DownloadClient listener = it.next();
                    try {
                        listener.onStateChanged(entry);
                    } catch (RemoteException e) {
                    }
                }
            }

            postUpdate();
        }

        /**
         * Sends the record itself, so the handler builds the notification from the task's state at
         * the time it handles the message.
         */
        private void postUpdate() {
            if (notifyEnabled) {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
        }

        /**
         * Removes only the first match and returns straight away, so the iterator is not used
         * after the list has changed.
         */
        private void removeListener(DownloadClient listener) {
            if (null == listener) {
                return;
            }

            synchronized (listeners) {
                Iterator<DownloadClient> it = this.listeners.iterator();
                while (it.hasNext()) {
                    DownloadClient t = it.next();
                    if (listener.asBinder() == t.asBinder()) {
                        this.listeners.remove(t);
                        return;
                    }
                }
            }
        }

    }

    /**
     * pendingTasks holds tasks waiting for a free slot, and runningTasks holds started ones. Both
     * maps are synchronised, but iterating either one still needs a lock on the map, as findTaskId
     * and onFinished take.
     */
    private final Map<Integer, TaskRecord> pendingTasks = Collections.synchronizedMap(new HashMap<Integer, TaskRecord>());
    private final Map<Integer, TaskRecord> runningTasks = Collections.synchronizedMap(new HashMap<Integer, TaskRecord>());

    private Context appContext;

    /**
     * Checks pending tasks first, then running ones; returns null when the id is in neither map.
     */
    private TaskRecord findTask(int taskId) {
        TaskRecord task = pendingTasks.get(taskId);
        if (null != task) {
            return task;
        } else {
            task = runningTasks.get(taskId);
            if (null != task) {
                return task;
            }
        }
        return null;
    }

    /**
     * Scans both maps in order and returns the first matching entry's taskId, or -1 when no task
     * matches.
     */
    private int findTaskId(DownloadEntry entry) {

        synchronized (pendingTasks) {
            Iterator<Map.Entry<Integer, TaskRecord>> it = pendingTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, TaskRecord> e = it.next();
                TaskRecord task = e.getValue();
                if (task.entry.isSameAs(entry)) {
                    return task.entry.taskId;
                }
            }
        }

        synchronized (runningTasks) {
            Iterator<Map.Entry<Integer, TaskRecord>> it = runningTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, TaskRecord> e = it.next();
                TaskRecord task = e.getValue();
                if (task.entry.isSameAs(entry)) {
                    return task.entry.taskId;
                }
            }
        }

        return -1;
    }

    @Override
    public void onProgress(int taskId, long current, long total) {
        // Progress, start and connect callbacks act only on running tasks; a callback for an id
        // that is not running is ignored.
        TaskRecord task = runningTasks.get(taskId);
        if (null != task) {
            task.entry.updateProgress(current, total);
            task.notifyProgress();
        }
    }

    @Override
    public void onStart(int taskId) {
        TaskRecord task = runningTasks.get(taskId);
        if (null != task) {
            task.entry.markStarted();
            task.notifyStateChanged();
        }
    }

    @Override
    public void onConnected(int taskId) {
        TaskRecord task = runningTasks.get(taskId);
        if (null != task) {
            task.entry.markConnected();
            task.notifyStateChanged();
        }
    }

    @Override
    public boolean isCancelled(int taskId) {
        TaskRecord task = runningTasks.get(taskId);
        if (null != task) {
            return task.cancelled;
        }
        // An unknown id counts as cancelled, so a downloader whose record is gone, for example
        // after a pause, is told to stop.
        return true;
    }

    @Override
    public void onFinished(int taskId, int errorCode) {

        // Removing the record first means any later callbacks for this id are ignored and
        // isCancelled returns true for it.
        TaskRecord task = runningTasks.remove(taskId);
        if (null != task) {
            if (task.paused) {
                task.entry.markStopped();
            } else {
                task.entry.markFinished(errorCode);
            }
            task.notifyFinished(errorCode);
        }

        // Only one pending task is promoted per finish, keeping the running count where it was;
        // HashMap order decides which one starts. Binder calls change the maps meanwhile.
        synchronized (pendingTasks) {
            Iterator<Map.Entry<Integer, TaskRecord>> it = pendingTasks.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<Integer, TaskRecord> entry = it.next();
                int nTaskId = entry.getKey();
                TaskRecord nTask = pendingTasks.remove(nTaskId);
                if (null != nTask) {
                    runningTasks.put(nTaskId, nTask);
                    nTask.downloader.start();
                }
            }
        }

        // stopSelf does not destroy the service while clients are still bound to it.
        if (runningTasks.isEmpty()) {
            stopSelf();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new stub, and every stub works on the same maps.
        return new DownloadStub();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DownloadStub extends IDownloadService.Stub {

        @Override
        public DownloadEntry queryEntry(DownloadEntry entry, DownloadClient listener) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                TaskRecord task = findTask(taskId);
                if (null != task) {
                    task.addListener(listener);
                    return task.entry;
                }
            }
            return null;
        }

        @Override
        public int setCompleteAction(DownloadEntry entry, String action) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                TaskRecord task = findTask(taskId);
                task.completeAction = action;
            }
            return taskId;
        }

        @Override
        public int unregisterClient(DownloadEntry entry, DownloadClient listener) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return taskId;
            }

            TaskRecord task = pendingTasks.get(taskId);
            if (null != task) {
                task.removeListener(listener);
                return taskId;
            }

            task = runningTasks.get(taskId);
            if (null != task) {
                task.removeListener(listener);
            }
            return taskId;
        }

        @Override
        public int enqueue(DownloadEntry entry, boolean notifyEnabled, String title, PendingIntent intent)
                throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                TaskRecord task = findTask(taskId);
                task.notifyEnabled = notifyEnabled;
                task.title = title;
                task.pendingIntent = intent;
            }

            return taskId;
        }

        @Override
        public int cancel(DownloadEntry entry) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return taskId;
            }
            TaskRecord task = pendingTasks.remove(taskId);
            if (null != task) {
                task.entry.markStopped();
                task.notifyFinished(2);
                return taskId;
            }

            task = runningTasks.get(taskId);
            if (null != task) {
                task.cancelled = true;
                task.paused = true;
                task.entry.state = 5;
                task.notifyStateChanged();
                return taskId;
            }

            return -1;
        }

        @Override
        public int registerClient(DownloadEntry entry, DownloadClient listener) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                return taskId;
            }

            DownloadTask downloader = new DownloadTask(
                    appContext, entry, DownloadService.this);
            // The id comes from the new DownloadTask, and the entry keeps it for later isSameAs
            // lookups.
            taskId = downloader.getTaskId();
            TaskRecord task = new TaskRecord();
            task.cancelled = false;
            task.downloader = downloader;
            task.entry = entry;
            task.entry.taskId = taskId;
            task.entry.state = 1;
            task.addListener(listener);
            // This first state change reaches only the new listener; notifyEnabled is still false,
            // so no notification is posted.
            task.notifyStateChanged();

            // start task
            // It starts from the main looper, once the client's calls that follow this one
            // (enqueue, setCompleteAction) have found the task; a download that ended before them
            // would have no notification and no completion broadcast.
            if (runningTasks.size() < 3) {
                runningTasks.put(taskId, task);
                handler.post(downloader::start);
            } else {
                pendingTasks.put(taskId, task);
            }

            return taskId;
        }

        @Override
        public DownloadEntry getEntry(DownloadEntry entry) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 != taskId) {
                TaskRecord task = findTask(taskId);
                if (null != task) {
                    return task.entry;
                }
            }
            return null;
        }

        @Override
        public int pause(DownloadEntry entry) throws RemoteException {
            int taskId = findTaskId(entry);
            if (-1 == taskId) {
                return taskId;
            }

            // Pausing a pending task drops it from the queue as stopped, which also clears its
            // notification; a running task gets cancelled and state 5 but not paused, so
            // onFinished marks it finished with its error code (2 for the cancel: stopped too).
            TaskRecord task = pendingTasks.remove(taskId);
            if (null != task) {
                task.entry.markStopped();
                task.notifyFinished(2);
                return taskId;
            }

            task = runningTasks.get(taskId);
            if (null != task) {
                task.cancelled = true;
                task.entry.state = 5;
                task.notifyStateChanged();
                return taskId;
            }

            return -1;
        }
    }
}
