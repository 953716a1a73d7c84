/*
 * Holds the user id from a login reply, read through getId.
 */
package com.brisato.creator.data;

/**
 * The signed-in user of the login reply.
 */
public class UserData {
    public int id;

    public int getId() {
        return id;
    }
}
