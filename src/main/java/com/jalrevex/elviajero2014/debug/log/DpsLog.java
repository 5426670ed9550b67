/*
 * Static logging helpers. Each one writes at the android.util.Log level named by its letter, using
 * the category's name as the tag. The message goes through String.format only when arguments are
 * given.
 */
package com.jalrevex.elviajero2014.debug.log;

import android.util.Log;

import java.util.Locale;

/**
 * Formats messages with String.format and writes them to android.util.Log under the category's tag.
 */
public final class DpsLog {

    private DpsLog() {
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        Log.v(category.name(), format(format, args));
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        Log.d(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.w(category.name(), format(format, args), throwable);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        Log.e(category.name(), format(format, args));
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.e(category.name(), format(format, args), throwable);
    }

    public static void e(DpsLogCategory category, Throwable throwable) {
        // getMessage may be null; String.valueOf turns it into "null" so Log always gets a message
        // string.
        Log.e(category.name(), String.valueOf(throwable.getMessage()), throwable);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a literal % in a plain message cannot
        // break formatting. With arguments, Locale.US keeps numbers formatted the same on every
        // device, for example a dot as the decimal separator.
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
