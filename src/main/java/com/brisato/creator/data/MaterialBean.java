/*
 * Wraps one list of data file paths; the list is null until it is set, and the getter returns that
 * same list object.
 */
package com.brisato.creator.data;

import java.util.List;

/**
 * A cloud project's material: the paths of its data files.
 */
public class MaterialBean {
    public List<String> nptPathList;

    public List<String> getNptPathList() {
        return nptPathList;
    }
}
