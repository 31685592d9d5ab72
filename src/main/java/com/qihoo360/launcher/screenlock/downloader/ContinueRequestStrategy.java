/*
 * Resumable strategy. Before each request it reads how many bytes the target file already holds,
 * then asks the server only for the remaining bytes.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

public class ContinueRequestStrategy extends BaseRequestStrategy {
	
	/**
	 * Hides the base field, which is why getCurrentRequestUrl is overridden as well.
	 */
	private String currentUrl = null;

	@Override
	public HttpGet getNextDownloadRequest(Context mContext,
			DownloadInfo downloadInfo) {
		// File.length() is 0 for a missing file, so a fresh download sends no Range header.
		downloadInfo.mTargetFileBytesSoFar = downloadInfo.mTargetFile.length();
		HttpGet httpGet = null;
		if(!downloadInfo.downloadFinished())
		{
			currentUrl = downloadInfo.getResourceUrl();
			httpGet = getDownloadRequest(mContext,downloadInfo,currentUrl);
		}
		return httpGet;
	}

	@Override
	public HttpGet getDownloadRequest(Context mContext, DownloadInfo downloadInfo,
			String url) {
		HttpGet ret = Utils.createHttpRequest(mContext, url,true,false);
		if (downloadInfo.mTargetFileBytesSoFar > 0) {
			// A 1024-byte partial file gives Range bytes=1024-. If-Match makes the server refuse
			// the range if the resource's ETag has changed.
			ret.addHeader("Range","bytes=" + downloadInfo.mTargetFile.length() + "-");
			if(downloadInfo.mResponseHeader.mHeaderETag != null)
	        {
	        	ret.addHeader("If-Match", downloadInfo.mResponseHeader.mHeaderETag);
	        }
		}
		return ret;
	}
	@Override
	public String getCurrentRequestUrl() {
		return currentUrl;
	}
	
	
}
