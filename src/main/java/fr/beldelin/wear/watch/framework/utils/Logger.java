/*
 * Routes messages to the Android log under the application's single log tag, prefixing each one
 * with the caller's tag, and can also keep recent messages in memory. Debug and info lines reach
 * the system log only if that tag is loggable at their level, while warnings and errors are always
 * written. The memory stack records every level regardless of that check.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;

import java.util.ArrayList;

public class Logger {

    /**
     * Null unless activateStack found the DEBUG preference set to true; deactivateStack sets it
     * back to null.
     */
    public static ArrayList<String> logStack;

    public static void activateStack(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("DEBUG", false)) {
            logStack = new ArrayList<>();
        }
    }

    public static void deactivateStack() {
        logStack = null;
    }

    private static void addLogToStack(String level, String tag, String message) {
        if (logStack != null) {
            // Once more than 200 entries are held, the oldest is removed before the new one is
            // added, so the list levels off at 201 entries.
            if (logStack.size() > 200) {
                logStack.remove(0);
            }
            logStack.add(level + " " + tag + " - " + message);
        }
    }

    public static void d(String tag, String message) {
        addLogToStack("D", tag, message);
        String logTag = AbstractApplication.getInstance().getLogTag();
        if (Log.isLoggable(logTag, Log.DEBUG)) {
            Log.d(logTag, tag + " - " + message);
        }
    }

    public static void i(String tag, String message) {
        addLogToStack("I", tag, message);
        String logTag = AbstractApplication.getInstance().getLogTag();
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, tag + " - " + message);
        }
    }

    public static void w(String tag, String message) {
        addLogToStack("W", tag, message);
        String logTag = AbstractApplication.getInstance().getLogTag();
        Log.w(logTag, tag + " - " + message);
    }

    public static void e(String tag, String message, Exception e) {
        addLogToStack("E", tag, message);
        String logTag = AbstractApplication.getInstance().getLogTag();
        Log.e(logTag, tag + " - " + message, e);
    }
}
