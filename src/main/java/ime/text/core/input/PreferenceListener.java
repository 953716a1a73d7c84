package ime.text.core.input;

/**
 * Listener the IME service keeps for its preferences.
 */
public interface PreferenceListener {
}
