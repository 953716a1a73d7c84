package app.logger;

/**
 * Where formatted lines go.
 */
public class LogStrategy {
}
