package com.qihoo360.launcher.screenlock.downloader;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

/**
 * 
 * the strategy interface used to generate the next download request, including continuing a download from a break point.
 *
 */
public interface DownloadRequestStrategy {
	/**
	 * 
	 * @param mContext
	 * @param downloadInfo
	 * @return download request, or null once the download is finished
	 */
	public HttpGet getNextDownloadRequest(Context mContext,DownloadInfo downloadInfo);
	/**
	 * 
	 * @param mContext
	 * @param downloadInfo
	 * @param url
	 * @return request for get the url
	 */
	public HttpGet getDownloadRequest(Context mContext,DownloadInfo downloadInfo,String url);
	/**
	 * URL of the most recent request; null until the first one has been built.
	 */
	public String getCurrentRequestUrl();
    /**
     * set the download info finish
     * @param info
     */
	public void setRequestFinish(DownloadInfo info);
	
}
