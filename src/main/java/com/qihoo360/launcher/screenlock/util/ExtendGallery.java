/*
 * A Gallery that only adds the constructor layout inflation calls with the XML attributes.
 */
package com.qihoo360.launcher.screenlock.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The preview gallery of activity_main.
 */
public class ExtendGallery extends Gallery {

    public ExtendGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
