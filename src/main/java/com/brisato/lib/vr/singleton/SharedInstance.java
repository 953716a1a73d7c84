/*
 * Holds one eagerly created SharedInstance that getInstance returns; it has no other state.
 */
package com.brisato.lib.vr.singleton;

public final class SharedInstance {

    public static SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }
}
