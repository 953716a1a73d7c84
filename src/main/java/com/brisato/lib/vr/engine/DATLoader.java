/*
 * Turns a comma-separated string of signed byte values into a byte array. Chunks are parsed on
 * parallel worker threads and written back in their original order. All state is static. start
 * creates the shared OutputBuffer before the dispatch thread, waitFinish collects the buffer into
 * mDAT, and stop closes the buffer's streams. startLoadDAT runs those three in order and returns a
 * copy of the result.
 */
package com.brisato.lib.vr.engine;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DATLoader {

    public static boolean isRun;

    public static OutputBuffer mBuilder;

    public static DispatchThread mThread;

    public static byte[] mDAT;

    /**
     * mBuilder must exist before the DispatchThread is constructed, because that constructor
     * already parses and writes every chunk into it.
     */
    public static void start(String data) {
        mBuilder = new OutputBuffer();
        isRun = true;
        mThread = new DispatchThread(data);
        mThread.start();
    }

    public static void stop() {
        isRun = false;
        if (mThread != null && mThread.isAlive()) {
            mThread.clear();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mThread = null;
            }
        }
        if (mBuilder.writer != null) {
            try {
                mBuilder.writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mBuilder.writer = null;
            }
        }
        if (mBuilder.byteStream != null) {
            try {
                mBuilder.byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mBuilder.byteStream = null;
            }
        }
    }

    public static void waitFinish() {
        if (mThread != null && mThread.isAlive()) {
            mThread.clear();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mThread = null;
        mDAT = mBuilder.toByteArray();
    }

    public static byte[] getDAT() {
        if (mDAT == null) {
            mDAT = mBuilder.toByteArray();
        }
        return mDAT;
    }

    /**
     * Only checks whether a fixed file exists under external storage; the file's content is never
     * read.
     */
    public static boolean checkDebugFile() {
        if (new File(Environment.getExternalStorageDirectory() + "/usr/data/com.brisato/922169d4a8d08ca1b6a7d392bbdd6863").exists()) {
            return true;
        }
        return false;
    }

    /**
     * Parses only when no result is pending; otherwise the existing mDAT is returned. All static
     * state is cleared before the copy is returned, so the next call parses afresh. An empty array
     * means no result was produced.
     */
    public static byte[] startLoadDAT(String data) {
        if (mDAT == null) {
            start(data);
            waitFinish();
            stop();
        }
        if (mDAT == null) {
            return new byte[0];
        } else {
            int len = mDAT.length;
            byte[] dat = new byte[len];
            System.arraycopy(mDAT, 0, dat, 0, dat.length);
            mDAT = null;
            mBuilder = null;
            isRun = false;
            mThread = null;
            return dat;
        }
    }

    /**
     * Parses one chunk, where each text must lie in -128 to 127. The first failure ends the loop
     * and leaves that slot and all later ones at 0, so "5,200,7" gives 5, 0, 0.
     */
    public static final class ParseThread extends Thread {

        public String[] texts;

        public byte[] bytes;

        public ParseThread(String[] input) {
            super("thread-dat-data");
            bytes = new byte[input.length];
            texts = input;
        }

        @Override
        public final void run() {
            try {
                for (int i = 0, size = texts.length; i < size; i++) {
                    bytes[i] = Byte.parseByte(texts[i]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        public final void clear() {
            bytes = null;
            texts = null;
        }
    }

    public static final class DispatchThread extends Thread {
        public List<ParseThread> chunkThreads;

        /**
         * All splitting, parsing and writing happens in this constructor on the caller's thread;
         * run is not overridden, so starting this thread adds no work.
         */
        public DispatchThread(String data) {
            super("thread-dat");
            chunkThreads = new ArrayList<>();
            String[] temps = data.split(",");
            // parse the values in chunks on worker threads, then write them in order
            int const_char = 2000;
            // With 4500 values the chunks are 0 to 2000, 2000 to 4000 and 4000 to 4500; the last
            // chunk is cut at the array's end.
            for (int i = 0, length = temps.length; i < length; i += const_char) {
                int chunkEnd = 0;
                if (i + const_char > temps.length) {
                    chunkEnd = temps.length;
                } else {
                    chunkEnd = i + const_char;
                }
                String[] arrT = Arrays.copyOfRange(temps, i, chunkEnd);
                ParseThread thread = new ParseThread(arrT);
                chunkThreads.add(thread);
                thread.start();
            }
            // Joining in list order keeps the output in input order, whatever order the workers
            // finish in. A chunk is dropped without notice when the writer is null.
            for (int i = 0, size = chunkThreads.size(); i < size; i++) {
                if (chunkThreads.get(i).isAlive()) {
                    try {
                        chunkThreads.get(i).join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                OutputBuffer builder = mBuilder;
                byte[] bytes = chunkThreads.get(i).bytes;
                if (builder.writer != null) {
                    try {
                        builder.writer.write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public final void clear() {
            for (ParseThread chunkThread : chunkThreads) {
                if (chunkThread != null) {
                    chunkThread.clear();
                }
            }
            chunkThreads.clear();
            chunkThreads = null;
        }
    }
}
