/*
 * Loads SRT subtitle cues for a scene and shows the cue that matches the playback time on a
 * floating Android-view panel. loadSubtitle builds a SubtitleBean from the style data, reads cues
 * from a URL, a packed file region or a local file, and only when parsing yields at least one cue
 * builds the panel on the render thread. Callers then pass the playback time to
 * refreshSubtitleText; the search runs on a pool thread, and each change of text is posted to the
 * UI thread. All searches share lastSubtitlePos, lastSearchTime and subtitleText, which doSeekTo
 * and each load reset.
 */
package com.brisato.creator.subtitle;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisato.creator.R;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.subtitle.format.SubtitleFormat;
import com.brisato.creator.subtitle.parse.SrtParser;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XBaseScene;
import x.core.ui.XSpaceRect;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.XVec3;

public class SubtitleManager {
    public static final String TAG = "SubtitleManager";
    /**
     * Set from the panel's content-loaded callback on the UI side and read by pool threads in
     * searchSubtitleText; while it is null, a found cue is not shown.
     */
    public volatile TextView subtitle;
    /**
     * Index of the last matched cue; each search starts here, so a forward-moving time never
     * rescans earlier cues.
     */
    public int lastSubtitlePos;
    /**
     * Text currently on screen; a search only posts new text when its result differs from this
     * value.
     */
    public String subtitleText = null;
    public CopyOnWriteArrayList<SubtitleFormat> subtitleListData;
    /**
     * Time of the previous search; a smaller time means playback jumped back, and the scan then
     * restarts from cue 0.
     */
    public long lastSearchTime;
    public XBaseScene scene;
    /**
     * Maps the random key of each built panel to that panel, so the content-loaded callback can
     * find its own view even after mXAndroidUI points to a newer panel.
     */
    public volatile HashMap<String, XAndroidUI> xAndroidViewSubtitleHashMap = new HashMap<>();
    /**
     * Latest panel; its enabled state is what hides or shows the subtitle.
     */
    public XAndroidUI mXAndroidUI;
    /**
     * Runs subtitle searches and path-based loads off the caller's thread.
     */
    public ThreadPoolExecutor myThreadPool;

    public SubtitleManager(XBaseScene scene) {
        subtitleListData = new CopyOnWriteArrayList<>();
        this.scene = scene;
        initThreadPoolExecutor();
    }

    /**
     * Copies the style data into a bean. Font fields are only set when a font is present;
     * otherwise fontSize stays 0 and the colours and flags keep their defaults.
     */
    private SubtitleBean initSubtitleBean(HotPotData.Subtitle subtitle) {
        SubtitleBean bean = new SubtitleBean();
        String path = subtitle.getSubtitlePath();
        if (subtitle.hasFont()) {
            HotPotData.CustomFont textStyle = subtitle.getFont();
            bean.setFamily(textStyle.getFamily());
            int textSize = textStyle.getSize();
            // Font sizes below 12 are raised to 12, so a size of 8 becomes 12.
            if (textSize < 12) {
                textSize = 12;
            }
            bean.setFontSize(textSize);
            HotPotData.Vec4 color = textStyle.getColor();
            // Text colour is always fully opaque; vector components are cut to int, so (255.0,
            // 128.6, 0) gives argb(255, 255, 128, 0).
            int textColor = Color.argb(255, (int) color.getMX(), (int) color.getMY(), (int) color.getMZ());
            bean.setTextColor(textColor);
            bean.setBold(textStyle.getBold());
            bean.setItalic(textStyle.getItalic());
            bean.setUnderline(textStyle.getUnderline());
            bean.setLineSpacing(textStyle.getLineSpacing());
            bean.setLetterSpacing(textStyle.getWorkSpacing());
            bean.setFontAlign(textStyle.getMFontAlignValue());
        }

        HotPotData.Vec4 bgColor = subtitle.getBackgroundColor();
        int red = (int) bgColor.getMX();
        int green = (int) bgColor.getMY();
        int blue = (int) bgColor.getMZ();
        int alpha = (int) bgColor.getMW();
        // Unlike the text colour, the background takes its alpha from the fourth component, e.g.
        // (0, 0, 0, 128) gives a half-transparent black.
        int actorColor = Color.argb(alpha, red, green, blue);
        bean.setPath(path);
        bean.setBgColor(actorColor);
        bean.setAlignment(subtitle.getAlignmentValue());
        bean.setOffset(subtitle.getOffset());

        return bean;
    }

    /**
     * Builds the panel on the render thread and adds it to the scene disabled; it stays hidden
     * until searchSubtitleText finds a cue. The TextView is styled later, when the layout has
     * loaded.
     */
    private void initSubtitlePanel(final SubtitleManager.SubtitleBean subtitleBean) {
        scene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // If the scene stopped before this task ran, no panel is built and subtitle stays
                // unset, so no cue is ever shown.
                if (!scene.isRunning()) {
                    Logger.w(TAG, "init subtitle panel scene status invalid");
                    return;
                }
                // Defaults used when the scene is not a CreatorAllBaseScene: render mode 2 and a
                // depth of -12.5.
                int renderMode = 2;
                float z = -12.5f;
                if (scene instanceof CreatorAllBaseScene) {
                    renderMode = ((CreatorAllBaseScene) scene).getRenderMode();
                    // Only on phones in render mode 0 does the panel follow the scene's centre
                    // depth, placed 0.2 in front of it.
                    if (ProductType.isPhone()) {
                        if (renderMode == 0) {
                            z = ((CreatorAllBaseScene) scene).getCenterZ() + 0.2f;
                        }
                    }
                }

                XVec3 center;
                center = new XVec3(0, 0, z);
                float w = 0;
                float h = 0;
                float textsize = 0;
                XSpaceRect position = new XSpaceRect();
                position.setFront(0, 0, 1);
                position.setUp(0, 1, 0);
                float videoRatio = Constants.VIDEO_WIDTH / Constants.VIDEO_HEIGHT;
                if (ProductType.isPhone()) {
                    textsize = 1f;
                } else {
                    textsize = 1f / 2;
                }
                if (ProductType.isPhone()) {
                    w = Constants.VIDEO_WIDTH;
                    h = Constants.VIDEO_HEIGHT;
                } else {
                    // Off phones the width is scaled down and the height follows the video aspect
                    // ratio.
                    w = Constants.VIDEO_WIDTH * 0.96153843f;
                    h = w / videoRatio;
                }
                final float factor = textsize;
                // Render mode 2 replaces both sizes with 16 by 9; on phones it instead uses the
                // largest height that fits at this depth and the width matching it.
                if (renderMode == 2) {
                    w = 16;
                    h = 9;
                    if (ProductType.isPhone()) {
                        h = Utils.getMaxHeight(center.m_Z);
                        w = Utils.getMaxWidthByHeight(h);
                    }
                }

                final float width = w;
                final int mode = renderMode;
                final float height = h;
                // Random key so the asynchronous content callback below can look up the very panel
                // it belongs to.
                final String key = UUID.randomUUID().toString();
                // The Android view gets 100 pixels per scene unit, so a 16 by 9 panel is backed by
                // a 1600 by 900 view.
                mXAndroidUI = ((XAndroidUI.AndroidUIBuilder) new XAndroidUI.AndroidUIBuilder(scene, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
                        .setCenter(center)
                        .setSizeAdaptive(false)
                        .setWidth(width)
                        .setHeight(height)
                        .setEnableSelection(false)
                        .setPosition(position))
                        .setAndroidViewSize((int) (100 * width), (int) (100 * height))
                        .setContentView(R.layout.layout_subtitle, new XAndroidUI.OnContentViewLoadedListener() {
                            @Override
                            public void OnContentViewLoaded() {
                                // The panel is only put into the map after buildAndroidUI returns,
                                // so this check skips styling if the content loads before that.
                                if (xAndroidViewSubtitleHashMap.get(key) != null && xAndroidViewSubtitleHashMap.get(key).getAndroidView() != null) {
                                    subtitle = (TextView) xAndroidViewSubtitleHashMap.get(key).getAndroidView().findViewById(R.id.subtitle);

                                    GradientDrawable drawable = new GradientDrawable();//创建drawable
                                    drawable.setCornerRadius(4);
                                    drawable.setColor(subtitleBean.getBgColor());
                                    subtitle.setBackground(drawable);
                                    // Final size is the bean size, doubled on phones, times the
                                    // factor (1 on phones, 0.5 elsewhere): size 20 gives 40 on a
                                    // phone and 10 otherwise.
                                    float textSize = subtitleBean.getFontSize();
                                    if (ProductType.isPhone()) {
                                        textSize *= 2;
                                    }
                                    textSize *= factor;
                                    subtitle.setTextSize(textSize);
                                    subtitle.setTextColor(subtitleBean.getTextColor());
                                    // For newer host versions letter spacing is scaled by 15/99
                                    // and divided by the unscaled font size, e.g. spacing 33 with
                                    // size 15 gives 33 / 99 * 15 / 15 = 0.33 em; older versions
                                    // divide by the final text size instead.
                                    if (CreatorHelper.version >= 590) {
                                        subtitle.setLetterSpacing((subtitleBean.letterSpacing / 99 * 15 / subtitleBean.getFontSize()));
                                    } else {
                                        subtitle.setLetterSpacing((subtitleBean.letterSpacing / textSize));
                                    }
                                    subtitle.setLineSpacing(subtitleBean.lineSpacing, 1f);
                                    // Font align 0 aligns text left, 1 right, and any other value
                                    // centres it.
                                    if (subtitleBean.getFontAlign() == 0) {
                                        subtitle.setGravity(Gravity.LEFT);
                                    } else if (subtitleBean.getFontAlign() == 1) {
                                        subtitle.setGravity(Gravity.RIGHT);
                                    } else {
                                        subtitle.setGravity(Gravity.CENTER);
                                    }
                                    // 设置文字属性
                                    TextPaint paint = subtitle.getPaint();
                                    if (subtitleBean.isBold()) {
                                        paint.setFakeBoldText(true);
                                    }
                                    // 下划线
                                    if (subtitleBean.isUnderline()) {
                                        paint.setUnderlineText(true);
                                    }
                                    // 倾斜
                                    if (subtitleBean.italic) {
                                        paint.setTextSkewX(-0.2f);
                                    }

                                    int alignment = subtitleBean.getAlignment();
                                    // 设置对齐
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subtitle.getLayoutParams();
                                    // Alignment indexes a 3 by 3 grid read row by row: 0, 3, 6 are
                                    // the left column from top to bottom, 2, 5, 8 the right
                                    // column, 1 and 7 top and bottom centre, 4 the middle; values
                                    // outside 0 to 8 keep the layout's gravity.
                                    if (alignment == 0 || alignment == 3 || alignment == 6) {
                                        layoutParams.gravity = (alignment == 0) ? Gravity.TOP | Gravity.LEFT
                                                : ((alignment == 3) ? Gravity.CENTER_VERTICAL
                                                | Gravity.LEFT : Gravity.BOTTOM | Gravity.LEFT);
                                    }
                                    if (alignment == 2 || alignment == 5 || alignment == 8) {
                                        layoutParams.gravity = (alignment == 2) ? Gravity.TOP | Gravity.RIGHT
                                                : ((alignment == 5) ? Gravity.CENTER_VERTICAL
                                                | Gravity.RIGHT : Gravity.BOTTOM | Gravity.RIGHT);
                                    }
                                    if (alignment == 1 || alignment == 7) {
                                        layoutParams.gravity = (alignment == 1) ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                                                : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                    }
                                    if (alignment == 4)
                                        layoutParams.gravity = Gravity.CENTER;
                                    // 内边距
                                    if (ProductType.isPhone()) {
                                        // Phones always get 20 dp side and 8 dp top and bottom
                                        // padding; elsewhere only render mode 0 gets smaller
                                        // padding, and other modes keep the layout's own.
                                        int valueHorizontal = Utils.dip2px(scene, 20);
                                        int valueVertical = Utils.dip2px(scene, 8);

                                        subtitle.setPadding(valueHorizontal, valueVertical, valueHorizontal, valueVertical);
                                    } else {
                                        if (mode == 0) {
                                            int valueHorizontal = Utils.dip2px(scene, 5);
                                            int valueVertical = Utils.dip2px(scene, 2);
                                            subtitle.setPadding(valueHorizontal, valueVertical, valueHorizontal, valueVertical);
                                        }
                                    }
                                    // 设置偏移量,只有 left ， right， top， bottom是有效的
                                    HotPotData.Vec2 offset = subtitleBean.getOffset();
                                    // Offsets apply as margins on the anchored edges only; right
                                    // and bottom margins are negated so a positive offset still
                                    // moves right and down.
                                    if (offset != null) {
                                        // The cast applies before the doubling, so an offset of
                                        // 3.7 becomes 3 and then a 6 pixel margin.
                                        int offsetX = (int) offset.getMX() * 2;
                                        int offsetY = (int) offset.getMY() * 2;
                                        // Left and centre columns take the X offset as a left
                                        // margin, e.g. alignment 8 with offset (5, 10) instead
                                        // gives rightMargin -10 and bottomMargin -20.
                                        if (alignment == 0 || alignment == 3 || alignment == 6 || alignment == 1 || alignment == 7 || alignment == 4) {
                                            layoutParams.leftMargin = offsetX;
                                        }
                                        if (alignment == 2 || alignment == 5 || alignment == 8)
                                            layoutParams.rightMargin = -offsetX;
                                        if (alignment == 0 || alignment == 1 || alignment == 2 || alignment == 3 || alignment == 4 || alignment == 5)
                                            layoutParams.topMargin = offsetY;
                                        if (alignment == 6 || alignment == 7 || alignment == 8)
                                            layoutParams.bottomMargin = -offsetY;
                                    }
                                }
                            }
                        })
                        .setCheckSelection(false)
                        .buildAndroidUI();
                xAndroidViewSubtitleHashMap.put(key, mXAndroidUI);
                mXAndroidUI.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor xActor) {

                    }


                    @Override
                    public void onActorShow(XActor xActor) {

                    }

                    @Override
                    public void onActorDismiss(XActor xActor) {

                    }

                    // When the engine reports the panel destroyed, its surface and child views are
                    // released on the UI thread.
                    @Override
                    public void onActorDestroy(final XActor xActor) {
                        LogUtil.d(TAG, "onActorDestroy xActor = " + xActor);
                        if (scene != null) {
                            scene.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (xActor instanceof XAndroidUI) {
                                        XAndroidView androidView = ((XAndroidUI) xActor).getAndroidView();
                                        if (androidView != null) {
                                            androidView.removeSurface();
                                            androidView.removeAllViews();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

                if (ProductType.isPhone()) {
                    mXAndroidUI.setRenderOrder(Constants.RENDER_ORDER_PHONE_SUBTITLE);
                } else {
                    mXAndroidUI.setRenderOrder(700);
                }
                // In render mode 2 the panel and both eye surfaces are locked to the eyes.
                if (mode == 2) {
                    mXAndroidUI.setLockInEye(true);
                    mXAndroidUI.getLeftSurface().setLockInEye(true);
                    mXAndroidUI.getRightSurface().setLockInEye(true);
                }
                scene.addActor(mXAndroidUI);
                // Starts hidden; searchSubtitleText enables it once a cue's text is found.
                mXAndroidUI.setEnabled(false);
            }
        });
    }

    /**
     * Hides the current panel without touching the loaded cues or the search position.
     */
    public void hideSubtitle() {
        if (mXAndroidUI != null) {
            if (mXAndroidUI.isEnabled()) {
                mXAndroidUI.setEnabled(false);
            }
        }
    }

    private void initThreadPoolExecutor() {
        // Up to 12 core and 18 total threads with a 100 task queue; when all are busy and the
        // queue is full, the oldest queued task is dropped for the new one, and idle threads, core
        // ones included, end after 10 seconds.
        myThreadPool = new ThreadPoolExecutor(12, 18, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        myThreadPool.allowCoreThreadTimeOut(true);
    }

    /**
     * Clears any previous cues and search state first, so a null subtitle or an empty path leaves
     * nothing to show.
     */
    public void loadSubtitle(HotPotData.Subtitle subtitle) {
        subtitleText = null;
        lastSubtitlePos = 0;
        subtitleListData.clear();
        if (subtitle == null) {
            return;
        }

        final SubtitleBean subtitleBean = initSubtitleBean(subtitle);
        if (TextUtils.isEmpty(subtitleBean.getPath())) {
            return;
        }
        String path = subtitleBean.getPath();

        // Any path starting with "http", which includes "https", is fetched asynchronously; a
        // failed or empty response leaves the cue list empty and builds no panel.
        if (!TextUtils.isEmpty(path) && (path.startsWith("http") || path.startsWith("https"))) {

            RetrofitHelper.getInstance().getSrtContent(path, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            ArrayList<SubtitleFormat> results = new SrtParser().parse("UTF-8", response.body().bytes());
                            if (results == null || results.size() == 0) {
                                Log.d(TAG, "subtitle empty");
                            } else {
                                subtitleListData.clear();
                                subtitleListData.addAll(results);
                                // For italic styles each non-empty cue body is rewritten through
                                // the subtitle format string, in addition to the skew set on the
                                // panel.
                                if (subtitleBean.isItalic()) {
                                    for (SubtitleFormat format : subtitleListData) {
                                        if (!TextUtils.isEmpty(format.getBody())) {
                                            format.setBody(scene.getString(R.string.subtitle, format.getBody()));
                                        }
                                    }
                                }
                                initSubtitlePanel(subtitleBean);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
            return;
        }
        // Only the file name after the last slash is kept; it is then resolved either as a packed
        // entry or through the scene's image path.
        path = path.substring(path.lastIndexOf("/") + 1);
        FileInputStream inputStream = null;
        try {

            boolean readFileInfo = false;
            HotPotData.FilePosInfo filePosInfo = null;
            // When the packed file index is enabled and has this name, the cues are read as UTF-8
            // from that position and size instead of from a file.
            if (CreatorHelper.isNeedGetFileInfo && scene instanceof CreatorAllBaseScene) {
                filePosInfo = ((CreatorAllBaseScene) scene).getHotPotDataManager().getFilePosInfo(path);
                readFileInfo = filePosInfo != null;
            }

            if (!readFileInfo && scene instanceof CreatorAllBaseScene) {
                path = ((CreatorAllBaseScene) scene).getImagePath(path);
            }

            File file = new File(path);
            // A packed entry is parsed even though no file exists at the path; a plain file has
            // its charset guessed from its first two bytes.
            if (file.exists() || readFileInfo) {
                ArrayList<SubtitleFormat> result;
                if (!readFileInfo) {
                    inputStream = new FileInputStream(file);
                    result = new SrtParser().parse(getCharset(file.getAbsolutePath()), inputStream);
                } else {
                    result = new SrtParser().parse("UTF-8", FileLoader.getInstance().read(filePosInfo.getPosition(), filePosInfo.getSize()));
                }

                if (result == null || result.size() == 0) {
                    Log.d(TAG, "subtitle empty");
                } else {
                    subtitleListData.clear();
                    subtitleListData.addAll(result);
                    if (subtitleBean.isItalic()) {
                        for (SubtitleFormat format : subtitleListData) {
                            if (!TextUtils.isEmpty(format.getBody())) {
                                format.setBody(scene.getString(R.string.subtitle, format.getBody()));
                            }
                        }
                    }
                    initSubtitlePanel(subtitleBean);
                }
            } else {
                Log.d(TAG, "subtitle file not exists!");
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the cues and search state at once, then loads the SRT next to the given media path on
     * the pool; this route builds no panel.
     */
    public void readyToLoadSubtitle(final String path) {
        subtitleText = null;
        lastSubtitlePos = 0;
        subtitleListData.clear();

        myThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    loadSubtitle(path);
                }
            }
        });
    }

    // 加载本地
    private void loadSubtitle(String path) {
        try {
            // Swaps the extension for "srt": "/a/movie.mp4" becomes "/a/movie.srt"; a path without
            // a dot gives substring(0, 0), so the name becomes just "srt".
            File file = new File(path.substring(0, path.lastIndexOf(".") + 1) + "srt");
            if (file.exists()) {
                try {
                    ArrayList<SubtitleFormat> result = new SrtParser().parse(getCharset(file.getAbsolutePath()), new FileInputStream(file));

                    if (result == null || result.size() == 0) {
                        Log.d(TAG, "subtitle empty");
                    } else {
                        subtitleListData.clear();
                        subtitleListData.addAll(result);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "subtitle file not exists!");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据文件头两个字节判断编码：61371 - UTF-8，65279 - UTF-16BE，65534 - Unicode，其它 - GBK
     */
    public String getCharset(String filePath) {
        BufferedInputStream bin = null;
        String code = "UTF-8";
        try {
            bin = new BufferedInputStream(new FileInputStream(filePath));
            // Combines the first two bytes into one value that the switch maps to a charset; at
            // end of stream read returns -1, so an empty file gives (-1 << 8) + (-1) = -257 and
            // falls to GBK.
            int p = (bin.read() << 8) + bin.read();
            switch (p) {
                case 0xefbb:
                    code = "UTF-8";
                    break;
                case 0xfffe:
                    code = "Unicode";
                    break;
                case 0xfeff:
                    code = "UTF-16BE";
                    break;
                default:
                    code = "GBK";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return code;

    }

    /**
     * 重新刷新字幕文本，在线程池中查找
     */
    public void refreshSubtitleText(final int currentTime) {
        // Nothing to search before cues are loaded, so no task is queued.
        if (subtitleListData.size() == 0) return;
        myThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                searchSubtitleText(currentTime);
            }
        });
    }

    /**
     * Finds the cue active at currentTime, then shows, keeps or hides the panel. Example with cues
     * A at 1000 to 3000 and B at 4000 to 6000: at 3500 nothing matches and the panel hides; at
     * 5000 B matches, lastSubtitlePos becomes 1 and B is shown.
     */
    private void searchSubtitleText(int currentTime) {
        // A backward jump resets the position, since the forward scan from lastSubtitlePos could
        // not find earlier cues.
        if (currentTime < lastSearchTime) {
            doSeekTo();
        }
        lastSearchTime = currentTime;
        String subtitleText = null;
        SubtitleFormat item;
        for (int i = lastSubtitlePos; i < subtitleListData.size(); i++) {
            if (i < lastSubtitlePos)
                continue;
            item = subtitleListData.get(i);
            if (item == null)
                continue;
            // Both bounds are exclusive, so at exactly a cue's begin or end time that cue does not
            // match.
            if ((currentTime > item.getBeginTime()) && currentTime < item.getEndTime()) {
                subtitleText = item.getBody();
                if (subtitleText.contains("\n")) {
                }
                lastSubtitlePos = i;
                if (subtitleText.equals(this.subtitleText)) {
                    if ((currentTime - item.getEndTime()) > 1000) {
                        subtitleText = "";
                    }
                }
                break;
            } else {
                // A passed cue that ended over a second ago yields an empty result; a later cue in
                // the scan can still match and replace it.
                if ((currentTime - item.getEndTime()) > 1000) {
                    subtitleText = "";
                }
            }
        }

        // The field is updated before posting, so the UI task shows the newest text even if later
        // searches ran first.
        if (!TextUtils.isEmpty(subtitleText) && !subtitleText.equals(this.subtitleText)) {
            if (subtitle != null) {
                this.subtitleText = subtitleText;
                if (mXAndroidUI != null && !mXAndroidUI.isEnabled()) {
                    mXAndroidUI.setEnabled(true);
                }
                scene.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitle.setText(SubtitleManager.this.subtitleText);
                    }
                });
            }
        } else if (TextUtils.isEmpty(subtitleText)) {
            // Both a null and an empty result hide the panel and clear its text.
            if (mXAndroidUI != null && mXAndroidUI.isEnabled()) {
                mXAndroidUI.setEnabled(false);
            }
            if (subtitle != null) {
                scene.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        subtitle.setText("");
                    }
                });
            }
        }
    }

    /**
     * Resetting the shown text to empty makes the next found cue count as new, so it is posted
     * again even if unchanged.
     */
    public void doSeekTo() { // 重置字幕
        lastSubtitlePos = 0;
        subtitleText = "";
    }

    /**
     * Removes the panel from the scene; cues and search state stay as they are.
     */
    public void removeSubTitle() {
        if (mXAndroidUI != null) {
            if (scene != null) {
                scene.removeActor(mXAndroidUI);
            }
        }
    }

    /**
     * Style and source of one subtitle track, filled by initSubtitleBean and read when the panel
     * is styled.
     */
    public static class SubtitleBean {
        public String path;
        public String family;
        public int fontSize;
        public int textColor;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public float lineSpacing;
        /**
         * Raw spacing values; initSubtitlePanel converts letter spacing to em and passes line
         * spacing as extra pixels with a multiplier of 1.
         */
        public float letterSpacing;
        public int bgColor;
        public int alignment;
        public HotPotData.Vec2 offset;
        public HotPotData.Vec2 borderSize;
        public int fontAlign;//0 - 左对齐，1 - 右对齐

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getFamily() {
            return family;
        }

        public void setFamily(String family) {
            this.family = family;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public boolean isUnderline() {
            return underline;
        }

        public void setUnderline(boolean underline) {
            this.underline = underline;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public float getLetterSpacing() {
            return letterSpacing;
        }

        public void setLetterSpacing(float letterSpacing) {
            this.letterSpacing = letterSpacing;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getAlignment() {
            return alignment;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        public HotPotData.Vec2 getOffset() {
            return offset;
        }

        public void setOffset(HotPotData.Vec2 offset) {
            this.offset = offset;
        }

        public HotPotData.Vec2 getBorderSize() {
            return borderSize;
        }

        public void setBorderSize(HotPotData.Vec2 borderSize) {
            this.borderSize = borderSize;
        }

        public int getFontAlign() {
            return fontAlign;
        }

        public void setFontAlign(int fontAlign) {
            this.fontAlign = fontAlign;
        }


        @Override
        public String toString() {
            return "SubtitleBean{" +
                    "path='" + path + '\'' +
                    ", family='" + family + '\'' +
                    ", fontSize=" + fontSize +
                    ", textColor=" + textColor +
                    ", bold=" + bold +
                    ", italic=" + italic +
                    ", underline=" + underline +
                    ", lineSpacing=" + lineSpacing +
                    ", letterSpacing=" + letterSpacing +
                    ", bgColor=" + bgColor +
                    ", alignment=" + alignment +
                    ", offset=" + offset +
                    '}';
        }
    }
}
