/*
 * Unchecked exception that keeps the needed service level in two places: in its message and in the
 * public requiredCode field that callers can compare against.
 */
package com.brisato.service;

/**
 * Thrown by a BrisatoOSService call that the OS service level does not support; requiredCode is
 * the service level the call needs.
 */
public class UnsupportBrisatoServiceException extends RuntimeException {
    public int requiredCode;

    public UnsupportBrisatoServiceException(int requiredCode) {
        super("Unsupported Brisato service, it needs service code " + requiredCode);
        this.requiredCode = requiredCode;
    }
}
