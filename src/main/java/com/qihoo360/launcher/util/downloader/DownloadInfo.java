/*
 * Holds the mutable state of one download: source and redirect URLs, retry and redirect counters
 * with their limits, a state code, the target file with its stream and sizes, and the last
 * response headers. The request strategies read and update these package-private fields directly.
 * retryOnce and redirectOnce bump a counter and set the matching state, and setFinished sets the
 * state that downloadFinished checks.
 */
package com.qihoo360.launcher.util.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载服务所需保存的信息
 * 
 */
class DownloadInfo {
    static final int STATE_NOT_STARTED = -1;
    static final int STATE_FINISH = 0;
    static final int STATE_RETRYING = 1;
    static final int STATE_REDIRECTING = 2;

    static final int ATTEMPT_COUNT = 3;
    static final int REDIRECT_COUNT = 5;

    String resourceUrl;
    String redirectUrl;
    int retryTime = 0;
    int redirectTime = 0;
    int state = STATE_NOT_STARTED;

    File mTargetFile;
    FileOutputStream mTargetFileStream;
    String mTargetFileChecksum;
    long mTargetFileSize;
    long mTargetFileBytesSoFar = 0;

    DownloadInfo.ResponseHeader mResponseHeader = new DownloadInfo.ResponseHeader();

    String getResourceUrl() {
        return resourceUrl;
    }

    void redirectOnce() {
        this.redirectTime += 1;
        this.state = STATE_REDIRECTING;
    }

    void retryOnce() {
        this.retryTime += 1;
        this.state = STATE_RETRYING;
    }

    /**
     * Retries are allowed up to ATTEMPT_COUNT: with a limit of 3, the fourth retryOnce call makes
     * this true.
     */
    boolean retryTooMuch() {
        return (retryTime > ATTEMPT_COUNT);
    }

    boolean redirectTooMuch() {
        // Likewise true only from the sixth redirectOnce call.
        return (redirectTime > REDIRECT_COUNT);
    }

    void clearState() {
        this.state = STATE_NOT_STARTED;
    }

    void setFinished() {
        this.state = STATE_FINISH;
    }

    boolean downloadFinished() {
        return (this.state == STATE_FINISH);
    }

    void closeFileStream() throws IOException {
        mTargetFileStream.flush();
        mTargetFileStream.close();
    }

    void writeToFile(byte[] buffer, int offset, int size) throws IOException {
        if (mTargetFileStream == null) {
            if (false == mTargetFile.exists())
                mTargetFile.createNewFile();
            // Opened in append mode, so bytes from a resumed download follow those already on
            // disk.
            mTargetFileStream = new FileOutputStream(mTargetFile, true);
        }

        mTargetFileStream.write(buffer, 0, size);
        mTargetFileStream.flush();
    }

    static class ResponseHeader {
        public String mMimeType;
        public String mHeaderETag;
        public String mHeaderContentDisposition;
        public String mHeaderContentLocation;
        public String mHeaderContentLength;
        public boolean mContinuingDownload = false;
        public int mBytesNotified = 0;
        public long mTimeLastNotification = 0;
    }
}
