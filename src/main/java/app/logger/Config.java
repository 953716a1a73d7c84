/*
 * Declares a type whose only constructor is private, so no instance can exist and every Config
 * argument is null.
 */
package app.logger;

/**
 * Marker argument of the logger constructors; callers pass null.
 */
public final class Config {
    private Config() {
    }
}
