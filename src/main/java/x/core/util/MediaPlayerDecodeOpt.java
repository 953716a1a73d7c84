/*
 * Switches a MediaPlayer's video decoding mode through reflection, calling the hidden
 * setVideoDecodeMode(false) to start and resetVideoDecodeMode() to stop. A static flag records
 * that some start call succeeded, and the stop call runs only after that. Every reflection failure
 * is logged and swallowed, so neither call ever throws these checked exceptions to the caller.
 */
package x.core.util;

import android.media.MediaPlayer;
import android.util.Log;

import app.text.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerDecodeOpt {
	/**
	 * Shared by all players and set only by a successful start. Nothing here sets it back to
	 * false, so a single success enables the reset for every later player.
	 */
	public static boolean hasSetVideoDecodeMode = false;

	public static void startVideoDecodeOpt(MediaPlayer mp) {
		try {
			// getDeclaredMethod searches only the runtime class itself, not its superclasses, so
			// the method must be declared directly on mp's concrete class.
			Method set = mp.getClass().getDeclaredMethod("setVideoDecodeMode",
					new Class[] { boolean.class });
			set.invoke(mp, new Object[] { false });
			hasSetVideoDecodeMode = true;
			Log.d("ccc", "setVideoDecodeMode success");
		} catch (NoSuchMethodException e) {
			Log.d("ccc",
					StringUtil.newStringBuilder("setVideoDecodeMode error :")
							.append(e.getLocalizedMessage()).toString());
		} catch (IllegalAccessException e) {
			Log.d("ccc",
					StringUtil.newStringBuilder("setVideoDecodeMode error :")
							.append(e.getLocalizedMessage()).toString());
		} catch (IllegalArgumentException e) {
			Log.d("ccc",
					StringUtil.newStringBuilder("setVideoDecodeMode error :")
							.append(e.getLocalizedMessage()).toString());
		} catch (InvocationTargetException e) {
			Log.d("ccc",
					StringUtil.newStringBuilder("setVideoDecodeMode error :")
							.append(e.getLocalizedMessage()).toString());

		}
	}

	public static void stopVideoDecodeOpt(MediaPlayer mp) {
		// Skips the reflective lookup entirely when no start has ever succeeded.
		if (hasSetVideoDecodeMode) {
			try {
				Method set = mp.getClass().getDeclaredMethod(
						"resetVideoDecodeMode", new Class[] {});
				set.invoke(mp, new Object[] { });
				Log.d("ccc", "resetVideoDecodeMode success");
			} catch (NoSuchMethodException e) {
				Log.d("ccc",
						StringUtil.newStringBuilder("resetVideoDecodeMode error :")
								.append(e.getLocalizedMessage()).toString());
			} catch (IllegalAccessException e) {
				Log.d("ccc",
						StringUtil.newStringBuilder("resetVideoDecodeMode error :")
								.append(e.getLocalizedMessage()).toString());
			} catch (IllegalArgumentException e) {
				Log.d("ccc",
						StringUtil.newStringBuilder("resetVideoDecodeMode error :")
								.append(e.getLocalizedMessage()).toString());
			} catch (InvocationTargetException e) {
				Log.d("ccc",
						StringUtil.newStringBuilder("resetVideoDecodeMode error :")
								.append(e.getLocalizedMessage()).toString());
			}
		}
	}
}
