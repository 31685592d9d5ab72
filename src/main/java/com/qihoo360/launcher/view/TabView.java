/*
 * Contract for tab content: show and hide notices plus a back-press hook that returns a boolean.
 */
package com.qihoo360.launcher.view;

public interface TabView {

    public void onShow();

    public void onHide();

    public boolean onBackPressed();

}
