/*
 * Runs one HTTP download on its own thread, like the screen-lock downloader's DownloadThread but
 * with cancelling. run() reports the start and then one outcome: finished, an error with its
 * number, or cancelled. download() makes the folder and lets transfer() loop over the requests the
 * DownloadRequestStrategy builds from one shared DownloadInfo. It then closes the target stream
 * and checks the checksum. cancelDownload() only sets a volatile flag, which transfer() checks
 * before each request and after each read.
 */
package com.qihoo360.launcher.util.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qihoo360.launcher.util.DownloadUtils;
import com.qihoo360.launcher.util.IOUtils;
import com.qihoo360.launcher.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;

/**
 * Downloads one file for DownloadManager and reports to its handler: 1 started, 3 finished,
 * 4 error with the error number under "errorNo", 6 cancelled.
 */
class DownloadThread extends Thread {
    /** The target's folder could not be made. */
    static final int ERROR_CREATE_FILE = 1;
    /** The connection failed more often than DownloadInfo allows retries. */
    static final int ERROR_CONNECTION = 2;
    /** A bad HTTP answer, or too many redirects. */
    static final int ERROR_HTTP = 3;
    /** The body could not be written to the target. */
    static final int ERROR_SAVE_FILE = 5;
    /** The finished file does not match the checksum. */
    static final int ERROR_CHECKSUM = 7;

    /**
     * Not an error number: run() turns it into message 6 instead of 4, and because it is nonzero
     * it also skips the checksum check.
     */
    private static final int CANCELLED = -1;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final Context mContext;
    private final Handler mHandler;
    private final DownloadRequestStrategy mStrategy;
    private final DownloadInfo mDownloadInfo = new DownloadInfo();
    /**
     * volatile, so a cancel set on another thread is seen by the download loop without locking.
     */
    private volatile boolean mCancelled = false;

    DownloadThread(Context context, File targetFile, String url, String checksum, Handler handler,
            DownloadRequestStrategy strategy) {
        mContext = context;
        mHandler = handler;
        mStrategy = strategy;
        mDownloadInfo.resourceUrl = url;
        mDownloadInfo.mTargetFile = targetFile;
        mDownloadInfo.mTargetFileChecksum = checksum;
    }

    /**
     * Returns the live DownloadInfo rather than a copy; this thread keeps changing it while the
     * download runs.
     */
    DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * 0 to 100; 0 while the size is unknown.
     */
    int getDownloadProgress() {
        long size = mDownloadInfo.mTargetFileSize;
        // Example: 51200 of 102400 bytes gives 51200 * 100 / 102400 = 50.
        return size > 0 ? (int) (mDownloadInfo.mTargetFileBytesSoFar * 100 / size) : 0;
    }

    void cancelDownload() {
        // Only sets the flag; the download stops at the next check, after the current execute or
        // read has returned.
        mCancelled = true;
    }

    @Override
    public void run() {
        // Messages from one thread arrive in the order they were sent, so the handler sees 1
        // before 3, 4 or 6.
        mHandler.sendEmptyMessage(1);
        int errorNo = download();
        if (errorNo == 0) {
            mHandler.sendEmptyMessage(3);
        } else if (errorNo == CANCELLED) {
            mHandler.sendEmptyMessage(6);
        } else {
            Message msg = mHandler.obtainMessage(4);
            Bundle data = new Bundle();
            data.putInt("errorNo", errorNo);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    private int download() {
        DownloadInfo info = mDownloadInfo;
        File folder = info.mTargetFile.getParentFile();
        // A null parent needs no folder, and an existing folder skips mkdirs; only a failed mkdirs
        // ends the download here.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return ERROR_CREATE_FILE;
        }
        int errorNo = transfer(info);
        // Closed on every outcome, cancel included; within download() only a checksum failure
        // deletes the file, so a cancelled or failed download leaves its partial file in place.
        IOUtils.closeQuietly(info.mTargetFileStream);
        if (errorNo == 0 && !DownloadUtils.isFileMatchChecksum(info.mTargetFile, info.mTargetFileChecksum)) {
            info.mTargetFile.delete();
            errorNo = ERROR_CHECKSUM;
        }
        return errorNo;
    }

    private int transfer(DownloadInfo info) {
        HttpClient client = NetworkUtils.createHttpClient();
        HttpGet request = mStrategy.getNextDownloadRequest(mContext, info);
        while (request != null) {
            // Checked before every request, so a cancel during retries or redirects stops before
            // the next connection.
            if (mCancelled) {
                return CANCELLED;
            }
            InputStream in = null;
            try {
                // redirects are counted here, against DownloadInfo.REDIRECT_COUNT
                request.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
                // An IOException from execute, getContent or a read counts as one retry in the
                // catch below; a failed write to the file is caught separately and ends the
                // download.
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                in = entity != null ? entity.getContent() : null;
                Header location = response.getFirstHeader("Location");
                // Only a 3xx with a Location header is followed; a bare 304 has none, so it falls
                // to the status check below and ends as ERROR_HTTP.
                if (status / 100 == 3 && location != null) {
                    info.redirectOnce();
                    if (info.redirectTooMuch()) {
                        return ERROR_HTTP;
                    }
                    info.redirectUrl = request.getURI().resolve(location.getValue()).toString();
                    request = mStrategy.getDownloadRequest(mContext, info, info.redirectUrl);
                    // continue skips getNextDownloadRequest so the redirected request goes out
                    // next, though the cancel check at the loop's top still runs; the finally
                    // block closes this body first.
                    continue;
                }
                // Only a 200 or 206 with a body goes on; any other answer ends the download.
                if ((status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) || in == null) {
                    return ERROR_HTTP;
                }
                if (status == HttpStatus.SC_OK) {
                    // the whole body follows: what an earlier try left is dropped
                    IOUtils.closeQuietly(info.mTargetFileStream);
                    info.mTargetFileStream = null;
                    // Deleting the file and zeroing the count keeps them in step for a body that
                    // starts again from its first byte.
                    info.mTargetFile.delete();
                    info.mTargetFileBytesSoFar = 0;
                }
                Header eTag = response.getFirstHeader("ETag");
                info.mResponseHeader.mHeaderETag = eTag != null ? eTag.getValue() : null;
                // For a 206 the length covers only the remainder, so the bytes already saved are
                // added: 40960 saved plus 61440 sent gives 102400. A 200 zeroed the count first.
                info.mTargetFileSize = info.mTargetFileBytesSoFar + entity.getContentLength();
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after a read and before its write, so the chunk just read is neither
                    // written nor counted.
                    if (mCancelled) {
                        request.abort(); // closing would read the rest of the body
                        return CANCELLED;
                    }
                    try {
                        info.writeToFile(buffer, 0, read);
                    } catch (IOException e) {
                        return ERROR_SAVE_FILE;
                    }
                    // The count grows only after a successful write, so it never includes bytes
                    // that failed to reach the file.
                    info.mTargetFileBytesSoFar += read;
                }
                // Marks this request's part as done; the strategy then decides in
                // getNextDownloadRequest whether another request follows.
                mStrategy.setRequestFinish(info);
            } catch (IOException e) {
                // Below the retry limit the loop goes on to ask the strategy for a new request,
                // built from the updated DownloadInfo.
                info.retryOnce();
                if (info.retryTooMuch()) {
                    return ERROR_CONNECTION;
                }
            } finally {
                // Runs on every exit from the try, including the returns, the cancel and the
                // continue, so each response body is closed.
                IOUtils.closeQuietly(in);
            }
            request = mStrategy.getNextDownloadRequest(mContext, info);
        }
        // Reached only when the strategy returns null, which ends the loop without an error.
        return 0;
    }
}
