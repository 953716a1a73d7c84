/*
 * Hands out log4j loggers by tag and logs through them at debug, info, error and warn levels,
 * configuring log4j with the default file on first use.
 */
package com.brisato.creator.utils;

import android.text.TextUtils;

public class Log4jUtil {
	/**
	 * Set once the first getLogger call has run Log4jConfigure.configure(); configure() catches
	 * every failure, so the flag is set whether or not the file appender was created.
	 */
	public static boolean isConfigured = false;
	/**
	 * Constant true, so every level method forwards its message.
	 */
	public static final boolean SWITCH_LOG = true;
	
	public static org.apache.log4j.Logger getLogger(String tag) {
		if (!isConfigured) {
			Log4jConfigure.configure();
			isConfigured = true;
		}
		org.apache.log4j.Logger rtnLogger;
		// A null or empty tag maps to the root logger.
		if(TextUtils.isEmpty(tag)){
			rtnLogger = org.apache.log4j.Logger.getRootLogger();
		}else{
			rtnLogger = org.apache.log4j.Logger.getLogger(tag);
		}

		return rtnLogger;
	}

	
	public static void d(String tag, String message) {
        if(SWITCH_LOG) {
            getLogger(tag).debug(message);
        }
	}
	
	public static void d(String tag, String message, Throwable ex) {
        if(SWITCH_LOG) {
            getLogger(tag).debug(message, ex);
        }
	}

	public static void i(String tag, String message) {
        if(SWITCH_LOG) {
            getLogger(tag).info(message);
        }
	}

	public static void i(String tag, String message, Throwable ex) {
        if(SWITCH_LOG) {
            getLogger(tag).info(message, ex);
        }
	}
	
	public static void e(String tag, String message) {
        if(SWITCH_LOG) {
            getLogger(tag).error(message);
        }
	}
	
	public static void e(String tag, String message, Throwable ex) {
        if(SWITCH_LOG) {
            getLogger(tag).error(message, ex);
        }
	}
	
	public static void w(String tag, String message) {
        if(SWITCH_LOG) {
            getLogger(tag).warn(message);
        }
	}

	public static void w(String tag, String message, Throwable ex) {
        if(SWITCH_LOG) {
            getLogger(tag).warn(message, ex);
        }
	}

}
