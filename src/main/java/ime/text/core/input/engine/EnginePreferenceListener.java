/*
 * Adds to the IME's preference listener a hook that hands an input engine the SharedPreferences it
 * should apply.
 */
package ime.text.core.input.engine;

import android.content.SharedPreferences;

import ime.text.core.input.PreferenceListener;

/**
 * Preference listener of an input engine: applies the preferences before the engine starts.
 */
public interface EnginePreferenceListener extends PreferenceListener {

    void applyPreferences(SharedPreferences preferences);
}
