/*
 * Serializable holder for an image path with an integer offset and size; the fields are public, so
 * the getters and setters are only one way to reach them.
 */
package com.brisato.creator.utils;

import java.io.Serializable;

public class TextureInfo implements Serializable {
    public String imagePath;
    public int offset;
    public int size;

    public TextureInfo(String imagePath, int offset, int size) {
        this.imagePath = imagePath;
        this.offset = offset;
        this.size = size;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
