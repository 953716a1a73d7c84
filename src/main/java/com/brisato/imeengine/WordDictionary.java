/*
 * Base class for dictionaries loaded on a background thread. The constructor opens the named file
 * under the ime source directory and hands the stream to a DictionaryLoader running on a new
 * thread. dictionary() blocks on a one-count latch until the loader signals completion, then
 * returns the loader's char[][] result. Subclasses build getWords on top of this.
 */
package com.brisato.imeengine;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public abstract class WordDictionary{

    public final String srcPath = "system/etc/ime/";

    // 词库异步加载完毕之后的通知模块
    public final CountDownLatch loading = new CountDownLatch(1);

    // 词库加载器
    public final DictionaryLoader loader;

    public WordDictionary(Context context, String pathname, int capacity) {
        FileInputStream stream = null;
        try {
            // If the file cannot be opened, stream stays null and the loader is still started with
            // it.
            stream = new FileInputStream(getImeSrcPath() + pathname);
        } catch (IOException e){
            e.printStackTrace();
        }

        loader = new DictionaryLoader(stream, capacity, loading);
        Thread thread = new Thread(loader);
        thread.start();
    }

    private String getImeSrcPath() {
        if (BrisatoVR.isOculusEnv()) {
            return Environment.getExternalStorageDirectory().getPath() + "/ime/";
        }
        return "system/etc/ime/";
    }

    public char[][] dictionary() {
        try {
            // An interrupt ends the wait early, and loader.result() is returned anyway, possibly
            // before loading has finished.
            loading.await();
        }
        catch (InterruptedException e) {
            Log.e("WordDictionary", "Loading is interrupted: ", e);
        }
        return loader.result();
    }

    // 获取同音字
    public abstract String getWords(CharSequence chars);

}
