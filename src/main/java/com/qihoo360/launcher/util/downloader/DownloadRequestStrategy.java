/*
 * Decides the HTTP requests for a download; the implementations here return null from
 * getNextDownloadRequest once setRequestFinish has marked the info finished.
 */
package com.qihoo360.launcher.util.downloader;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载策略
 *
 */
public interface DownloadRequestStrategy {
    /**
     * 决定下载的请求Url
     */
    public HttpGet getNextDownloadRequest(Context mContext, DownloadInfo downloadInfo);

    public HttpGet getDownloadRequest(Context mContext, DownloadInfo downloadInfo, String currentUrl);

    public void setRequestFinish(DownloadInfo downloadInfo);

    public String getCurrentRequestUrl();
}
