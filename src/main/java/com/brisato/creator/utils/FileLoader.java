/*
 * Wraps one read-only RandomAccessFile in a process-wide singleton. setFile must run first to open
 * the file. skip and both read overloads then move through the same shared file pointer. close
 * releases the handle and sets it to null, after which reads return zero-filled arrays and skip
 * returns -1. IO errors are printed rather than thrown.
 */
package com.brisato.creator.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileLoader {

    public String fileName;
    public RandomAccessFile file;

    /**
     * The holder class is initialised only when getInstance first touches it, so exactly one
     * FileLoader is created.
     */
    public static class FileLoaderHolder {
        public static final FileLoader INSTANCE = new FileLoader();
    }

    private FileLoader() {

    }

    public static FileLoader getInstance() {
        return FileLoaderHolder.INSTANCE;
    }

    /**
     * fileName is updated even when opening fails; file then keeps its previous value.
     */
    public void setFile(String fileName) {
        this.fileName = fileName;
        try {
            file = new RandomAccessFile(fileName, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the number of bytes actually skipped from the current pointer, or -1 when no file is
     * open or the skip fails.
     */
    public int skip(int offset) {
        int skip = -1;
        if (file != null) {
            try {
               skip = file.skipBytes(offset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return skip;
    }

    /**
     * The array has `remaining` bytes, cast to int. A single read may fill fewer bytes than that,
     * and any unfilled tail stays zero.
     */
    public byte[] read(long position, long remaining) {
        byte[] bytes = new byte[(int) remaining];
        if (file != null) {
            try {
                file.seek(position);
                file.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Reads from wherever the pointer was left, so a call after read(position, remaining)
     * continues right after that block.
     */
    public byte[] read(int byteCount) {
        byte[] bytes = new byte[byteCount];
        if (file != null) {
            try {
                file.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even if close throws, so later calls always see no open file.
                file = null;
            }
        }
    }

}
