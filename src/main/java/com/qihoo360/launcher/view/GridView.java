/*
 * Grid widget that can paint a horizontal divider drawable between rows and forwards configuration
 * changes to its children on old platform levels. The constructor reads the divider resource and
 * enable flag from the GridSlideView attributes. Only when a divider is set does it also read
 * column count and vertical spacing from the platform GridView attributes. onDraw uses these
 * values to place one divider per full row of children after the normal drawing.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.launcher.CommonUIConstant;
import com.qihoo360.launcher.ConfigurationChangeable;
import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.util.CommonUIUtils;

public class GridView extends android.widget.GridView {
    private int mPerItemHeight = 0;

    /**
     * Column count from numColumns (default 4), used to turn the child count into a row count; it
     * stays 0 when no divider id is set, and the divider-id test in onDraw runs first, so it is
     * not used then.
     */
    private int mColumnsNumNotDuplicate = 0;

    /**
     * Gap between rows in pixels (22 when the attribute is absent), used to centre each divider in
     * that gap.
     */
    private int mVerticalSpacing = 0;

    private final int mRowDividerId;

    public GridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GridSlideView, defStyle, 0);
        mRowDividerId = typedArray.getResourceId(R.styleable.GridSlideView_rowDivider, 0);
        boolean slideEnable = typedArray.getBoolean(R.styleable.GridSlideView_enable, true);
        setEnabled(slideEnable);
        typedArray.recycle();

        if (mRowDividerId != 0) {
            typedArray = context.obtainStyledAttributes(attributeSet, com.android.internal.R.styleable.GridView,
                    defStyle, 0);
            mColumnsNumNotDuplicate = typedArray.getInt(com.android.internal.R.styleable.GridView_numColumns, 4);
            mVerticalSpacing = typedArray.getDimensionPixelOffset(com.android.internal.R.styleable.GridView_verticalSpacing, 22);
            typedArray.recycle();
        }
    }

    public GridView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GridView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View firstView = getChildAt(0);
        // Dividers need a divider resource, at least one child and more children than columns, so
        // a single row gets none.
        if ((mRowDividerId != 0) && (firstView != null) && (getChildCount() > mColumnsNumNotDuplicate)) {
            // The first child's height is used as the height of every row.
            mPerItemHeight = firstView.getBottom() - firstView.getTop();
            Drawable dr = getContext().getResources().getDrawable(mRowDividerId);
            // Integer division counts only full rows, e.g. 10 children in 4 columns give 2, so one
            // divider is drawn below each of the first two rows.
            int lineNum = getChildCount() / mColumnsNumNotDuplicate;
            int rowDividerHeight = dr.getIntrinsicHeight();
            for (int i = 1; i <= lineNum; i++) {
                int horoffset = CommonUIUtils.dip2px(mContext, 2.0f);
                int xPos = horoffset;
                // Centres the divider in the gap after row i, e.g. item height 100, spacing 22,
                // divider height 2: i=1 gives 100+0+11-1=110 and i=2 gives 200+22+11-1=232.
                int yPos = mPerItemHeight * i + mVerticalSpacing * (i - 1) + mVerticalSpacing / 2 - rowDividerHeight / 2;
                // The bounds span the view width less a 2 dp inset on each side.
                dr.setBounds(xPos, yPos, getWidth() + xPos - horoffset * 2, yPos + rowDividerHeight);
                dr.draw(canvas);
            }
        }
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // Below SDK level 8 it runs its own onConfigurationChanged, then calls each child's
        // dispatchConfigurationChanged by name through CommonUIUtils.forceInvoke, ignoring any
        // failure so one child cannot stop the rest.
        if (CommonUIConstant.ANDROID_SDK_VERSION < 8) {
            onConfigurationChanged(newConfig);
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                try {
                    View child = getChildAt(i);
                    CommonUIUtils.forceInvoke(child, "dispatchConfigurationChanged", new Class[] { newConfig.getClass() }, new Object[] { newConfig });
                } catch (Throwable throwable) {
                }
            }
        } else {
            // On newer levels the platform dispatch is used; if that throws a
            // NullPointerException, each non-null child gets the change directly.
            try {
                super.dispatchConfigurationChanged(newConfig);
            } catch (NullPointerException npe) {
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (null != child) {
                        child.dispatchConfigurationChanged(newConfig);
                    }
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Before level 8, only an instance that also implements ConfigurationChangeable lays out
        // and redraws again; otherwise the change is ignored here.
        if (CommonUIConstant.ANDROID_SDK_VERSION < 8) {
            if (this instanceof ConfigurationChangeable) {
                requestLayout();
                invalidate();
            }
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }
}
