/*
 * Reads and writes single values in one private SharedPreferences file named share_data. The typed
 * getter or putter is chosen from the runtime class of the value or default passed in, and clear
 * wipes the whole file.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    public final static String FILE_NAME = "share_data";

    /**
     * 存储
     */
    public static void setParam(Context context, String key, Object object) {

        // The simple class name picks the putter, so only String, Integer, Boolean, Float and Long
        // are written. Any other type puts nothing, yet commit still runs, and a null object
        // throws at getClass.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously on the calling thread, unlike the apply used in clear.
        editor.commit();
    }

    /**
     * 获取
     */
    public static Object getParam(Context context, String key, Object defaultObject) {

        // The default's class decides which getter runs, so the default must be non-null and of
        // the stored type. A mismatch makes the SharedPreferences getter throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached only when the default has an unsupported type.
        return null;
    }

    /**
     * 清空
     */
    public static void clear(Context context) {
        // Any exception is caught and dropped, so a failed clear leaves no trace.
        try {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {

        }
    }
}
