/*
 * Holds a single string in the public field bin and has no behaviour.
 */
package com.brisato.creator.data;

public class BinData {
    public String bin;
}
