/*
 * Holds a single int id parsed from a project's remark.
 */
package com.brisato.creator.data;

/**
 * The JSON remark of a cloud project, {"id":n}.
 */
public class NptRemarkData {
    public int id;

    public int getId() {
        return id;
    }
}
