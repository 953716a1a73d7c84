package com.brisato.creator.utils;

/**
 * Short name of {@link Logger} used by most classes: same methods, same switch.
 */
public class LogUtil extends Logger {
}
