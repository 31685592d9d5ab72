/*
 * UI helpers for orientation, dp-to-pixel conversion and reflective calls to methods of any access
 * level.
 */
package com.qihoo360.launcher.util;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Method;

public class CommonUIUtils {

    public static boolean isPortrait(Context context) {
        // Any orientation but landscape counts as portrait, an undefined one included.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Calls the named method even when it is not public, looking it up through the super classes.
     */
    public static Object forceInvoke(Object object, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws Exception {
        for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                // getDeclaredMethod needs the exact parameter types; the first class up the chain
                // that declares a match wins, so a subclass's method is called before a super
                // class's.
                Method method = cls.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                // An exception thrown by the method itself comes out wrapped in an
                // InvocationTargetException.
                return method.invoke(object, args);
            } catch (NoSuchMethodException e) {
                // look in the super class
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
