/*
 * Checks views from this package under Robolectric with native graphics, so drawing yields real
 * pixels that can be read back from a Bitmap. A GridView is drawn at a fixed 200 by 200 to locate
 * its row divider. A two-level ViewGroup whose child throws in onDraw shows how draw failures are
 * wrapped. PreferenceLinearLayout must keep its background against the setters, and
 * CommonUIUtils.forceInvoke must reach a private method of a superclass. GridView, ViewGroup,
 * PreferenceLinearLayout and DrawException are not imported, so they are this package's own
 * classes.
 */
package com.qihoo360.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.util.CommonUIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lays out a two-column grid of five 30px items, 40px apart, and draws it. */
    private Bitmap drawGrid(GridView grid) {
        // The five null strings only set the count; getView ignores them and returns a bare
        // 30px-high View.
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, new String[5]) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View item = new View(activity);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30));
                return item;
            }
        });
        // EXACTLY fixes the grid at 200 by 200 whatever it would ask for, so the pixel positions
        // checked stay stable.
        grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(bitmap));
        return bitmap;
    }

    private AttributeSet gridAttributes(boolean withDivider) {
        // Two columns with 40px between rows put the five 30px items in rows at 0–30, 70–100 and
        // 140–170.
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.numColumns, "2").addAttribute(android.R.attr.verticalSpacing, "40px")
                .addAttribute(R.attr.enable, "false");
        if (withDivider) {
            builder.addAttribute(R.attr.rowDivider, "@drawable/btn_pressed");
        }
        return builder.build();
    }

    @Test
    public void gridViewDrawsTheRowDividerUnderEachFullRow() {
        GridView grid = new GridView(activity, gridAttributes(true));
        assertFalse(grid.isEnabled());
        Bitmap bitmap = drawGrid(grid);
        // The colour the test expects the rowDivider drawable to paint across each band.
        int divider = Color.rgb(0x29, 0xB6, 0xF6);
        // rows end at 30 and 100; the 10px divider is centred in the 40px gap below each full row
        assertEquals(divider, bitmap.getPixel(100, 50));
        assertEquals(divider, bitmap.getPixel(100, 120));
        // The 10px bands lie at 45–55 and 115–125. y=40 is in the first gap but above its band,
        // and y=160 falls inside the last row, which holds the fifth item alone.
        assertNotEquals(divider, bitmap.getPixel(100, 40));
        assertNotEquals(divider, bitmap.getPixel(100, 160));

        // Without rowDivider the same spot is not coloured, so the band comes from the attribute.
        assertNotEquals(divider, drawGrid(new GridView(activity, gridAttributes(false))).getPixel(100, 50));
    }

    /** Throws from its own drawing. */
    static class Failing extends ViewGroup {
        Failing(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void drawFailuresAreWrappedOnceWithTheClassThatFailed() {
        Failing inner = new Failing(activity);
        // Clears will-not-draw so that drawing the parent reaches this onDraw.
        inner.setWillNotDraw(false);
        inner.layout(0, 0, 10, 10);
        // An anonymous subclass with no overrides, so the failure passes through two levels of
        // this package's ViewGroup.
        ViewGroup outer = new ViewGroup(activity) {
        };
        outer.addView(inner);
        outer.layout(0, 0, 10, 10);
        try {
            outer.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            fail();
        } catch (DrawException e) {
            // The message names Failing, the class whose onDraw threw, not the outer one.
            assertTrue(e.getMessage().startsWith("Failed to draw in class Failing"));
            // The cause is the original exception and not a second DrawException, so the outer
            // level did not wrap again.
            assertSame(IllegalStateException.class, e.getCause().getClass());
        }
    }

    @Test
    public void preferenceLinearLayoutKeepsItsBackground() {
        PreferenceLinearLayout layout = new PreferenceLinearLayout(activity);
        layout.onFinishInflate();
        layout.setBackgroundColor(Color.RED);
        layout.setBackgroundResource(R.drawable.btn);
        layout.setBackgroundDrawable(new ColorDrawable(Color.RED));
        // Each of the three setters above was called after onFinishInflate, yet the background is
        // still the preference_window_bg colour. The cast throws if the background is any other
        // Drawable type.
        assertEquals(activity.getResources().getColor(R.color.preference_window_bg),
                ((ColorDrawable) layout.getBackground()).getColor());
    }

    /** Hides a non-public method in a super class. */
    static class Base {
        private String secret(String s) {
            return "secret " + s;
        }
    }

    static class Derived extends Base {
    }

    @Test
    public void forceInvokeReachesNonPublicMethodsOfSuperClasses() throws Exception {
        // secret is private and declared only in Base, so forceInvoke must search the superclasses
        // of Derived and get past the access check.
        assertEquals("secret x", CommonUIUtils.forceInvoke(new Derived(), "secret", new Class<?>[] { String.class }, new Object[] { "x" }));
        try {
            // A name found in no class ends in NoSuchMethodException rather than a null result.
            CommonUIUtils.forceInvoke(new Derived(), "missing", new Class<?>[0], new Object[0]);
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }
}
