package com.brisato.creator.utils;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /**
     * Loads url as a bitmap with the given options into target.
     */
    public static void load(Activity activity, String url, RequestOptions options, Texture2DTarget target) {
        Glide.with(activity).asBitmap().load(url).apply(options).into(target);
    }
}
