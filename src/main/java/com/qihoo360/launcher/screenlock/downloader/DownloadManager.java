/*
 * Runs one file download on a DownloadThread and reflects its progress in an ongoing notification,
 * a start message and stored timestamps. The thread receives mDownloadThreadHandler, whose message
 * codes 1 to 5 mark begin, progress, complete, error and cancel, and whose code 6 is a five-second
 * keepalive. After begin, message 2 and the ProgressMonitor runnable alternate every two seconds
 * to redraw the bar, until dismissProgress removes both. Complete and error reset the main-apk
 * timestamp to -1 and notify the listener. Construct the manager, optionally call
 * setNotificationIntent, then call start.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.qihoo360.launcher.locktheme.theme14.R;
import com.qihoo360.launcher.screenlock.util.Trace;

import java.io.File;

public class DownloadManager {
    /**
     * Upper bound given to the notification progress bar, so getDownloadProgress is shown as a
     * value out of 100.
     */
    private static final int MAX_PROGRESS = 100;
    
    public static final String THEME_APK_ACTION = "net.qihoo.launcher.themeapk.apk_action";
    
    
    
    /**
     * The handler calls onFinish and onError on its own looper thread, while start calls onStarted
     * on the caller's thread.
     */
    public interface DownloadStatusListener
    {
    	void onStarted();
    	void onFinish();
    	void onError(int errorNo);
    }
    
    static final String TAG = "Launcher.Download";
    
    /**
     * Created once in the constructor and launched by start.
     */
    private DownloadThread mTask =null;
    private ProgressMonitor mMonitor= new ProgressMonitor();
    private Notification mNotification;
    private int mNotificationId;
    private DownloadStatusListener mDownloadStatusListener;
    private Context mContext;
    /**
     * Written on every progress tick; unlike the main-apk key, this class never resets it to -1.
     */
    public static final String LAUNCHER_THEME_PREF_LAST_DOWNLOADING_TIMESTAMP_KEY = "last_downloading_timestamp";
    /**
     * True from begin until complete, error or cancel. Case 6 checks it to decide whether to
     * schedule itself again.
     */
    private boolean mLive = false;
    /**
     * Delay between progress redraws: 2 * 1000 = 2000 ms.
     */
    private static final long REFRESH_PROGRESS_INTERVAL = 2* 1000;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the manager, which must have one. Every case below runs on that thread.
     */
    private Handler mDownloadThreadHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 2: // progress change
                    Trace.e("zzz", "ttts = MSG_DOWNLOAD_PROGRESS_CHANGE");
                    StoreUtils.setLongPref(mContext, "last_downloading_timestamp_for_main_apk", System.currentTimeMillis());
                    // The redraw itself happens in mMonitor, which also queues the next message 2
                    // and keeps the loop going.
                    mDownloadThreadHandler.post(mMonitor);
                    StoreUtils.setLongPref(mContext, LAUNCHER_THEME_PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, System.currentTimeMillis());
                    break;
                case 1: // download begin
                    mLive = true;
                    // Starts the 5-second keepalive chain; it stops once mLive turns false on
                    // completion, error or cancellation.
                    mDownloadThreadHandler.sendEmptyMessageDelayed(6, 5000L);
                    Trace.e("zzz", "ttts mLive = true MSG_DOWNLOAD_BEGIN");
                    // Draws the initial bar now, because the first tick arrives only
                    // REFRESH_PROGRESS_INTERVAL later.
                    mNotification.contentView.setProgressBar(R.id.file_downloading_progress,MAX_PROGRESS,mTask.getDownloadProgress(),false);
                    Utils.sendNotification(mContext, mNotificationId, mNotification);
                    Utils.showMessage(mContext, R.string.download_download_start);
                    mDownloadThreadHandler.sendEmptyMessageDelayed(2, REFRESH_PROGRESS_INTERVAL);
                    break;
                case 3: // download complete
                    mLive = false;
                    Trace.e("zzz", "ttts mLive = true MSG_DOWNLOAD_COMPLETE");
                    // -1 records that no main-apk download is running.
                    StoreUtils.setLongPref(mContext, "last_downloading_timestamp_for_main_apk", -1);
                    dismissProgress();
                    if(mDownloadStatusListener != null)
                    {
                        mDownloadStatusListener.onFinish();
                    }
                    break;
                case 4: // download error
                    mLive = false;
                    Trace.e("zzz", "ttts mLive = true MSG_DOWNLOAD_ERROR");
                    StoreUtils.setLongPref(mContext, "last_downloading_timestamp_for_main_apk", -1);
                    dismissProgress();
                    // The code comes from the message Bundle under errorNo; if the key is absent,
                    // getInt yields 0.
                    int errorCode = msg.getData().getInt("errorNo");
                    if(mDownloadStatusListener != null)
                    {
                        mDownloadStatusListener.onError(errorCode);
                    }
                    break;
                case 5: // download cancelled
                    // Cancel neither calls the listener nor resets the main-apk timestamp.
                    mLive = false;
                    dismissProgress();
                    break;
                case 6: // keeps the main apk downloading timestamp fresh while the download is alive
                    Trace.e("zzz", " ttts mLive = true ----------------------------------------------");
                    // Once mLive is false, no new message 6 is queued, so the keepalive chain ends
                    // here.
                    if (mLive) {
                        Trace.e("zzz", "ttts mLive = true ======================================");
                        StoreUtils.setLongPref(mContext, "last_downloading_timestamp_for_main_apk", System.currentTimeMillis());
                        mDownloadThreadHandler.sendEmptyMessageDelayed(6, 5000L);
                    }
                    break;
                default:
                    break;
        }
            
    }
    };
    public DownloadManager(Context mcontext,String downloadProgresssTitle,File targetFile,String downloadUrl,String fileChecksum,DownloadRequestStrategy strategy,DownloadStatusListener listener)
    {
        mContext = mcontext;
        mDownloadStatusListener = listener;
        mTask = new DownloadThread(mcontext,targetFile,downloadUrl,fileChecksum,mDownloadThreadHandler,strategy);
        // The id is the package name's hash, so every manager in one package shares one
        // notification slot, and a newer post replaces an older one.
        mNotificationId = mcontext.getPackageName().hashCode();
        Trace.e("zzzzz", "this.mNotificationId = " + mNotificationId);
        
        // This constructor sets the icon, ticker text and time; the custom RemoteViews layout
        // below supplies the body.
        mNotification = new Notification(android.R.drawable.stat_sys_download,downloadProgresssTitle,System.currentTimeMillis());
        mNotification.contentView = new RemoteViews(mcontext.getPackageName(),R.layout.file_downloading);
        
        // setCharSequence calls setText on the message view with the title.
        mNotification.contentView.setCharSequence(R.id.file_downloading_message, "setText", downloadProgresssTitle);
        // The ongoing flag stops the user from clearing the notification; only the cancel in
        // dismissProgress removes it.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        
    }
    
    /**
     * Each run redraws the bar from the thread's current progress, reposts the shared
     * Notification, then schedules message 2. That message posts this runnable again, giving one
     * redraw every 2000 ms.
     */
    private class ProgressMonitor implements Runnable
    {
        @Override
        public void run() {
            mNotification.contentView.setProgressBar(R.id.file_downloading_progress,MAX_PROGRESS,mTask.getDownloadProgress(),false);
            Utils.sendNotification(mContext, mNotificationId, mNotification);
            mDownloadThreadHandler.sendEmptyMessageDelayed(2, REFRESH_PROGRESS_INTERVAL);
        }
            
    }
    
    /**
     * Removes both halves of the progress loop, the runnable and any pending message 2. This stops
     * a late redraw from reposting the notification after it has been cancelled.
     */
    private void dismissProgress() {
        mDownloadThreadHandler.removeCallbacks(mMonitor);
        mDownloadThreadHandler.removeMessages(2);
        Utils.cancelNotification(mContext, mNotificationId);
    }
    
    /**
     * onStarted runs synchronously on the caller's thread, right after the download thread is
     * started.
     */
    public void start()
    {
        mTask.start();
        if(mDownloadStatusListener != null)
        {
            mDownloadStatusListener.onStarted();
        }
    }
    
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of a matching
     * existing PendingIntent. Because the same Notification is reposted on every tick, later posts
     * pick up the change.
     */
    public void setNotificationIntent(Class<?> cls)
    {
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("FROM_NOTIFICATION", "FROM_NOTIFICATION");
        mNotification.contentIntent=PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    

    
           
  
    
    

}
