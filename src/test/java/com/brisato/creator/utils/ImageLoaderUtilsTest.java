/*
 * Loads a generated PNG three ways: through ImageLoaderUtils.loadImage, through loadImageDetail
 * with a file path, and through loadImageDetail with a position inside a packed file opened by
 * FileLoader. Each load hands its bitmap to a callback that sets an AtomicReference. await idles
 * the main looper until that reference is set.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.brisato.creator.App;
import com.brisato.creator.data.BaseData;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Images load through UIL (initialised by App) and through Glide, from a file or from a byte
 * range of the packed file.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilsTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so posted
        // callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails when the condition is still false, since null is passed to assertNotNull in that
        // case.
        assertNotNull(done.getAsBoolean() ? "" : null);
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Utils.generateBitmapNoEdge(width, height, 0xFF3D7EFF).compress(Bitmap.CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    @Test
    public void uilAndGlideLoadFilesAndPackedRanges() throws Exception {
        File image = File.createTempFile("thumb", ".png");
        // 8 by 6, so a width of 8 and a height of 6 confirm each loader decoded this file.
        Files.write(image.toPath(), png(8, 6));
        AtomicReference<Bitmap> uil = new AtomicReference<>();
        ImageLoaderUtils.loadImage(false, image.getAbsolutePath(), new ImageLoadingListener() {
            public void onLoadingStarted(String uri, View view) { }
            public void onLoadingFailed(String uri, View view, FailReason reason) { }
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) { uil.set(bitmap); }
            public void onLoadingCancelled(String uri, View view) { }
        });
        await(() -> uil.get() != null);
        assertEquals(8, uil.get().getWidth());

        AtomicReference<Bitmap> glide = new AtomicReference<>();
        ImageLoaderUtils.loadImageDetail(App.getApp(), false, null, image.getAbsolutePath(), glide::set, false);
        await(() -> glide.get() != null);
        assertEquals(6, glide.get().getHeight());

        File packed = File.createTempFile("pack", ".npx");
        byte[] inner = png(4, 2);
        // Ten zero bytes come before the PNG, and FilePositionInfo(10, inner.length) points at the
        // PNG itself; a width of 4 shows that range was decoded rather than the start of the file.
        try (FileOutputStream os = new FileOutputStream(packed)) {
            os.write(new byte[10]);
            os.write(inner);
        }
        FileLoader.getInstance().setFile(packed.getAbsolutePath());
        // Cleared so the await below waits for the packed load, not the earlier one.
        glide.set(null);
        ImageLoaderUtils.loadImageDetail(App.getApp(), true, new BaseData.FilePositionInfo(10, inner.length), null, glide::set, false);
        await(() -> glide.get() != null);
        assertEquals(4, glide.get().getWidth());
        FileLoader.getInstance().close();
    }
}
