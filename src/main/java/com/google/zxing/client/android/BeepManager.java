/*
 * updatePrefs reads the preferences and the ringer mode, caches them as two flags, and creates the
 * ToneGenerator when a beep is wanted. playBeepSoundAndVibrate acts only on those cached flags, so
 * it reflects the last updatePrefs call. close releases the generator. All three are synchronized
 * on the instance, so calls from different threads do not interleave.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps and/or vibrates after a successful decode, as the preferences say (beep on, vibrate off by
 * default). The beep is muted while the ringer is not in normal mode.
 */
public final class BeepManager {

	public static final String KEY_PLAY_BEEP = "preferences_play_beep";
	public static final String KEY_VIBRATE = "preferences_vibrate";
	private static final int BEEP_DURATION_MS = 150;
	private static final long VIBRATE_DURATION = 200L;

	private final Context context;
	private ToneGenerator toneGenerator;
	private boolean playBeep;
	private boolean vibrate;

	public BeepManager(Context context) {
		this.context = context;
	}

	public synchronized void updatePrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// With no AudioManager the ringer check is skipped, and the preference alone decides.
		playBeep = prefs.getBoolean(KEY_PLAY_BEEP, true)
				&& (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		vibrate = prefs.getBoolean(KEY_VIBRATE, false);
		// The generator is created once and kept even if beeping is turned off later; only close
		// releases it.
		if (playBeep && toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		// Before the first updatePrefs call both flags are false, so nothing plays or vibrates.
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			// Nulling the field lets a later updatePrefs create a fresh generator after close.
			toneGenerator = null;
		}
	}
}
