/*
 * Holds the state of one download, shared by the download thread and the request strategies. This
 * covers the URL, the retry and redirect counters, a state code, the target file with its append
 * stream and byte counts, and the parsed response headers. Strategies stop building requests once
 * downloadFinished reports the finish state.
 */
package com.qihoo360.launcher.screenlock.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadInfo{
	final static int REDIRECT_COUNT = 5;
	final static int ATTEMPT_COUNT = 3;
	final static int STATE_NOT_STARTED = -1;
	final static int STATE_RETRYING = 1;
	final static int STATE_REDIRECTING = 2;
	final static int STATE_FINISH = 0;
	String resourceUrl;
	int retryTime = 0;
	int redirectTime = 0;
	int state = STATE_NOT_STARTED;
	String redirectUrl;
	File mTargetFile;
	FileOutputStream mTargetFileStream;
	long mTargetFileSize;
	long mTargetFileBytesSoFar = 0;
	String mTargetFileChecksum;
	ResponseHeader mResponseHeader = new ResponseHeader();
	String getResourceUrl()
	{
		return resourceUrl;
	}
	void redirectOnce()
	{
		redirectTime++;
		state = STATE_REDIRECTING;
	}
	void retryOnce()
	{
		retryTime++;
		state = STATE_RETRYING;
	}
	/**
	 * Three retries are allowed; this turns true when the fourth retryOnce raises retryTime to 4.
	 */
	boolean retryTooMuch()
	{
		return retryTime > ATTEMPT_COUNT;
	}
	
	/**
	 * Likewise, this turns true only after the sixth redirect, when redirectTime reaches 6.
	 */
	boolean redirectTooMuch()
	{
		return redirectTime > REDIRECT_COUNT;
	}
	void clearState()
	{
		state = STATE_NOT_STARTED;
	}
	void setFinished()
	{
		state = STATE_FINISH;
	}
	boolean downloadFinished()
	{
		return state == STATE_FINISH;
	}
	/**
	 * Needs a stream opened by an earlier writeToFile; if none was opened, this throws
	 * NullPointerException.
	 */
	void closeFileStream() throws IOException
	{
		mTargetFileStream.flush();
		mTargetFileStream.close();
	}
	void writeToFile(byte[] buffer,int offset,int size) throws IOException
	{
		// Opens the stream lazily in append mode, so new data lands after the bytes the file
		// already holds. This matches the offset a resumed Range request asks for.
		if(mTargetFileStream == null)
		{
			if(!mTargetFile.exists())
			{
				mTargetFile.createNewFile();
			}
			mTargetFileStream = new FileOutputStream(mTargetFile, true);
		}
		mTargetFileStream.write(buffer, 0, size);
		mTargetFileStream.flush();
	}
	
	static class ResponseHeader {
        /**
         * If the response headers indicate that the current request is a continuation of a
         * download, this flag will be set.
         */
        public boolean mContinuingDownload = false;
        
        public String mHeaderETag;
        
        public String mHeaderContentDisposition;

        public String mHeaderContentLocation;
        
        public String mHeaderContentLength;
        
        public String mMimeType;
        
        public int mBytesNotified = 0;
        
        public long mTimeLastNotification = 0;
    }
	
	
	
}
