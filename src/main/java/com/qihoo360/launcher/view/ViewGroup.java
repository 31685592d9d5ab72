/*
 * Abstract base view group that adds logging and wrapping around drawing, plus
 * configuration-change forwarding for old platform levels. draw and dispatchDraw log the class
 * name and id on any runtime exception. They rethrow a DrawException unchanged and wrap others in
 * a new one, so each nested group logs while the first failure stays the cause. drawChild skips
 * null children, and onLayout is empty, so this class positions no children itself.
 */
package com.qihoo360.launcher.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.qihoo360.launcher.CommonUIConstant;
import com.qihoo360.launcher.ConfigurationChangeable;
import com.qihoo360.launcher.util.CommonUIUtils;

abstract public class ViewGroup extends android.view.ViewGroup {

    public ViewGroup(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public ViewGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ViewGroup(Context context) {
        super(context);
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // Below SDK level 8 it runs its own onConfigurationChanged, then reaches each child's
        // dispatchConfigurationChanged by name through CommonUIUtils.forceInvoke; a failure for
        // one child is swallowed so the loop continues.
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
            // From level 8 on, the platform dispatch is used, falling back to a direct call on
            // each non-null child if it throws a NullPointerException.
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
        // Before level 8, only an instance that also implements ConfigurationChangeable requests
        // layout and redraw.
        if (CommonUIConstant.ANDROID_SDK_VERSION < 8) {
            if (this instanceof ConfigurationChangeable) {
                requestLayout();
                invalidate();
            }
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (DrawException e) {
            Log.e("Launcher.Error", "Failed to draw in class " + getClass().getSimpleName() + ", id " + getId());
            throw e;
        } catch (RuntimeException e) {
            Log.e("Launcher.Error", "Failed to draw in class " + getClass().getSimpleName() + ", id " + getId());
            throw new DrawException("Failed to draw in class " + getClass().getSimpleName() + ", id " + getId(), e);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A null child is skipped and true is returned without calling the platform.
        if (child == null) {
            return true;
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (DrawException e) {
            Log.e("Launcher.Error", "Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId());
            throw e;
        } catch (RuntimeException e) {
            Log.e("Launcher.Error", "Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId());
            throw new DrawException("Failed to dispatchDraw in class " + getClass().getSimpleName() + ", id " + getId(), e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Empty, so this class never positions its children.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void postInvalidateDelayed(long delayMilliseconds) {
        super.postInvalidateDelayed(delayMilliseconds);
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }
}
