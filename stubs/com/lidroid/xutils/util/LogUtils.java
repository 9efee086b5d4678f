// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

/** android.util.Log with a tag naming the caller ("prefix:Class.method(L:line)") and per-level switches. */
public class LogUtils {

    public static String customTagPrefix = "";

    public static boolean allowD = true;
    public static boolean allowI = true;

    private LogUtils() {
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(generateTag(), content);
        }
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(generateTag(), content);
        }
    }

    private static String generateTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        String tag = className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
        return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
    }
}
