/*
 * Maps a DialogType to a new dialog instance for the given context.
 */
package com.qihoo360.launcher.screenlock.util;

import android.app.Dialog;
import android.content.Context;

public class Android4DialogFactory {
    
    public enum DialogType {
        WAIT_DIALOG,
        PROGRESS_DIALOG,
        YES_OR_NO_DIALOG,
        PREVIEW_DETAIL_DIALOG;
    }
    
    /**
     * Only YES_OR_NO_DIALOG and PREVIEW_DETAIL_DIALOG produce a dialog. WAIT_DIALOG and
     * PROGRESS_DIALOG fall through the switch, so null comes back.
     */
    public static Dialog createDialog(DialogType _type, Context _ctx){
        Dialog dialog = null;
        switch(_type){
        case YES_OR_NO_DIALOG:
            dialog = new YesOrNoDialog(_ctx);
            break;
        case PREVIEW_DETAIL_DIALOG:
            dialog = new PreviewDetailDialog(_ctx);
            break;
        }
        return dialog;
    }
}
