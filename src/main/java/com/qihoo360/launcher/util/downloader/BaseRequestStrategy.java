/*
 * Builds plain GET requests for a download. getNextDownloadRequest returns null once the
 * DownloadInfo is marked finished; otherwise it records the resource URL and hands it to
 * getDownloadRequest, which subclasses may override. setRequestFinish marks the info finished, so
 * later calls yield null.
 */
package com.qihoo360.launcher.util.downloader;

import android.content.Context;

import com.qihoo360.launcher.util.NetworkUtils;

import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载策略
 * 
 */
public class BaseRequestStrategy implements DownloadRequestStrategy {

	/**
	 * 当前请求的Url
	 */
	protected String currentUrl = null;

	/**
	 * 构造函数
	 */
	public BaseRequestStrategy() {
		super();
	}

	@Override
    public HttpGet getNextDownloadRequest(Context mContext, DownloadInfo downloadInfo) {
        HttpGet ret = null;
        do {
            if (downloadInfo.downloadFinished())
                break;
            // Recorded so getCurrentRequestUrl reports the URL of the most recent request.
            currentUrl = downloadInfo.getResourceUrl();
            ret = getDownloadRequest(mContext, downloadInfo, currentUrl);
        } while (false);
        return ret;
    }

    @Override
    public HttpGet getDownloadRequest(Context mContext, DownloadInfo task, String url) {
        return NetworkUtils.createHttpRequest(mContext, url, 
                true, false);
    }

	@Override
	public String getCurrentRequestUrl() {
		return this.currentUrl;
	}

	@Override
	public void setRequestFinish(DownloadInfo info) {
		info.setFinished();
	}
}
