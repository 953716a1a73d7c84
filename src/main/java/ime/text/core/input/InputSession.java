package ime.text.core.input;

/**
 * The state of one input session of the IME service.
 */
public interface InputSession {

    /** Starts the session over (new input field or new IME instance). */
    void reset();
}
