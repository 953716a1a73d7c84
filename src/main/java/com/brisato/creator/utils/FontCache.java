/*
 * Maps font names to asset files under "fonts/". One static map caches loaded Typefaces and the
 * other caches just the asset paths. Any name not listed falls back to simsun.ttc. One listed name
 * has no file and maps to null. Because a null lookup counts as a miss, that name is worked out
 * again on every call. The maps are plain static SimpleArrayMaps with no locking.
 */
package com.brisato.creator.utils;

import android.support.v4.util.SimpleArrayMap;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    public static SimpleArrayMap<String, Typeface> fontCache = new SimpleArrayMap<String, Typeface>();

    // 据字体的名字获取Assets下这个字体的路径。
    public static SimpleArrayMap<String, String> fontPathCache = new SimpleArrayMap<String, String>();
    /**
     * Checks the cache first; a miss loads the asset and stores it. If createFromAsset throws, the
     * method returns null without caching, so the next call retries the load.
     */
    public static Typeface get(Context context, String fontName) {

        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try {
                // Two different names load simsun.ttc here, each getting its own cache entry and
                // therefore its own Typeface instance.
                if ("宋体".equals(fontName)) {
                    typeface = Typeface
                            .createFromAsset(context.getAssets(), "fonts/simsun.ttc");
                }else if("微软雅黑".equals(fontName)){
                    // 没有对应的字体文件
                    typeface = null;
                }else if ("幼圆".equals(fontName)) {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/simyou.ttf");
                }else if("新宋体".equals(fontName)){
                    typeface = Typeface
                            .createFromAsset(context.getAssets(), "fonts/simsun.ttc");
                }else if ("楷体".equals(fontName)) {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/simkai.ttf");
                } else if ("黑体".equals(fontName)) {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                    		"fonts/simhei.ttf");
                } else if ("隶书".equals(fontName)) {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/simli.ttf");
                } else {
                    typeface = Typeface
                    .createFromAsset(context.getAssets(), "fonts/simsun.ttc");
                }

            } catch (Exception e) {
                return null;
            }
              // A null Typeface is stored too, but it reads back as a miss, so it is never served
              // from the cache.
              fontCache.put(fontName, typeface);
        }

        return typeface;
    }

    // 据字体的名字获取Assets下这个字体的路径。
    public static String get(String fontName) {

        // Uses the same name-to-file table as the Typeface overload but returns only the asset
        // path, cached in fontPathCache, without loading anything.
        String fontPath = fontPathCache.get(fontName);
        if (fontPath == null) {
            try {
                if ("宋体".equals(fontName)) {
                    fontPath = "fonts/simsun.ttc";
                }else if("微软雅黑".equals(fontName)){
                    // 没有对应的字体文件
                    fontPath = null;
                }else if ("幼圆".equals(fontName)) {
                	fontPath = "fonts/simyou.ttf";
                }else if("新宋体".equals(fontName)){
                	fontPath = "fonts/simsun.ttc";
                }else if ("楷体".equals(fontName)) {
                    fontPath = "fonts/simkai.ttf";
                } else if ("黑体".equals(fontName)) {
                    fontPath = "fonts/simhei.ttf";
                } else if ("隶书".equals(fontName)) {
                    fontPath = "fonts/simli.ttf";
                } else {
                	fontPath = "fonts/simsun.ttc";
                }

            } catch (Exception e) {
                return null;
            }
            fontPathCache.put(fontName, fontPath);
        }

        return fontPath;
    }
}
