package com.googlecode.brinerel.legacy;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import ime.text.core.input.InputSession;
import ime.text.core.input.PreferenceListener;
import ime.text.core.input.engine.EnginePreferenceListener;
import ime.text.core.input.engine.InputEngine;

/**
 * IME service class for BrineRel.
 * 
 */
public class BrineRel extends InputMethodService {

	/** The current IME */
	public InputEngine engine;
	
	/** Listener for preferences */
	public PreferenceListener preferenceListener = null;

	/** The current input session */
	public InputSession inputSession = null;
	
	/**
	 * The current input connection.
	 */
	public InputConnection inputConnection = null;

	/** true if the current key event is consumed */
	public boolean consumeKeys;
	
	/** true if the candidate-view is hidable */
	public boolean candidateHidable = true;
	
	/**
	 * Close the engine.
	 */
	public void closeEngine() {
		if (engine != null) engine.close();
	}

    @Override
    public void hideWindow() {
        super.hideWindow();
        // Every hide also clears the status icon, including hides coming from requestHideSelf and
        // setCandidatesViewShown.
        hideStatusIcon();
    }
	
    /** Callback from the system */
    @Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
        // Setting the content top to the visible top sizes the app's content to the visible part
        // of the window.
        outInsets.contentTopInsets = outInsets.visibleTopInsets;
    }

    /** Callback from the system (called when IME is created) */
	@Override
	public void onCreate() {
		super.onCreate();
	    PreferenceManager.getDefaultSharedPreferences(this);

		// engine and inputSession are null unless assigned before onCreate, so these calls are
		// skipped otherwise.
		if (engine != null) { engine.init(); }
		if (inputSession  != null) { inputSession.reset(); }
	}
	
	/** Callback from the system (called when the candidate-view is created) */
	@Override
	public View onCreateCandidatesView() {
		return super.onCreateCandidatesView();
	}
	
	/** Callback from the system (called when the input-view is created) */
	@Override
	public View onCreateInputView() {
		PreferenceManager.getDefaultSharedPreferences(this);
		return super.onCreateInputView();
	}
	
	/** Callback from the system (called when the IME is destroyed) */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The framework is torn down before the engine is closed.
		closeEngine();
	}

	/** Callback from the system (called when key-down event is occurred) */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getAction();
		// The key-down decision is stored so that the matching key-up follows it.
		consumeKeys = shouldConsumeKey();
		if (!consumeKeys) {
			return super.onKeyDown(keyCode, event);			
		}
		return this.consumeKeys;
	}
	
	/** Callback from the system (called when key-up event is occurred) */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up reuses the last key-down decision. The later shouldConsumeKey call does not
		// change the result.
		boolean keyConsumed = consumeKeys;
		if (!keyConsumed) {
			return super.onKeyUp(keyCode, event);
		}
		event.getAction();
		shouldConsumeKey();
		return keyConsumed;
	}
	
	/** Callback from the system (called when the input-view is started) */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		inputConnection = getCurrentInputConnection();

		if (inputSession  != null) { inputSession.reset(); }
	}
	
	/** Callback from the system */
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		inputConnection = getCurrentInputConnection();
		// Because candidateHidable defaults to true, hiding the candidates here also calls
		// hideWindow.
		setCandidatesViewShown(false);

		// engine.init runs only when there is an input connection, but engine.start runs
		// regardless.
		if (inputConnection != null) { if (engine != null) engine.init(); }

	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		
	    // Preferences are applied before engine.start. The listener must be an
	    // EnginePreferenceListener, or the cast throws ClassCastException.
	    if (preferenceListener != null) { ((EnginePreferenceListener)preferenceListener).applyPreferences(pref); }
	
		if (engine != null) { engine.start(); }
	}

    /** Request to hide the IME */
    @Override
    public void requestHideSelf(int flags) {
        super.requestHideSelf(flags);
        hideWindow();
    }

    /** Set the shown status of candidate-view */
    @Override
    public void setCandidatesViewShown(boolean shown) {
    	super.setCandidatesViewShown(shown);
        if (shown) {
        	showWindow(true);
        } else {
        	if (candidateHidable) hideWindow();
        }
    }

    /** Whether or not the implementation should consume key-event */
	public boolean shouldConsumeKey() {

		// Always false, so every key goes to the default InputMethodService handling.
		return false;
	}

}
