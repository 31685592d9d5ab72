/*
 * Plain request strategy. While a DownloadInfo is unfinished, it requests the whole resource URL
 * again and records that URL for getCurrentRequestUrl. Once the download is finished, it returns
 * null.
 */
package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

public class BaseRequestStrategy implements DownloadRequestStrategy {
	
	protected String currentUrl = null;

	@Override
	public HttpGet getNextDownloadRequest(Context mContext,
			DownloadInfo downloadInfo) {
		HttpGet httpGet = null;
		if(!downloadInfo.downloadFinished())
		{
			currentUrl = downloadInfo.getResourceUrl();
			httpGet = getDownloadRequest(mContext,downloadInfo,currentUrl);
		}
		return httpGet;
	}

	/**
	 * Subclasses override this to add headers, and getNextDownloadRequest builds every request
	 * through it.
	 */
	@Override
	public HttpGet getDownloadRequest(Context mContext, DownloadInfo downloadInfo,
			String url) {
		return Utils.createHttpRequest(mContext, url,true,false);
	}

	@Override
	public String getCurrentRequestUrl() {
		return currentUrl;
	}

	@Override
	public void setRequestFinish(DownloadInfo info) {
		info.setFinished();
	}
	
	

}
