package com.qihoo360.launcher.util.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.qihoo360.launcher.baseactivity.ActivityDataManager;
import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.util.DownloadUtils;
import com.qihoo360.launcher.util.ui.DialogToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple manager to handle the download status.
 * <p/>
 * 
 */
public class DownloadManager {

    // The task work in the thread.
    private DownloadThread task = null;

    // The the notification to show the progress.
    private Notification mNotification;

    // The context.
    private Context mContext;

    // The download status listener.
    private DownloadStatusListener mDownloadStatusListener;

    // The notification id.
    private int mNotificationId;

    private static final int MAX_PROGRESS = 100;

    private static final long REFRESH_PROGRESS_INTERVAL = 800;

    // The handler to handler the download messages.
    private Handler mDownloadThreadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message codes: 1 started, 2 progress, 3 finished, 4 error, 5 stopped, 6 cancelled.
            case 1: // started
                mNotification.contentView.setProgressBar(R.id.file_downloading_progress, MAX_PROGRESS,
                        task.getDownloadProgress(), false);
                DownloadUtils.sendNotification(mContext, mNotificationId, mNotification);
                DialogToastUtils.showMessage(mContext, R.string.download_download_start);
                // Starts the refresh loop: each 2 posts mMonitor, which re-sends 2 after
                // REFRESH_PROGRESS_INTERVAL ms, until dismissProgress removes both.
                mDownloadThreadHandler.sendEmptyMessageDelayed(2,
                        REFRESH_PROGRESS_INTERVAL);
                break;
            case 2: // progress
                mDownloadThreadHandler.post(mMonitor);
                // Progress and cancel callbacks reach only listeners that implement the progress
                // interface.
                if (mDownloadStatusListener != null && mDownloadStatusListener instanceof DownloadStatusWithProgressListener) {
                    ((DownloadStatusWithProgressListener) mDownloadStatusListener).onProgress(task.getDownloadProgress());
                }
                break;
            case 4: // error
                dismissProgress();
                // Error, finish and cancel unregister the task; stop (5) only hides the progress,
                // so the task stays counted.
                removeTask(DownloadManager.this);
                // The error code comes from the message data under the key "errorNo".
                int errorCode = msg.getData().getInt("errorNo");
                if (mDownloadStatusListener != null) {
                    mDownloadStatusListener.onError(errorCode);
                }
                break;
            case 3: // finished
                dismissProgress();
                removeTask(DownloadManager.this);
                DialogToastUtils.showMessage(mContext, R.string.download_download_finish);
                if (mDownloadStatusListener != null) {
                    mDownloadStatusListener.onFinish();
                }
                break;
            case 6: // cancelled
                removeTask(DownloadManager.this);
                dismissProgress();
                if (mDownloadStatusListener != null && mDownloadStatusListener instanceof DownloadStatusWithProgressListener) {
                    ((DownloadStatusWithProgressListener) mDownloadStatusListener).onCancel();
                }
                break;
            case 5: // stopped
                dismissProgress();
                break;
            default:
                break;
            }
        }

    };

    /**
     * The current download information.
     */
    private DownloadInfo downloadInfo;

    /**
     * Create a download manager to handle download request.
     * 
     * @param mcontext
     *            The running context.
     * @param downloadProgresssTitle
     *            The progress title.
     * @param targetFile
     *            The taget download file.
     * @param downloadUrl
     *            The download url.
     * @param fileChecksum
     *            The check sum of the current download file.
     */
    public DownloadManager(Context mcontext, String downloadProgresssTitle, File targetFile, String downloadUrl,
            String fileChecksum, DownloadRequestStrategy strategy, DownloadStatusListener listener) {
        mContext = mcontext;
        mDownloadStatusListener = listener;
        task = new DownloadThread(mcontext, targetFile, downloadUrl, fileChecksum, mDownloadThreadHandler, strategy);
        downloadInfo = task.getDownloadInfo();
        // Random id so concurrent downloads each get their own notification.
        mNotificationId = (int) (Math.random() * Integer.MAX_VALUE);
        mNotification = new Notification(android.R.drawable.stat_sys_download, downloadProgresssTitle,
                System.currentTimeMillis());
        mNotification.contentView = new RemoteViews(mcontext.getPackageName(), R.layout.file_downloading);
        mNotification.contentView.setCharSequence(R.id.file_downloading_message, "setText", downloadProgresssTitle);

        // Ongoing keeps the notification from being swiped away while downloading.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    private ProgressMonitor mMonitor = new ProgressMonitor();

    private class ProgressMonitor implements Runnable {
        @Override
        public void run() {
            mNotification.contentView.setProgressBar(R.id.file_downloading_progress, MAX_PROGRESS,
                    task.getDownloadProgress(), false);
            DownloadUtils.sendNotification(mContext, mNotificationId, mNotification);
            mDownloadThreadHandler.sendEmptyMessageDelayed(2, REFRESH_PROGRESS_INTERVAL);
        }
    }

    /**
     * Release all the progressing related information such as notification and monitor.
     */
    private void dismissProgress() {
        // Both the queued runnable and pending progress messages must go, or the loop would repost
        // the notification after it is cancelled.
        mDownloadThreadHandler.removeCallbacks(mMonitor);
        mDownloadThreadHandler.removeMessages(2);
        DownloadUtils.cancelNotification(mContext, mNotificationId);
    }

    /**
     * Start the download progress.
     */
    public void start() {
        task.start();
        // Registered after the thread starts; a message from the thread can reach removeTask
        // before this call.
        addTask(this);
        if (mDownloadStatusListener != null) {
            mDownloadStatusListener.onStarted();
        }
    }

    /**
     * Cancel the current download task.
     */
    public void cancelDownload() {
        task.cancelDownload();
    }

    // Request codes are cycled so each notification gets its own PendingIntent.
    private static int mIntentIndex = 0;
    private static int mIntentMaxIndex = 100;

    /**
     * Set the notification intent so user can click the notification to start an intent to handler the download.
     * 
     * @param intent
     *            The intent.
     */
    public void setNotificationIntent(Intent intent) {
        // Distinct request codes give each notification a separate PendingIntent, since
        // FLAG_UPDATE_CURRENT would otherwise overwrite extras of one shared intent. Codes wrap
        // from 99 back to 0.
        mIntentIndex++;
        if (mIntentIndex >= mIntentMaxIndex) {
            mIntentIndex = 0;
        }
        mNotification.contentIntent = PendingIntent.getActivity(mContext, mIntentIndex, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Set the notification intent so user can click the notification to start an activity to handler the download.
     * 
     * @param activityClass
     *            The activity class.
     */
    public void setNotificationIntent(Class<?> activityClass) {
        // A null class gives an empty intent with no target component.
        Intent intent = activityClass != null ? new Intent(mContext, activityClass) : new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setNotificationIntent(intent);
    }

    /**
     * The download status listener.
     * 
     */
    public interface DownloadStatusListener {
        /**
         * Called if the download started.
         */
        void onStarted();

        /**
         * Called when the download finished.
         */
        void onFinish();

        /**
         * Called when the download encounter a error.
         * 
         * @param errorNo
         *            The error code.
         */
        void onError(int errorNo);
    }

    /**
     * Download status listener which can provide the progress of the current download information.
     * 
     */
    public interface DownloadStatusWithProgressListener extends DownloadStatusListener {

        /**
         * Called when the download progress changes.
         * 
         * @param progress
         *            The progress.
         */
        void onProgress(int progress);

        /**
         * Called when the download cancelled.
         */
        void onCancel();
    }

    // The tasks working in the system.
    private static List<DownloadManager> sDownloadManagers = new ArrayList<DownloadManager>();
    private static Object sSyncObject = new Object();

    /**
     * The shared list is guarded by sSyncObject; ActivityDataManager is told about each added
     * task.
     */
    protected void addTask(DownloadManager task) {
        synchronized (sSyncObject) {
            sDownloadManagers.add(task);
            ActivityDataManager.getInstance().addTask();
        }
    }

    protected void removeTask(DownloadManager task) {
        synchronized (sSyncObject) {
            sDownloadManagers.remove(task);
            // ActivityDataManager is only cleared when the last running download ends.
            if (sDownloadManagers.size() == 0) {
                ActivityDataManager.getInstance().removeTasks();
            }
        }
    }

    public static final String TAG = "Launcher.Download";
    public static final boolean LOGD_ENABLED = Constant.LOGD_ENABLED;
}
