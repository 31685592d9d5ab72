/*
 * Builds resumable GET requests. Before each request, the byte count already downloaded is taken
 * from the target file's length, and a finished download yields null. When some bytes exist, the
 * request asks only for the remainder with a Range header. It adds If-Match with the saved ETag,
 * so the server only proceeds while the resource is unchanged.
 */
package com.qihoo360.launcher.util.downloader;

import android.content.Context;

import com.qihoo360.launcher.util.NetworkUtils;

import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载策略
 * 该类支持断点续传
 * 
 */
public class ContinueRequestStrategy extends BaseRequestStrategy {

	/**
	 * 当前请求的Url
	 */
	private String currentUrl = null;

	/**
	 * 构造函数
	 */
	public ContinueRequestStrategy() {
		super();
	}

	@Override
    public HttpGet getNextDownloadRequest(Context mContext, DownloadInfo downloadInfo) {
        HttpGet ret = null;
        do {
            // Refreshed from disk so a partial file left by an earlier run decides whether to
            // resume; for example, 4096 bytes on disk gives the header Range: bytes=4096-.
            downloadInfo.mTargetFileBytesSoFar = downloadInfo.mTargetFile.length();
            if (downloadInfo.downloadFinished())
                break;
            currentUrl = downloadInfo.getResourceUrl();
            ret = getDownloadRequest(mContext, downloadInfo, currentUrl);
        } while (false);
        return ret;
    }

    @Override
    public HttpGet getDownloadRequest(Context mContext, DownloadInfo task, String url) {
        HttpGet ret = null;
        do {
            ret = NetworkUtils.createHttpRequest(mContext, url, 
                    true, false);
            if (task.mTargetFileBytesSoFar > 0) {
                ret.addHeader("Range", "bytes=" + task.mTargetFile.length() + "-");
                if (task.mResponseHeader.mHeaderETag != null) {
                    ret.addHeader("If-Match", task.mResponseHeader.mHeaderETag);
                }
            }
        } while (false);
        return ret;
    }

	@Override
	public String getCurrentRequestUrl() {
		return this.currentUrl;
	}

}
