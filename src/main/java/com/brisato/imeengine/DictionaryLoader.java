/*
 * Reads a UTF-8 word list on whatever thread runs it, keeping each non-blank line, trimmed, as a
 * char array. Callers wait on the latch and then call result(); a null stream or a read failure
 * leaves the empty array.
 */
package com.brisato.imeengine;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 在线程中读入词库：每行一条（输入码、空格、同音字），读完后通知latch
 */
public class DictionaryLoader implements Runnable {

    public final InputStream stream;

    public final int capacity;

    public final CountDownLatch latch;

    public char[][] result = new char[0][];

    public DictionaryLoader(InputStream stream, int capacity, CountDownLatch latch) {
        this.stream = stream;
        this.capacity = capacity;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            if (stream != null) {
                // capacity only sizes the list up front; more lines still fit.
                List<char[]> lines = new ArrayList<>(capacity);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        lines.add(line.trim().toCharArray());
                    }
                }
                reader.close();
                // result is replaced only after the whole stream was read, so a failure never
                // leaves a partial list.
                result = lines.toArray(new char[lines.size()][]);
            }
        } catch (IOException e) {
            Log.e("DictionaryLoader", "read dictionary failed", e);
        } finally {
            // Counting down in finally releases waiters on failure too, and countDown
            // happens-before a waiting thread returns from await, so it sees result.
            latch.countDown();
        }
    }

    public char[][] result() {
        return result;
    }
}
