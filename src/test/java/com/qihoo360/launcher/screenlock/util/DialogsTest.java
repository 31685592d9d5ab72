/*
 * Shows YesOrNoDialog and PreviewDetailDialog on a Robolectric activity and reads their views back
 * by id. The yes-or-no tests check that the texts given land in their views and that the yes
 * button calls the yes listener while back calls the no listener. Without listeners, the button
 * rows and the untitled title panel are gone, and back is consumed while the dialog stays up. The
 * preview test checks how JSON nulls are shown.
 */
package com.qihoo360.launcher.screenlock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.launcher.common.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * setup() takes the activity through create, start and resume, giving the dialogs a live
     * window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void yesOrNoDialogShowsWhatItIsGivenAndBackActsAsNo() {
        List<String> clicks = new ArrayList<String>();
        YesOrNoDialog dialog = new YesOrNoDialog(activity).setTitleText("Title").setDetailText("Detail")
                .setVersionText("2.6").setYesClickListener(v -> clicks.add("yes")).setNoClickListener(v -> clicks.add("no"));
        dialog.show();
        assertEquals("Title", text(dialog, R.id.android4ClassicTitleText));
        assertEquals("Detail", text(dialog, R.id.text4));
        assertEquals("2.6", text(dialog, R.id.text2));
        assertTrue(dialog.findViewById(R.id.text3).isShown());
        assertTrue(dialog.findViewById(R.id.yesOrNoDialogButtonYesLayout).isShown());
        // No icon is set, so the title icon stays GONE even though the title text is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.android4ClassicTitleIcon).getVisibility());
        dialog.findViewById(R.id.yesOrNoDialogButtonYes).performClick();
        // onKeyUp is called directly with a back key-up event, so the no listener is expected to
        // fire on key release.
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The order shows the yes click was handled before the back key.
        assertEquals(List.of("yes", "no"), clicks);
    }

    @Test
    public void withoutListenersTheButtonsAreGoneAndBackIsSwallowed() {
        YesOrNoDialog dialog = new YesOrNoDialog(activity).setDetailText("Detail");
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.yesOrNoDialogButtonYesLayout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.yesOrNoDialogButtonNoLayout).getVisibility());
        // No title was set, so the whole title panel is hidden, not just its text.
        assertEquals(View.GONE, dialog.findViewById(R.id.android4ClassicTitlePanel).getVisibility());
        assertFalse(dialog.findViewById(R.id.text3).isShown());
        // true means the back key was consumed, and the dialog still showing afterwards shows it
        // was not dismissed.
        assertTrue(dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void previewDetailsSayUnknownForNullValues() throws Exception {
        PreviewDetailDialog dialog = new PreviewDetailDialog(activity);
        // versionName, not theme_local_version, is what the version view shows below, and the null
        // author and summary both come out as "unknown".
        dialog.setDetailData(new JSONObject("{\"author\":null,\"versionName\":\"3.1\",\"theme_local_version\":\"1.0\","
                + "\"size\":\"9 KB\",\"downloads\":\"12\",\"summary\":null}"), 1);
        dialog.show();
        assertEquals("unknown", text(dialog, R.id.preview_detail_dialog_author));
        assertEquals("3.1", text(dialog, R.id.preview_detail_dialog_version));
        assertEquals("9 KB", text(dialog, R.id.preview_detail_dialog_size));
        assertEquals("12", text(dialog, R.id.preview_detail_dialog_count));
        assertEquals("unknown", text(dialog, R.id.preview_detail_dialog_desc));
        // The header is compared verbatim, including the run of spaces between its two captions.
        assertEquals("Author        Version", text(dialog, R.id.preview_detail_dialog_author_name));
    }
}
