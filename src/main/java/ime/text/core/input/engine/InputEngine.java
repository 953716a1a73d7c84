package ime.text.core.input.engine;

/**
 * An input engine driven by the IME service.
 */
public interface InputEngine {

    /** Prepares the engine for an input connection. */
    void init();

    /** Starts handling input in the current input view. */
    void start();

    /** Releases the engine. */
    void close();
}
