/*
 * Thin wrapper over android.util.Log for the d, e, i, v and w levels; the single-argument forms
 * use the tag "Creator", and isEnabled turns all of them off at once.
 */
package com.brisato.creator.utils;

import android.util.Log;

public class Logger
{
    public static final String TAG = "Creator";

    /**
     * Checked on every call; setting it to false drops messages at all levels.
     */
    public static boolean isEnabled = true;

	public static void d(String msg)
	{
		d(TAG, msg);
	}
	
	public static void d(String tag, String msg)
	{
		if (isEnabled)
		{
			Log.d(tag, msg);
		}
	}
	
	public static void e(String msg)
	{
		e(TAG, msg);
	}
	
	public static void e(String tag, String msg)
	{
		if (isEnabled)
		{
			Log.e(tag, msg);
		}
	}
	
	public static void i(String msg)
	{
		i(TAG, msg);
	}
	
	public static void i(String tag, String msg)
	{
		if (isEnabled)
		{
			Log.i(tag, msg);
		}
	}
	
	public static void v(String msg)
	{
		v(TAG, msg);
	}
	
	public static void v(String tag, String msg)
	{
		if (isEnabled)
		{
			Log.v(tag, msg);
		}
	}
	
	public static void w(String msg)
	{
		w(TAG, msg);
	}
	
	public static void w(String tag, String msg)
	{
		if (isEnabled)
		{
			Log.w(tag, msg);
		}
	}


}
