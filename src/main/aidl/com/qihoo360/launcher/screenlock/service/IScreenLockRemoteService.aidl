package com.qihoo360.launcher.screenlock.service;

/**
 * The lock-screen host's remote service, as theme packages call it.
 */
interface IScreenLockRemoteService {
    void download(String themeCode, String json);
    void initApp();
    int initState();
    void apply(String themeCode);
    void delete(String themeCode);
}
