/*
 * Loads fonts and starts the renderer's text service. startLoadFont does its work on a background
 * thread: from native version 223 the renderer sets up its text service with no font list; below
 * that FontUtil builds the list and passes its paths, plus names from version 214, together with
 * the location ordinal. loadFontsAll and both language loadFont overloads return false without
 * loading, and loadFontInfoBatch returns true without using its batch.
 */
package x.core.manager;

import x.core.XBaseStereoRenderer;
import x.core.ime.GlobalIME;
import x.core.ui.XUI;
import x.core.util.FontUtil;
import x.core.util.XLog;

/**
 * @ingroup grp_engine_text
 * @defgroup  grp_font_manager  文字资源管理
 *
 */

public class FontManager {

    public long loadTextServiceTime;
    public Thread mLoadingTextService = null;
    public FontUtil mFontUtil = new FontUtil();

    public boolean loadFontsAll() {
        return false;
    }
    public boolean loadFont(String language) {
        return false;
    }
    public boolean loadFont(GlobalIME.LANGUAGE language) {
        return false;
    }
    /**
     * Loads fonts from the path through FontUtil and returns loadFontInfoBatch's result.
     */
    public boolean loadFont(String path, XUI.Location location) {
        if (null != mFontUtil) {
            FontUtil.FontTypeInfoBatch typeInfoBatch = mFontUtil.loadFont(path, location);
            XLog.logInfo("load all font size : " + typeInfoBatch.getSize());
            return loadFontInfoBatch(typeInfoBatch);
        }
        return false;
    }

    public boolean loadFontInfoBatch(FontUtil.FontTypeInfoBatch typeInfoBatch) {
        return true;
    }

    public void loadSysLanguageFont() {
        if(null != mFontUtil) {
            loadFontInfoBatch(mFontUtil.loadFont(mFontUtil.getLanguageCode()));
        }
    }

    public void destroy(){
        if(null != mFontUtil) {
            mFontUtil.clearFontAll();
        }
    }

    /**
     * 异步加载全部系统中全部的字体
     */
    public boolean startLoadFont(final Runnable runnable) {
        // Only one loader thread runs at a time; while one is alive this returns false and the
        // runnable is not run.
        if(mLoadingTextService == null || !mLoadingTextService.isAlive()) {
            mLoadingTextService = new Thread("load-text-service") {
                @Override
                public void run() {

                    if (XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 223) {
                        if (XUI.getInstance() != null && XUI.getInstance().getInternalRender() != null) {
                            XUI.getInstance().getInternalRender().initTextServiceNew(null, null, 0);
                        }
                    } else {
                        mFontUtil.initFontSheet();
                        FontUtil.FontTypeInfoBatch typeInfoBatch = mFontUtil.getLoadFontList();
                        XLog.logInfo("load font size: " + typeInfoBatch.getSize());
                        if (typeInfoBatch.getSize() == 0) {
                            XLog.logErrorInfo("cannot found font files in OS!");
                        }

                        if (XUI.hasInstance() && XUI.getInstance().getInternalRender() != null &&
                                typeInfoBatch.getSize() > 0) {

                            if (XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 214) {
                                XUI.getInstance().getInternalRender().initTextServiceNew(
                                        typeInfoBatch.getFontPathArray(),
                                        typeInfoBatch.getFontNameArray(),
                                        typeInfoBatch.getFontLocation().ordinal());
                            } else {
                                XUI.getInstance().getInternalRender().initTextService(
                                        typeInfoBatch.getFontPathArray(),
                                        typeInfoBatch.getFontLocation().ordinal());
                            }
                        }
                    }

                    XLog.logInfo("[Performance] Init Text Service: " + (System.currentTimeMillis() - loadTextServiceTime) + " ms");

                    // Cleared before the runnable runs, so the runnable can start a new load.
                    mLoadingTextService = null;

                    // The runnable runs on the loader thread, not on the caller's thread.
                    if(runnable != null)
                        runnable.run();
                }
            };

            // Set before start() so the thread's timing log covers all of its work.
            loadTextServiceTime = System.currentTimeMillis();
            mLoadingTextService.start();

            return true;
        }
        return false;
    }

    public String getCurrentOSLanguage() {
        if (null != mFontUtil)
           return mFontUtil.getLanguageCode();
        return "";
    }
}
