/*
 * Reports a fixed build profile: the VR and basic VR checks return true, and every phone, sync and
 * 6dof check returns false.
 */
package com.brisato.creator.utils;

public class ProductType {
    /**
     * Each check returns a constant and reads no device state.
     */
    public static boolean isVr() {
        boolean result = true;
        return result;
    }

    public static boolean isPhone() {
        boolean result = false;
        return result;
    }

    public static boolean isVr6dof() {
        boolean result = false;
        return result;
    }

    public static boolean isSyncVr() {
        boolean result = false;
        return result;
    }

    public static boolean isBasicVr() {
        boolean result = true;
        return result;
    }

    public static boolean isSyncPhone() {
        boolean result = false;
        return result;
    }

    public static boolean isBasicPhone() {
        boolean result = false;
        return result;
    }
}
