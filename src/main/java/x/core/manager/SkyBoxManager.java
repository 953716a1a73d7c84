/*
 * Keeps track of a 3D renderer's skyboxes. It parses skybox XML configs from assets, a custom
 * directory or a system theme directory into info maps, picks a full default skybox and an
 * optional small placeholder, builds XSkyBox actors from info objects, adds them to XUI and
 * switches which actor is enabled. Callers normally fill the maps with loadSkyBoxsConfig and
 * loadSystemSkyBoxsConfig, choose defaults with configDefaultSkybox, then create actors with
 * initDefaultSmallSkybox or initDefaultSkybox. Resource loader callbacks then swap the placeholder
 * for the full skybox and set isDefaultSkyboxLoaded, which setCurrentSkybox reads. The
 * setCustomSkybox* methods create or update named skyboxes on demand, and clearLoading parks live
 * actors in mCanceledSkybox until a later init with the same name removes them from XUI.
 */
package x.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Xml;

import app.text.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import x.core.XBaseStereoRenderer;
import x.core.bean.SkyBoxCubeInfo;
import x.core.bean.SkyBoxSphere3DInfo;
import x.core.bean.SkyBoxSphereInfo;
import x.core.constant.Constant;
import x.core.listener.IResourceLoadListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XSkyBox;
import x.core.ui.XSkyBox3D;
import x.core.ui.XSkyCubeBox;
import x.core.ui.XUI;
import x.core.util.XLog;

public class SkyBoxManager implements ResourceAsyncLoader.IResourceAsyncListener{

    /**
     * Live actors keyed by actor name, which createSkybox copies from the info name. An actor
     * leaves this map through destroySkybox, removeSmallSkybox or clearLoading, or when its async
     * load fails.
     */
    public ArrayMap<String, XSkyBox> skyBoxs = new ArrayMap<>(3);
    /**
     * Entries parsed from the main skybox.xml, keyed by their name attribute. A small default
     * placeholder is stored under the key "small_skybox".
     */
    public ArrayMap<String, SkyBoxSphereInfo> mConfigSkyboxInfo = new ArrayMap<>(5);
    /**
     * System theme entries keyed by the theme's name attribute, with small variants under that
     * name plus "_small". The info objects themselves are all named "system_theme" or
     * "system_theme_small".
     */
    public ArrayMap<String, SkyBoxSphereInfo> mSystemSkyboxInfo = new ArrayMap<>(10);
    /**
     * Entries registered through the setCustomSkybox* paths; getSkyboxInfoByName looks here before
     * the config map.
     */
    public ArrayMap<String, SkyBoxSphereInfo> mCustomSkyboxInfo = new ArrayMap<>(2);
    /**
     * Name of the skybox treated as current. It becomes null after clearLoading, resetSkyboxName
     * or destroying the current actor, and getCurrentSkybox then returns null.
     */
    public String mCurrentBoxName = "";
    /**
     * Full default chosen from an isDefault config entry, the system theme or a renderer-forced
     * name; initDefaultSkybox builds its actor.
     */
    public SkyBoxSphereInfo mDefaultSkybox;
    /**
     * Optional low-cost placeholder shown while the full default loads; it is set to null only
     * when the main config is parsed again or everything is destroyed.
     */
    public SkyBoxSphereInfo mDefaultSkyboxSmall;
    /**
     * Set once the full default is shown, has failed, or there is no default to wait for. While
     * false, setCurrentSkybox refuses switches away from an enabled current skybox.
     */
    public boolean isDefaultSkyboxLoaded = false;
    /**
     * Theme key used to look up mSystemSkyboxInfo; checkSystemSettings overwrites it and
     * setSystemDefaultSkybox falls back to it being non-null.
     */
    public String mSystemTheme = "sence_light";

    /**
     * Renderer that supplies the resource loader, config paths, theme defaults and feature flags;
     * most methods dereference it without a null check.
     */
    public XBaseStereoRenderer mRender;
    /**
     * Stored by loadSkyBoxsConfig for later use; parsing reads from the stream opened there.
     */
    public AssetManager mAssetsManager = null;
    /**
     * Only stored and returned through its getter and setter in this class.
     */
    public boolean useLowSkyBoxHV = false;
    /**
     * Actors detached by clearLoading that are still in XUI. Each init path removes a parked actor
     * from XUI before creating a new one under the same name, so two actors never share a name in
     * the scene.
     */
    public ArrayMap<String, XSkyBox> mCanceledSkybox = new ArrayMap<>();
    /**
     * Mesh sizes copied into every new custom sphere or 3D info; createSkybox applies them only
     * when both are above zero, so the defaults of 0 leave the factory mesh unchanged.
     */
    public int mCustomMeshHorizon = 0;
    public int mCustomMeshVertical = 0;
    /**
     * Name picked by setGlobalSkyboxName; getGlobalSkybox resolves it against live actors each
     * time.
     */
    public String mGlobalSkyboxName = null;

    /**
     * Channel and performance level from the last loadSkyBoxsConfig call, used for logging and the
     * config file choice.
     */
    public String mChannelCode;
    public int mPerformanceLevel;

    /**
     * Used by checkSystemSettings to open the settings package context.
     */
    public Application mApp;

    /**
     * No loading happens here; configs are read only when the load methods are called.
     */
    public SkyBoxManager(XBaseStereoRenderer render, Application app) {
        this.mApp = app;
        this.mRender = render;
    }

    /**
     * Checks only the custom and config info maps, not live actors and not the system theme map,
     * so "system_theme" returns false unless a custom entry uses that name.
     */
    public boolean isExistSkybox(String name) {
        if (mCustomSkyboxInfo.containsKey(name) || mConfigSkyboxInfo.containsKey(name)) {
            return true;
        }
        return false;
    }

    // 检查系统设置，读取主题
    private void checkSystemSettings() {
        // Resolves mSystemTheme from the VR service parameter "nvr.theme" first, then from the
        // settings package's "Theme" preferences, whose key "Theme_id_new" falls back to the
        // renderer's default theme.
        if (mRender == null) {
            return;
        }
        try {
            // The package context is created before either source is read, so if the settings
            // package is missing, the NameNotFoundException skips both and mSystemTheme keeps its
            // previous value.
            Context context = mApp.createPackageContext(settingPkgName, Context.CONTEXT_IGNORE_SECURITY);
            if (mRender != null && mRender.getBrisatoVRService() != null
                    && mRender.getBrisatoVRService().getBrisatoVRManager() != null) {
                mSystemTheme = mRender.getBrisatoVRService().getBrisatoVRManager().getParameters("nvr.theme");
            }
            else {
                mSystemTheme = null;
            }
            // A null from the service, or a missing service, falls through to the shared
            // preferences lookup.
            if (mSystemTheme == null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("Theme", Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
                mSystemTheme = new String(sharedPreferences.getString("Theme_id_new", mRender.getDefaultSystemTheme()));
                XLog.logInfo("load theme name from preferences: " + mSystemTheme);
            } else {
                XLog.logInfo("load theme name from system service: " + mSystemTheme);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failure is only logged; callers go on with whatever theme was already stored.
            XLog.logErrorInfo("Cannot Load Settings Theme");
        }
    }

    // check skybox has existed, then skip init
    private boolean checkExistSkybox(String skyboxName) {
        // Side effect: a known name is also made current through setCurrentSkybox. The custom
        // setters use the true result to update an existing actor in place rather than create a
        // second one.
        if (isExistSkybox(skyboxName)){
            XLog.logInfo("skyboxName has existed");
            setCurrentSkybox(skyboxName);
            return true;
        }
        return false;
    }

    /**
     * Builds an actor for a bitmap-backed skybox and registers its info and actor under the info
     * name. If the image is already present, the actor is shown and selected at once and the
     * listener gets success synchronously. Otherwise the bitmaps are uploaded: a non-null right
     * bitmap on a 3D actor goes up as a stereo pair, and anything else uploads only the left one.
     */
    private void createLoadSkyboxBitmap(final SkyBoxSphereInfo skyBoxInfo,
                                        Bitmap left, Bitmap right, final IResourceLoadListener listener) {
        final String skyboxName = skyBoxInfo.getName();
        final XSkyBox skyBox = createSkybox(skyBoxInfo);
        if (skyBox.hasImageLoaded()) {
            // Replaces the listener installed by createSkybox so this actor is enabled as soon as
            // XUI creates it.
            skyBox.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorCreate(XActor actor) {
                    actor.setEnabled(true);
                }

                @Override
                public void onActorDestroy(XActor actor) {

                }

                @Override
                public void onActorDismiss(XActor actor) {

                }

                @Override
                public void onActorShow(XActor actor) {

                }
            });
            // Registration happens before addActor so that setCurrentSkybox, called next, finds
            // the name in skyBoxs.
            mCustomSkyboxInfo.put(skyboxName, skyBoxInfo);
            skyBoxs.put(skyboxName, skyBox);
            XUI.getInstance().addActor(skyBox);
            setCurrentSkybox(skyboxName);
            if (listener != null)
                listener.onResourceLoadSuccess(skyBox);
        }
        else {
            // Stays hidden on creation; SkyboxTextureAsyncLoadListener selects it once the upload
            // reports success and drops its map entries on failure.
            skyBox.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorCreate(XActor actor) {
                    actor.setEnabled(false);
                }

                @Override
                public void onActorDestroy(XActor actor) {

                }

                @Override
                public void onActorDismiss(XActor actor) {

                }

                @Override
                public void onActorShow(XActor actor) {

                }
            });
            mCustomSkyboxInfo.put(skyboxName, skyBoxInfo);
            skyBoxs.put(skyboxName, skyBox);
            XUI.getInstance().addActor(skyBox);
            if (right != null && skyBox instanceof  XSkyBox3D) {
                ((XSkyBox3D) skyBox).updateImage3DBitmap(left, right, new SkyboxTextureAsyncLoadListener(skyboxName, listener));
            } else {
                skyBox.updateImageBitmap(left, new SkyboxTextureAsyncLoadListener(skyboxName, listener));
            }
            // Selection is requested right away as well as after upload success, so
            // mCurrentBoxName points at this skybox while the texture is still pending.
            setCurrentSkybox(skyboxName);
        }
    }

    // 创建加载skybox
    private void createLoadSkybox(final SkyBoxSphereInfo skyBoxInfo, final IResourceLoadListener listener) {
        // Same registration flow as createLoadSkyboxBitmap, but an actor without a loaded image
        // loads its own source asynchronously. On success the wrapper and the inner listener both
        // select the skybox before the caller's listener runs. On failure the wrapper removes the
        // name from skyBoxs and mCustomSkyboxInfo before forwarding the failure.
        final String skyboxName = skyBoxInfo.getName();
        final XSkyBox skyBox = createSkybox(skyBoxInfo);
        // Logged on the error channel, although it reports a normal state.
        XLog.logErrorInfo("skybox image loaded result: " + skyBox.hasImageLoaded());
        if (skyBox.hasImageLoaded()) {
            skyBox.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorCreate(XActor actor) {
                    actor.setEnabled(true);
                }

                @Override
                public void onActorDestroy(XActor actor) {

                }

                @Override
                public void onActorDismiss(XActor actor) {

                }

                @Override
                public void onActorShow(XActor actor) {

                }
            });
            mCustomSkyboxInfo.put(skyboxName, skyBoxInfo);
            skyBoxs.put(skyboxName, skyBox);
            XUI.getInstance().addActor(skyBox);
            setCurrentSkybox(skyboxName);
            if (listener != null)
                listener.onResourceLoadSuccess(skyBox);
        }
        else {
            // Hidden on creation until the async load completes.
            skyBox.setStateListener(new IXActorStateListener() {
                @Override
                public void onActorCreate(XActor actor) {
                    actor.setEnabled(false);
                }

                @Override
                public void onActorDestroy(XActor actor) {

                }

                @Override
                public void onActorDismiss(XActor actor) {

                }

                @Override
                public void onActorShow(XActor actor) {

                }
            });
            mCustomSkyboxInfo.put(skyboxName, skyBoxInfo);
            skyBoxs.put(skyboxName, skyBox);
            // The inner success callback reads the name back from this tag rather than from the
            // info.
            skyBox.setTag(skyboxName);
            // The load starts before the actor is added to XUI, so completion can arrive in either
            // order relative to actor creation.
            skyBox.startLoadImageAsync(new SkyboxTextureAsyncLoadListener(skyboxName, new IResourceLoadListener() {
                @Override
                public void onResourceLoadSuccess(XActor actor) {
                    setCurrentSkybox((String) actor.getTag());
                    if (listener != null)
                        listener.onResourceLoadSuccess(actor);
                }

                @Override
                public void onResourceLoadFailed(XActor actor) {
                    if (listener != null)
                        listener.onResourceLoadFailed(actor);
                }
            }));
            XUI.getInstance().addActor(skyBox);
        }
    }

    // 创建原始Sky
    private XSkyBox createSkybox(SkyBoxSphereInfo skyBoxInfo) {
        // Picks a factory by info type and source: 3D info builds a left/right pair from texture
        // ids, sdcard or assets; cube info goes to createSkyboxCube; anything else builds a single
        // sphere the same way. Every factory gets 90.f. A mesh override applies only when both
        // meshH and meshV are positive, so meshH 64 with meshV 0 keeps the factory mesh.
        XSkyBox skyBox;
        // The 3D and cube infos are subclasses of SkyBoxSphereInfo, so they must be tested before
        // falling to the plain sphere branch.
        if (skyBoxInfo instanceof SkyBoxSphere3DInfo) {
            XLog.logInfo("==== prepare skybox 3D info: " + skyBoxInfo);
            if (skyBoxInfo.isTexId) {
                skyBox = XSkyBox3D.createSkyBox3DTex(((SkyBoxSphere3DInfo) skyBoxInfo).getImageTexLeft(), ((SkyBoxSphere3DInfo) skyBoxInfo).getImageTexRight(), 90.f);
            } else {
                if (skyBoxInfo.isFromSdcard())
                    skyBox = XSkyBox3D.createSkyBox3DSdcard(((SkyBoxSphere3DInfo) skyBoxInfo).getImagePathLeft(), ((SkyBoxSphere3DInfo) skyBoxInfo).getImagePathRight(), 90.f);
                else
                    skyBox = XSkyBox3D.createSkyBox3D(((SkyBoxSphere3DInfo) skyBoxInfo).getImagePathLeft(), ((SkyBoxSphere3DInfo) skyBoxInfo).getImagePathRight(), 90.f);
            }
            if (skyBoxInfo.meshH > 0 && skyBoxInfo.meshV > 0) {
                ((XSkyBox3D)skyBox).setMesh(skyBoxInfo.meshH, skyBoxInfo.meshV);
            }
        } else if (skyBoxInfo instanceof SkyBoxCubeInfo){
            XLog.logInfo("==== prepare skybox CUBE info: " + skyBoxInfo);
            // createSkyboxCube installs its own listener, which the one set below then replaces.
            skyBox = createSkyboxCube((SkyBoxCubeInfo)skyBoxInfo);
        } else {
            XLog.logInfo("==== prepare skybox NORMAL info: " + skyBoxInfo);
            if (skyBoxInfo.isTexId) {
                skyBox = XSkyBox.createSkyBoxTex(skyBoxInfo.getImageTexId(), 90.f);
            } else {
                if (skyBoxInfo.isFromSdcard()) {
                    skyBox = XSkyBox.createSkyBoxSdcard(skyBoxInfo.getImagePath(), 90.f);
                } else {
                    skyBox = XSkyBox.createSkyBox(skyBoxInfo.getImagePath(), 90.f);
                }
            }
            if (skyBox != null && skyBoxInfo.meshH > 0 && skyBoxInfo.meshV > 0) {
                skyBox.setMesh(skyBoxInfo.meshH, skyBoxInfo.meshV);
            }
        }
        // Copying the info name makes skyBoxs keys, which callers take from getName, match the
        // info map keys.
        skyBox.setName(skyBoxInfo.getName());
        // Default creation rule: only the "small_skybox" placeholder and cube boxes start enabled
        // and every other actor starts hidden; most callers replace this listener with their own.
        skyBox.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor actor) {
                if (actor != null) {
                    if ("small_skybox".equals(actor.getName()) || actor instanceof XSkyCubeBox) {
                        actor.setEnabled(true);
                    }
                    else {
                        actor.setEnabled(false);
                    }
                }
            }

            @Override
            public void onActorDestroy(XActor actor) {

            }

            @Override
            public void onActorDismiss(XActor actor) {

            }

            @Override
            public void onActorShow(XActor actor) {

            }
        });
        return skyBox;
    }

    /**
     * True only when a default exists, the given info is 3D and the resource loader has both eye
     * images. A null mDefaultSkybox gives false whatever the argument is.
     */
    public boolean isSkyBoxSphere3DLoaded(SkyBoxSphereInfo info) {
        if (mDefaultSkybox == null) {
            return false;
        }
        if (info instanceof SkyBoxSphere3DInfo) {
            if (mRender.getResourceLoader().hasImageLoaded(((SkyBoxSphere3DInfo)info).getImagePathLeft())
                    && mRender.getResourceLoader().hasImageLoaded(((SkyBoxSphere3DInfo)info).getImagePathRight() )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the placeholder actor from XUI, and its name from skyBoxs and from both config maps.
     * It is called once the full default is ready or the small image failed.
     */
    private void removeSmallSkybox() {
        if (mDefaultSkyboxSmall != null) {
            XActor actorSmallBox = skyBoxs.get(mDefaultSkyboxSmall.getName());
            if (actorSmallBox != null) {
                actorSmallBox.setStateListener(null);
                actorSmallBox.setEventListener(null);
                actorSmallBox.clearAction();
                XUI.getInstance().removeActor(actorSmallBox);
            }

            // The map entries go even when no actor was found, so a later configDefaultSkybox
            // cannot select this placeholder again from the config map.
            skyBoxs.remove(mDefaultSkyboxSmall.getName());
            mConfigSkyboxInfo.remove(mDefaultSkyboxSmall.getName());
            mSystemSkyboxInfo.remove(mDefaultSkyboxSmall.getName());
            XLog.logInfo("skybox small has removed");
        }
    }

    /**
     * True when the start scene enters with FADE_IN; every readiness callback below then keeps the
     * skybox disabled instead of enabling it.
     */
    private boolean isStartSceneEffect() {
        if (mRender.getmInternalGlobalApp() != null
                && mRender.getmInternalGlobalApp().getStartSceneEnterEffect() == Constant.Effect.FADE_IN) {
            return true;
        }
        return false;
    }

    // 加载xml 配置到map.
    private Map<String, SkyBoxSphereInfo> parseSkyboxConfig(InputStream inputStream, String configPath, boolean isFromSdcard, boolean isSystemTheme)
            throws XmlPullParserException, IOException {
        // Walks the XML with a pull parser. skybox_sphere, skybox_sphere_3d and skybox_cube each
        // open a new info, face elements add images to the most recently opened cube, and matching
        // end tags store the info in the returned map. Image paths are configPath plus the
        // attribute for sdcard configs, otherwise "skybox/" plus it, so imagepath="sky.jpg" from
        // assets becomes "skybox/sky.jpg". For system themes every entry is named "system_theme"
        // and keyed by its name attribute.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        String name = "";
        SkyBoxSphereInfo skyBoxInfo = null;
        SkyBoxSphereInfo skyBoxInfoSmall = null;
        SkyBoxCubeInfo skyBoxCubeInfo = null;
        // Boxed, but only ever assigned from Boolean.valueOf, which yields true only for "true" in
        // any letter case.
        Boolean isDefault = false;
        ArrayMap<String, SkyBoxSphereInfo> out = new ArrayMap<>();

        // Defaults are cleared only for the main config, so parsing the system theme never wipes
        // defaults chosen earlier.
        if (!isSystemTheme) {
            mDefaultSkybox = null;
            mDefaultSkyboxSmall = null;
        }

        while(eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if ("skybox_sphere".equals(tag)) {
                        String fullImagePath = "";
                        String smallImagePath = null;

                        // Reset for each element so a name or default flag from the previous
                        // element cannot carry over.
                        name = "";
                        isDefault = false;

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("name".equals(attrName)) {
                                name = value;
                            } else if ("imagepath".equals(attrName)) {
                                if (isFromSdcard) {
                                    fullImagePath = StringUtil.joinStrings(configPath, value);
                                } else {
                                    fullImagePath = StringUtil.joinStrings("skybox/", value);
                                }
                            } else if ("isDefault".equals(attrName)) {
                                isDefault = Boolean.valueOf(value);
                            } else if ("small_imagepath".equals(attrName)) {
                                if (isFromSdcard) {
                                    smallImagePath = StringUtil.joinStrings(configPath, value);
                                } else {
                                    smallImagePath = StringUtil.joinStrings("skybox/", value);
                                }
                            }
                        }
                        skyBoxInfo = new SkyBoxSphereInfo();
                        skyBoxInfo.setFromSdcard(isFromSdcard);
                        skyBoxInfo.setImagePath(fullImagePath);
                        skyBoxInfo.setDefault(isDefault);
                        // System entries share one actor name so that only one system skybox is
                        // live at a time; the attribute name moves to mainName and becomes the map
                        // key.
                        if (isSystemTheme) {
                            skyBoxInfo.setName("system_theme");
                            skyBoxInfo.setMainName(name);
                        } else {
                            skyBoxInfo.setName(name);
                            if (isDefault)
                                mDefaultSkybox = skyBoxInfo;
                        }
                        // A small variant exists only when small_imagepath is present; the
                        // variable otherwise keeps the last small info built.
                        if (smallImagePath != null) {
                            skyBoxInfoSmall = new SkyBoxSphereInfo();
                            if (isSystemTheme)
                                skyBoxInfoSmall.setName("system_theme_small");
                            else
                                skyBoxInfoSmall.setName("small_skybox");
                            skyBoxInfoSmall.setFromSdcard(isFromSdcard);
                            skyBoxInfoSmall.setImagePath(smallImagePath);
                            skyBoxInfoSmall.setDefault(isDefault);

                            skyBoxInfoSmall.setMainName(name);
                            // No small default is recorded when the small and full paths are
                            // equal, so the same image is not loaded twice. With several default
                            // elements, the last one wins for both fields.
                            if (isDefault && !TextUtils.equals(skyBoxInfoSmall.getImagePath(), skyBoxInfo.getImagePath()) && !isSystemTheme) {
                                mDefaultSkyboxSmall = skyBoxInfoSmall;
                            }
                        }
                    } else if ("skybox_sphere_3d".equals(tag)) {
                        String leftImagePath ="", rightImagePath = "";
                        String smallImagePath = null;

                        name = "";
                        isDefault = false;

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("name".equals(attrName)) {
                                name = value;
                            } else if ("imagepath_left".equals(attrName)) {
                                if (isFromSdcard) {
                                    leftImagePath = StringUtil.joinStrings(configPath, value);
                                } else {
                                    leftImagePath = StringUtil.joinStrings("skybox/", value);
                                }
                            } else if ("imagepath_right".equals(attrName)) {
                                if (isFromSdcard)
                                    rightImagePath = StringUtil.joinStrings(configPath, value);
                                else
                                    rightImagePath = StringUtil.joinStrings("skybox/", value);
                            } else if ("isDefault".equals(attrName)) {
                                isDefault = Boolean.valueOf(value);
                            } else if ("small_imagepath".equals(attrName)) {
                                if (isFromSdcard)
                                    smallImagePath = StringUtil.joinStrings(configPath, value);
                                else
                                    smallImagePath = StringUtil.joinStrings("skybox/", value);
                            }
                        }
                        // Same attribute handling as the plain sphere, but with separate left and
                        // right eye paths.
                        skyBoxInfo = new SkyBoxSphere3DInfo();
                        skyBoxInfo.setFromSdcard(isFromSdcard);
                        ((SkyBoxSphere3DInfo)skyBoxInfo).setSphere3DImage(leftImagePath, rightImagePath);
                        skyBoxInfo.setDefault(isDefault);
                        if (isSystemTheme) {
                            skyBoxInfo.setName("system_theme");
                            skyBoxInfo.setMainName(name);
                        } else {
                            skyBoxInfo.setName(name);
                            if (isDefault)
                                mDefaultSkybox = skyBoxInfo;
                        }
                        if (smallImagePath != null) {
                            // The placeholder for a 3D skybox is a plain single-image sphere.
                            skyBoxInfoSmall = new SkyBoxSphereInfo();
                            if (isSystemTheme)
                                skyBoxInfoSmall.setName("system_theme_small");
                            else
                                skyBoxInfoSmall.setName("small_skybox");
                            skyBoxInfoSmall.setFromSdcard(isFromSdcard);
                            skyBoxInfoSmall.setImagePath(smallImagePath);
                            skyBoxInfoSmall.setDefault(isDefault);

                            skyBoxInfoSmall.setMainName(name);
                            if (isDefault && !TextUtils.equals(skyBoxInfoSmall.getImagePath(), skyBoxInfo.getImagePath()) && !isSystemTheme) {
                                mDefaultSkyboxSmall = skyBoxInfoSmall;
                            }
                        }
                    } else if ("skybox_cube".equals(tag)) {
                        String smallImagePath = null;
                        name = "";
                        isDefault = false;

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("name".equals(attrName)) {
                                name = value;
                            } else if ("isDefault".equals(attrName)) {
                                isDefault = Boolean.valueOf(value);
                            } else if ("small_imagepath".equals(attrName)) {
                                if (isFromSdcard)
                                    smallImagePath = configPath + value;
                                else
                                    smallImagePath = "skybox/" + value;
                            }
                        }
                        // A cube carries no image path of its own; its images come from the face
                        // elements that follow.
                        skyBoxCubeInfo = new SkyBoxCubeInfo();
                        skyBoxCubeInfo.setFromSdcard(isFromSdcard);
                        skyBoxCubeInfo.setDefault(isDefault);
                        if (isSystemTheme) {
                            skyBoxCubeInfo.setName("system_theme");
                            skyBoxCubeInfo.setMainName(name);
                        } else {
                            skyBoxCubeInfo.setName(name);
                            if (isDefault)
                                mDefaultSkybox = skyBoxCubeInfo;
                        }
                    } else if ("face".equals(tag)) {
                        // Adds one cube face keyed by its pos attribute.
                        String pos = null;
                        String imagePath = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attrName = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("pos".equals(attrName)) {
                                pos = value;
                            }
                            else if ("imagepath".equals(attrName)) {
                                if (isFromSdcard)
                                    imagePath = StringUtil.joinStrings(configPath, value);
                                else
                                    imagePath = StringUtil.joinStrings("skybox/", value);
                            }
                        }
                        // A face missing pos or imagepath is skipped without error.
                        if (pos != null && imagePath != null) {
                            skyBoxCubeInfo.getCube().put(pos, imagePath);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Sphere and 3D entries are stored when their own element closes, after any
                    // attributes and children have been read.
                    if ("skybox_sphere".equals(name) || "skybox_sphere_3d".equals(name)) {
                        if (isSystemTheme)
                            out.put(skyBoxInfo.getMainName(), skyBoxInfo);
                        else
                            out.put(skyBoxInfo.getName(), skyBoxInfo);
                        skyBoxInfo = null;
                    }
                    else if ("skybox_cube".equals(name)) {
                        if (isSystemTheme)
                            out.put(skyBoxCubeInfo.getMainName(), skyBoxCubeInfo);
                        else
                            out.put(skyBoxCubeInfo.getName(), skyBoxCubeInfo);
                        skyBoxCubeInfo = null;
                    }
                    // Checked on every end tag, face ends included. A small info is written when
                    // parsing a system theme or when it belongs to a default, and then it is
                    // cleared. In a main config, non-default small infos are never written, and
                    // every written one shares the key "small_skybox".
                    if (skyBoxInfoSmall != null) {
                        if (isSystemTheme || skyBoxInfoSmall.isDefault()) {
                            if (isSystemTheme) {
                                out.put(skyBoxInfoSmall.getMainName() + "_small", skyBoxInfoSmall);
                            } else {
                                out.put(skyBoxInfoSmall.getName(), skyBoxInfoSmall);
                            }
                            skyBoxInfoSmall = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();

        }
        return out;
    }

    /**
     * Bitmap-backed cubes refer to textures already created under the skybox name and are sized by
     * the stored width and height; other cubes load the face path map from sdcard or assets. The
     * listener enables the actor when XUI creates it.
     */
    private XSkyBox createSkyboxCube(SkyBoxCubeInfo skyBoxCubeInfo) {
        XSkyBox skyBox;
        ArrayMap<String, String> paths = skyBoxCubeInfo.getCube();
        if (skyBoxCubeInfo.getIsFromBitmap()) {
            skyBox = XSkyCubeBox.createSkyCubeBoxBitmapTex(skyBoxCubeInfo.getName(),
                    90.f, skyBoxCubeInfo.getCubeTexWidth(), skyBoxCubeInfo.getCubeTexHeight());
        } else {
            if (skyBoxCubeInfo.isFromSdcard)
                skyBox = XSkyCubeBox.createSkyCubeBoxSdcard(paths, 90.f);
            else
                skyBox = XSkyCubeBox.createSkyCubeBoxAssets(paths, 90.f);
        }
        skyBox.setName(skyBoxCubeInfo.getName());
        skyBox.setStateListener(new IXActorStateListener() {
            @Override
            public void onActorCreate(XActor actor) {
                if (actor != null)
                    actor.setEnabled(true);
            }

            @Override
            public void onActorDestroy(XActor actor) {

            }

            @Override
            public void onActorDismiss(XActor actor) {

            }

            @Override
            public void onActorShow(XActor actor) {

            }
        });
        return skyBox;
    }

    /**
     * Used both as the package opened for theme preferences and as a directory name in
     * getSystemThemePath.
     */
    public String settingPkgName = "com.android.brisato.settings.vr";

    /**
     * Unregisters by the actor's name, detaches listeners and queued actions, then removes the
     * actor from XUI. Info maps and mCurrentBoxName are left alone; the String overload clears the
     * current name.
     */
    public void destroySkybox(XSkyBox skyBox) {
        if (skyBox != null) {
            skyBoxs.remove(skyBox.getName());
            skyBox.setStateListener(null);
            skyBox.setEventListener(null);
            skyBox.clearAction();
            XUI.getInstance().removeActor(skyBox);
            XLog.logInfo("=== destory skybox: " + skyBox.getName());
        }
    }

    /**
     * Builds the full default actor, registers it and makes it current by name. If its image or
     * images are already loaded, the placeholder is removed, visibility follows the fade rule and
     * the default counts as loaded. Otherwise the actor stays hidden, and its creation callback
     * registers this manager with the resource loader so onResourceLoadComplete finishes the swap.
     * Returns true whenever a default exists and false only when there is none.
     */
    public boolean initDefaultSkybox() {
        if (mDefaultSkybox != null) {
            String skyboxName = mDefaultSkybox.getName();
            // Drops a parked actor of the same name from XUI first so the scene never holds two
            // actors with this name.
            if (skyboxName != null && mCanceledSkybox.get(skyboxName) != null) {
                XUI.getInstance().removeActor(mCanceledSkybox.get(skyboxName));
                mCanceledSkybox.remove(skyboxName);
            }
            XSkyBox skyBox;
            // 3D is tested first because it also passes the SkyBoxSphereInfo test below.
            if (mDefaultSkybox instanceof SkyBoxSphere3DInfo) {
                skyBox = createSkybox(mDefaultSkybox);
                skyBoxs.put(skyBox.getName(), skyBox);
                mCurrentBoxName = skyBox.getName();
                // Both eyes must be loaded; the right eye's image name comes from its own child
                // skybox.
                if (mRender.getResourceLoader().hasImageLoaded(((XSkyBox3D) skyBox).getImageName())
                        && mRender.getResourceLoader().hasImageLoaded(((XSkyBox3D) skyBox).getRightSkyBox().getImageName())) {
                    removeSmallSkybox();
                    skyBox.setEnabled(true);
                    // The actor is already enabled above; this creation listener turns it off
                    // again when the fade-in effect is active.
                    skyBox.setStateListener(new IXActorStateListener() {
                        @Override
                        public void onActorCreate(XActor actor) {
                            if (isStartSceneEffect())
                                actor.setEnabled(false);
                            else
                                actor.setEnabled(true);
                        }

                        @Override
                        public void onActorDestroy(XActor actor) {

                        }

                        @Override
                        public void onActorDismiss(XActor actor) {

                        }

                        @Override
                        public void onActorShow(XActor actor) {

                        }
                    });
                    isDefaultSkyboxLoaded = true;
                } else {
                    // Listening is deferred to actor creation, which happens inside XUI after
                    // addActor.
                    skyBox.setStateListener(new IXActorStateListener() {
                        @Override
                        public void onActorCreate(XActor actor) {
                            actor.setEnabled(false);
                            mRender.getResourceLoader().addLoadListener(((XSkyBox3D) actor).getImageName(), SkyBoxManager.this);
                            mRender.getResourceLoader().addLoadListener(((XSkyBox3D) actor).getRightSkyBox().getImageName(), SkyBoxManager.this);
                        }

                        @Override
                        public void onActorDestroy(XActor actor) {

                        }

                        @Override
                        public void onActorDismiss(XActor actor) {

                        }

                        @Override
                        public void onActorShow(XActor actor) {

                        }
                    });
                }

                // Added after the listener is set so the creation callback sees the final
                // listener.
                XUI.getInstance().addActor(skyBox);

                full_startTime = System.nanoTime();
                XLog.logInfo("============= prepare init full skybox3d");
                return true;
            } else if (mDefaultSkybox instanceof SkyBoxSphereInfo || mDefaultSkybox instanceof SkyBoxCubeInfo){
                skyBox = createSkybox(mDefaultSkybox);
                skyBoxs.put(skyBox.getName(), skyBox);
                mCurrentBoxName = skyBox.getName();
                // Example: a default whose image path is already in the resource loader is shown
                // at once (unless fading in) and isDefaultSkyboxLoaded becomes true with no
                // callback needed.
                if (mRender.getResourceLoader().hasImageLoaded(mDefaultSkybox.getImagePath())) {
                    removeSmallSkybox();
                    skyBox.setStateListener(new IXActorStateListener() {
                        @Override
                        public void onActorCreate(XActor actor) {
                            if (isStartSceneEffect())
                                actor.setEnabled(false);
                            else
                                actor.setEnabled(true);
                        }

                        @Override
                        public void onActorDestroy(XActor actor) {

                        }

                        @Override
                        public void onActorDismiss(XActor actor) {

                        }

                        @Override
                        public void onActorShow(XActor actor) {

                        }
                    });
                    if (isStartSceneEffect())
                        skyBox.setEnabled(false);
                    else
                        skyBox.setEnabled(true);

                    isDefaultSkyboxLoaded = true;
                } else {
                    skyBox.setStateListener(new IXActorStateListener() {
                        @Override
                        public void onActorCreate(XActor actor) {
                            actor.setEnabled(false);
                            mRender.getResourceLoader().addLoadListener(mDefaultSkybox.getImagePath(), SkyBoxManager.this);
                        }

                        @Override
                        public void onActorDestroy(XActor actor) {

                        }

                        @Override
                        public void onActorDismiss(XActor actor) {

                        }

                        @Override
                        public void onActorShow(XActor actor) {

                        }
                    });
                }

                XUI.getInstance().addActor(skyBox);

                full_startTime = System.nanoTime();
                XLog.logInfo("============= prepare init full skybox");

                return true;
            }
            else {
                isDefaultSkyboxLoaded = true;
                return true;
            }

        }
        return false;
    }

    public void printDefaultSkybox() {
        XLog.logInfo("Default Skybox Info: "
                +  "Small: " + mDefaultSkyboxSmall
                + " Full: " + mDefaultSkybox);
    }


    /**
     * Creates the placeholder actor. When its image is ready, it is shown unless fading in and the
     * full default starts at once; if the full one is already loaded, the method returns without
     * adding the placeholder to XUI. When the image is not ready, the creation callback shows the
     * placeholder and registers this manager for its image, and onResourceLoadComplete then starts
     * the full default. Returns false only when there is no small default.
     */
    public boolean initDefaultSmallSkybox() {
        if (mDefaultSkyboxSmall != null) {
            String skyboxName = mDefaultSkyboxSmall.getName();
            if (skyboxName != null && mCanceledSkybox.get(skyboxName) != null) {
                XUI.getInstance().removeActor(mCanceledSkybox.get(skyboxName));
                mCanceledSkybox.remove(skyboxName);
            }
            // Registered before the full default is tried, so removeSmallSkybox inside
            // initDefaultSkybox can find and drop it.
            XSkyBox skyBoxSmall = createSkybox(mDefaultSkyboxSmall);
            skyBoxs.put(skyBoxSmall.getName(), skyBoxSmall);
            if (mRender.getResourceLoader().hasImageLoaded(mDefaultSkyboxSmall.getImagePath())) {
                if (isStartSceneEffect())
                    skyBoxSmall.setEnabled(false);
                else
                    skyBoxSmall.setEnabled(true);

                // Trace: with a small image ready and the full default image ready too,
                // initDefaultSkybox sets the loaded flag and this returns true; with the full
                // default image pending, the flag stays false and the placeholder is added below.
                if (!initDefaultSkybox()) {
                    isDefaultSkyboxLoaded = true;
                }

                if (isDefaultSkyboxLoaded) {
                    XLog.logInfo("full skybox has loaded, no need add skybox small");
                    return true;
                } else {
                    XLog.logInfo("full skybox has not loaded yet, add small skybox first");
                }
            }
            else {
                // Visible immediately (unless fading in), even before its image arrives.
                skyBoxSmall.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {
                        if (isStartSceneEffect())
                            actor.setEnabled(false);
                        else
                            actor.setEnabled(true);
                        // listen for the small image to finish loading

                        mRender.getResourceLoader().addLoadListener(mDefaultSkyboxSmall.getImagePath(), SkyBoxManager.this);
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }

                    @Override
                    public void onActorDismiss(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {

                    }
                });
            }

            // Reached in both the pending case and the "full not loaded yet" case.
            XUI.getInstance().addActor(skyBoxSmall);

            small_startTime = System.nanoTime();
            XLog.logInfo("============= prepare init small skybox");
            return true;
        }
        return false;
    }
    // 加载其他skybox
    public synchronized void initOtherSkybox() {
        // Pre-creates hidden actors for every config entry that is not live yet, skipping cubes.
        // This is synchronized on the manager like setCurrentSkybox and initSkyboxByName, so the
        // shared maps are not changed by them mid-loop.
        for (SkyBoxSphereInfo sphereInfo : mConfigSkyboxInfo.values()) {
            String skyboxName = sphereInfo.getName();
            if (skyboxName != null && mCanceledSkybox.get(skyboxName) != null) {
                XUI.getInstance().removeActor(mCanceledSkybox.get(skyboxName));
                mCanceledSkybox.remove(skyboxName);
            }
            // Names already in skyBoxs, such as the default, are not rebuilt.
            if (!skyBoxs.containsKey(sphereInfo.getName()) && !(sphereInfo instanceof SkyBoxCubeInfo)) {
                XSkyBox skyBox = createSkybox(sphereInfo);
                // Hidden both now and on creation; setCurrentSkybox enables one later.
                skyBox.setEnabled(false);
                skyBox.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {
                        actor.setEnabled(false);
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }

                    @Override
                    public void onActorDismiss(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {

                    }
                });
                skyBoxs.put(skyBox.getName(), skyBox);
                XUI.getInstance().addActor(skyBox);
            }
        }
    }

    public boolean isDefaultSkyBoxLoaded() {
        return isDefaultSkyboxLoaded;
    }

    /**
     * Reads the main skybox config and merges it into mConfigSkyboxInfo. A renderer-supplied
     * directory containing skybox.xml overrides the asset file, which the renderer picks from
     * performance level and channel. Example: custom path "cfg" becomes "cfg/", "cfg/skybox.xml"
     * is read, and each image path is prefixed with "cfg/". Returns true on a parsed file and
     * false on a null renderer or manager, or on any exception.
     */
    public boolean loadSkyBoxsConfig(AssetManager manager, String channelCode, int usePerformanceLevel) {
        if (mRender == null || manager == null) {
            return false;
        }

        // Reset so a fresh load waits for its own default to finish.
        isDefaultSkyboxLoaded = false;
        XLog.logInfo("load skybox performance Level: " + usePerformanceLevel);
        this.mPerformanceLevel = usePerformanceLevel;
        this.mChannelCode = channelCode;
        this.mAssetsManager = manager;
        String configPath = mRender.getCustomConfigPath();
        StringUtil.logInfoMessage("prepare to load skybox config file path: ", configPath);
        boolean isFromSdCard = false;

        InputStream ins = null;
        try {
            // A custom directory without skybox.xml is dropped, which sends the load back to
            // assets.
            if (configPath != null) {
                if (!configPath.endsWith("/")) {
                    configPath += "/";
                    XLog.logInfo("adjust skybox config path: " + configPath);
                }
                File file = new File(configPath + "skybox.xml");
                if (!file.exists()) {
                    XLog.logErrorInfo("skybox has setted custom config path: " + configPath + " but dir is not existed");
                    configPath = null;
                }
            }
            // This file name is used only for the asset path; the sdcard branch always reads
            // skybox.xml.
            String configResFile = mRender.getSkyboxConfig(mPerformanceLevel, channelCode);
            XLog.logInfo("skybox prepare load file: " + configResFile);


            if (configPath == null) {
                ins = manager.open("skybox/"  + configResFile);
                isFromSdCard = false;
                XLog.logInfo("skybox open assets file: " + configResFile + " channel code: " + mChannelCode);
            } else {
                ins = new FileInputStream(new File(configPath + "skybox.xml"));
                isFromSdCard = true;
                XLog.logInfo("skybox open sdcard file: " + configResFile + " channel code: " + mChannelCode);
            }
            if (ins == null) {
                throw new IOException("input stream is null");
            } else {
                // if custom config path , then read sdcard
                Map<String, SkyBoxSphereInfo> result = parseSkyboxConfig(ins, configPath, isFromSdCard, false);
                // Merged with putAll, so entries from earlier loads under other names remain.
                if (result != null) {
                    mConfigSkyboxInfo.putAll(result);
                }
                XLog.logInfo("=========== After parse skybox.xml in config size: " + mConfigSkyboxInfo.size() + " =============== ");
                printDefaultSkybox();
                return true;
            }
        } catch (Exception e) {
            // Any parse or IO failure is only logged, and the method falls through to return false
            // after the stream is closed.
            XLog.logErrorInfo("load skybox config file failed: " + e.getMessage());

        }  finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Refreshes the theme, then parses skybox.xml in the system theme directory as an sdcard
     * config with system naming, merging the entries into mSystemSkyboxInfo keyed by theme name.
     * Returns false on any exception.
     */
    public boolean loadSystemSkyBoxsConfig() {
        // 加载配置文件信息
        InputStream systemConfig = null;
        checkSystemSettings();
        try {
            // 加载系统主题配置
            {
                File file = new File(getSystemThemePath() + "skybox.xml");
                systemConfig = new FileInputStream(file);
                XLog.logInfo("skybox open sdcard file in system theme: " + file.getAbsolutePath() + " channel code: " + mChannelCode);
                // The directory path doubles as the image path prefix for every entry.
                Map<String, SkyBoxSphereInfo> result = parseSkyboxConfig(systemConfig, getSystemThemePath(), true, true);
                if (result != null) {
                    mSystemSkyboxInfo.putAll(result);
                }
                XLog.logInfo("=========== After Load System Theme, Size: " + mSystemSkyboxInfo.size());
                return true;
            }
        } catch (Exception e) {
            XLog.logErrorInfo("cannot load skybox config in system theme: " + e.getMessage());
        } finally {
            if (systemConfig != null) {
                try {
                    systemConfig.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return  false;
    }

    /**
     * Set when the small or full default actor is prepared.
     */
    public long small_startTime;
    public long full_startTime;

    /**
     * Resource loader callback for image names this manager registered. A placeholder image shows
     * the placeholder if the full default is still pending, then starts the full default unless
     * the renderer loads both concurrently. A full default image removes the placeholder and shows
     * the full default unless fading in or another skybox became current. A 3D default waits until
     * both eye images report, so the first eye's callback changes nothing.
     */
    @Override
    public void onResourceLoadComplete(String name) {
        // With no default of either kind there is nothing to wait for.
        if (mDefaultSkybox == null && mDefaultSkyboxSmall == null) {
            isDefaultSkyboxLoaded = true;
            return;
        }

        StringUtil.logInfoMessage("on skybox resource load comp: ", name);
        // resource loaded is small skybox
        if (mDefaultSkyboxSmall != null && TextUtils.equals(name, mDefaultSkyboxSmall.getImagePath())) {
            // The small image name matched; placeholder handling.
            XSkyBox skyBoxSmall = skyBoxs.get(mDefaultSkyboxSmall.getName());
            XSkyBox skyBox = null;
            if (mDefaultSkybox != null)
                skyBox = skyBoxs.get(mDefaultSkybox.getName());

            // The placeholder is only shown while a full default actor exists and still lacks its
            // image.
            if (skyBoxSmall != null && skyBox != null && !skyBox.hasImageLoaded() ) {
                if (isStartSceneEffect())
                    skyBoxSmall.setEnabled(false);
                else
                    skyBoxSmall.setEnabled(true);
            }
            // In concurrent mode the full default was started by other code, so starting it here
            // would build a second actor.
            if (!mRender.isConcurrentLoad()) {
                if (!initDefaultSkybox()) {
                    isDefaultSkyboxLoaded = true;
                }
            }
        } else if (mDefaultSkybox != null) {
            // resource loaded is 1 of full skybox
            if (mDefaultSkybox instanceof SkyBoxSphere3DInfo && isSkyBoxSphere3DLoaded(mDefaultSkybox)) {
                // The 3D branch runs only after isSkyBoxSphere3DLoaded confirms both eyes, and is
                // tested before the plain sphere branch because 3D info is a subclass.
                XSkyBox skyBox = skyBoxs.get(mDefaultSkybox.getName());
                if (skyBox != null) {
                    // remove small skybox
                    removeSmallSkybox();
                    // Visibility rule: fade-in keeps it hidden; otherwise it is shown only if it
                    // is still the current name.
                    if (isStartSceneEffect())
                        skyBox.setEnabled(false);
                    else {
                        // 比较当前skybox
                        if (mDefaultSkybox != null && !TextUtils.equals(mDefaultSkybox.getName(), mCurrentBoxName)) {
                            // The user switched skybox while the default was loading, so the
                            // loaded default stays hidden.
                            XLog.logInfo("Default skybox SP3D is changed: " + mDefaultSkybox.getName() + " current: " + mCurrentBoxName);
                            skyBox.setEnabled(false);
                        } else {
                            skyBox.setEnabled(true);
                        }
                    }
                }
                // Marked loaded even when the actor was missing from skyBoxs, which unblocks
                // setCurrentSkybox.
                isDefaultSkyboxLoaded = true;
            } else if (mDefaultSkybox instanceof SkyBoxSphereInfo && TextUtils.equals(name, mDefaultSkybox.getImagePath())) {
                XSkyBox skyBox = skyBoxs.get(mDefaultSkybox.getName());
                if (skyBox != null) {
                    // remove small skybox
                    removeSmallSkybox();
                    if (isStartSceneEffect())
                        skyBox.setEnabled(false);
                    else {
                        if (mDefaultSkybox != null && !TextUtils.equals(mDefaultSkybox.getName(), mCurrentBoxName)) {
                            XLog.logInfo("Default skybox SP is changed: " + mDefaultSkybox.getName() + " current: " + mCurrentBoxName);
                            skyBox.setEnabled(false);
                        } else {
                            skyBox.setEnabled(true);
                        }
                    }
                }
                isDefaultSkyboxLoaded = true;
            }
        }
    }

    /**
     * Failure callback for registered images. A failed placeholder is removed and the full default
     * starts; a failed full default is hidden and marked loaded so switching is not blocked.
     */
    @Override
    public void onResourceLoadFailed(String name) {
        if (mDefaultSkybox == null && mDefaultSkyboxSmall == null) {
            isDefaultSkyboxLoaded = true;
            return;
        }
        StringUtil.logInfoMessage("on skybox resource load failed: ", name);
        // Names matching neither default image are ignored.
        if (mDefaultSkyboxSmall != null && TextUtils.equals(name, mDefaultSkyboxSmall.getImagePath())) {
            removeSmallSkybox();
            if (!initDefaultSkybox())
                isDefaultSkyboxLoaded = true;
        }
        else if (mDefaultSkybox != null && TextUtils.equals(name, mDefaultSkybox.getImagePath())) {
            // The actor stays registered in skyBoxs, only disabled.
            XSkyBox skyBox = skyBoxs.get(mDefaultSkybox.getName());
            if (skyBox != null) {
                skyBox.setEnabled(false);
            }
            isDefaultSkyboxLoaded = true;
        }
    }

    /**
     * Builds the system theme directory as the fixed system skybox path, then settingPkgName, then
     * a slash; loadSystemSkyBoxsConfig appends skybox.xml to it.
     */
    public String getSystemThemePath() {
        return StringUtil.concatThree(
                    StringUtil.newStringBuilder("/system/etc/skybox/"),
                    settingPkgName, "/");
    }

    //设置默认skybox：未配置默认skybox或强制使用系统主题时使用系统主题，再应用自定义默认skybox
    public void configDefaultSkybox() {
        // Refreshes the theme before the system default is chosen from it.
        checkSystemSettings();
        // The config default is kept unless none was parsed or the renderer forces the system
        // theme; then the system theme supplies both full and small defaults.
        if (mDefaultSkybox != null && !mRender.isForceSystemTheme()) {
            // skip
        } else {
            setSystemDefaultSkybox();
            XLog.logInfo("Force use skybox system theme: " + mDefaultSkybox + " Setted System Theme: " + mRender.isForceSystemTheme());
        }

        // 设置强制skybox
        String forceName = mRender.getCustomDefaultSkybox();
        // A renderer-forced name overrides either choice, searched only in the config map.
        // Example: forced "forest" makes the entry named "forest" the full default and a
        // "small_skybox" entry whose main name is "forest" the small default.
        SkyBoxSphereInfo skyBoxInfo;
        if (forceName != null) {
            for (String skyboxName : mConfigSkyboxInfo.keySet()) {
                skyBoxInfo = mConfigSkyboxInfo.get(skyboxName);
                // Small placeholder entries are matched by main name, since their own name is
                // always "small_skybox".
                if (skyBoxInfo != null && TextUtils.equals(skyBoxInfo.getName(), "small_skybox")) {
                    if (TextUtils.equals(skyBoxInfo.getMainName(), forceName)) {
                        XLog.logInfo("has set custom default small skybox: " + skyBoxInfo.getName());
                        mDefaultSkyboxSmall = skyBoxInfo;
                    }
                }else if (skyBoxInfo != null && TextUtils.equals(skyBoxInfo.getName(), forceName)) {
                    mDefaultSkybox = skyBoxInfo;
                    XLog.logInfo("has set custom default skybox: " + skyBoxInfo.getName());
                }
            }
        }
    }

    /**
     * Points the defaults at the entries for mSystemTheme, falling back to the renderer's default
     * theme and then to a fixed theme key when the theme is null. If no entry exists for the key,
     * the defaults are left unchanged.
     */
    private void setSystemDefaultSkybox() {
        if (mSystemTheme == null) {
            XLog.logErrorInfo("system theme is null, set to default");
            mSystemTheme = mRender.getDefaultSystemTheme();
            if (mSystemTheme == null) {
                mSystemTheme = "sence_light";
            }
        }
        SkyBoxSphereInfo skyBoxInfo = mSystemSkyboxInfo.get(mSystemTheme);
        if (skyBoxInfo == null) {
            XLog.logErrorInfo("why system theme skybox is null? size: " + mSystemSkyboxInfo.size() + " theme: " + mSystemTheme);
        } else {
            mDefaultSkybox = skyBoxInfo;
            // Uses the same "_small" key suffix that parseSkyboxConfig writes for system themes;
            // null when the theme has no small image.
            mDefaultSkyboxSmall = mSystemSkyboxInfo.get(mSystemTheme + "_small");
        }
    }

    /*
        非默认skybox，需要加载资源
     */
    private synchronized void initSkyboxByName(String skyboxName) {
        // Builds an actor for a skybox that is not live yet. "system_theme" is rebuilt from the
        // current theme each call, replacing the old system actor once the new image is ready. Any
        // other name is created only if it has info and no live actor, and is shown on creation
        // and re-selected after loading if it is still current.
        if (skyboxName != null && mCanceledSkybox.get(skyboxName) != null) {
            XUI.getInstance().removeActor(mCanceledSkybox.get(skyboxName));
            mCanceledSkybox.remove(skyboxName);
        }
        // System theme branch: the info is looked up by the current theme key, because every
        // system entry shares the actor name.
        if (TextUtils.equals(skyboxName, "system_theme")) {
            SkyBoxSphereInfo skyBoxInfo = mSystemSkyboxInfo.get(mSystemTheme);
            if (skyBoxInfo == null) {
                XLog.logErrorInfo("cannot found system theme when init skybox");
                return;
            }
            final XSkyBox skyBox = createSkybox(skyBoxInfo);
            // The image is ready, so the swap happens now: hide all, drop the old system actor,
            // register the new one.
            if (skyBox.hasImageLoaded()) {
                XLog.logInfo("skybox has loaded image");
                disableSkyBoxAll();
                // The old actor must go before the put, since both use the key "system_theme" and
                // destroying afterwards would remove the new one.
                if (skyBoxs.get("system_theme") != null) {
                    destroySkybox("system_theme");
                }
                // On creation the actor shows itself and takes the current name.
                skyBox.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {
                        actor.setEnabled(true);
                        mCurrentBoxName = actor.getName();
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }

                    @Override
                    public void onActorDismiss(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {

                    }
                });
                // Unlike the pending branch below, registration happens right away.
                skyBoxs.put(skyBox.getName(), skyBox);
                XUI.getInstance().addActor(skyBox);
            } else {
                // Pending image: hidden, and not put into skyBoxs until the load succeeds, so the
                // old system actor stays live meanwhile.
                skyBox.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {
                        actor.setEnabled(false);
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }

                    @Override
                    public void onActorDismiss(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {

                    }
                });
                XLog.logInfo("skybox need load image resource");
                // The runnable runs after XUI adds the actor, so the async load starts only once
                // the actor is in the scene.
                XUI.getInstance().addActor(skyBox, new Runnable() {
                    @Override
                    public void run() {
                        // 延后处理 ResourceLoad.
                        skyBox.startLoadImageAsync(new IResourceLoadListener() {
                            @Override
                            public void onResourceLoadSuccess(XActor actor) {
                                XLog.logInfo("================ actor load success: " + actor.getName());
                                // 成功执行
                                if (actor instanceof  XSkyBox) {
                                    // The same hide-all, destroy-old, register sequence as the
                                    // ready branch, done once the image arrives.
                                    disableSkyBoxAll();
                                    if (skyBoxs.get("system_theme") != null) {
                                        destroySkybox("system_theme");
                                    }
                                    actor.setEnabled(true);
                                    skyBoxs.put(actor.getName(), (XSkyBox) actor);
                                    mCurrentBoxName = actor.getName();
                                }
                            }

                            @Override
                            public void onResourceLoadFailed(XActor actor) {
                                XLog.logInfo("================ actor load failed: " + actor.getName());
                                // Failure is handled by destroying whatever actor is registered
                                // under this name.
                                destroySkybox(actor.getName());
                            }
                        });
                    }
                });
            }
        } else {
            // Custom entries take precedence over config entries with the same name.
            SkyBoxSphereInfo skyBoxInfo = getSkyboxInfoByName(skyboxName);
            // A live actor with this name means nothing is created.
            if (skyBoxInfo != null && !skyBoxs.containsKey(skyboxName)) {
                // when skybox loaded == false need wait resource loaded and delay add
                final XSkyBox skyBox = createSkybox(skyBoxInfo);
                // Shown as soon as it is created, even before its image loads.
                skyBox.setStateListener(new IXActorStateListener() {
                    @Override
                    public void onActorCreate(XActor actor) {
                        actor.setEnabled(true);
                    }

                    @Override
                    public void onActorDestroy(XActor actor) {

                    }

                    @Override
                    public void onActorDismiss(XActor actor) {

                    }

                    @Override
                    public void onActorShow(XActor actor) {

                    }
                });

                // Registered before loading so that setCurrentSkybox and later init calls see the
                // name as live.
                skyBoxs.put(skyBox.getName(), skyBox);
                XUI.getInstance().addActor(skyBox, new Runnable() {
                    @Override
                    public void run() {
                        // 延后处理 ResourceLoad.
                        skyBox.startLoadImageAsync(new IResourceLoadListener() {
                            @Override
                            public void onResourceLoadSuccess(XActor actor) {
                                XLog.logInfo("================ init skybox success: " + actor);
                                // 成功执行
                                if (TextUtils.equals(actor.getName(), mCurrentBoxName)){
                                    disableSkyBoxAll();
                                    setCurrentSkybox(mCurrentBoxName);
                                }
                            }

                            @Override
                            public void onResourceLoadFailed(XActor actor) {
                                XLog.logInfo("================ init skybox failed: " + actor);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Re-applies the system theme after a settings change. It returns true when a system theme
     * actor build was started, and false when the default system theme is still loading or the
     * theme did not change. The runnable runs on both false paths and on the changed-theme path,
     * but not when the system actor is built for the first time.
     */
    public boolean updateSettingsTheme(boolean reload, Runnable runnable) {
        StringUtil.logInfoAppend(new StringBuilder().append("update settings theme: ").append(reload).append(" : "), this.mSystemTheme);

        // While the default is still loading and is itself the system theme, the call waits rather
        // than building a second system actor.
        if (!isDefaultSkyboxLoaded) {
            XLog.logInfo("update setting theme failed due to default skybox has not loaded");
            if (mDefaultSkybox != null && TextUtils.equals(mDefaultSkybox.getName(), "system_theme")) {
                XLog.logInfo("update setting theme failed: same with default skybox, wait loading completed: " + mDefaultSkybox.getName());
                if (runnable != null) {
                    runnable.run();
                }
                return false;
            }
        }
        // The old theme is copied before checkSystemSettings overwrites the field; the comparison
        // below needs it.
        final String oldTheme = new String(this.mSystemTheme);
        checkSystemSettings();

        // A parked system actor is dropped from XUI before a new one is built.
        if (mCanceledSkybox.get("system_theme") != null) {
            XUI.getInstance().removeActor(mCanceledSkybox.get("system_theme"));
            mCanceledSkybox.remove("system_theme");
        }

        // No live system actor yet: build it and make it current by name right away.
        XSkyBox skyBoxSystem = skyBoxs.get("system_theme");
        if (skyBoxSystem == null) {
            XLog.logInfo("system theme skybox has not inited, prepare init it");
            initSkyboxByName("system_theme");
            mCurrentBoxName = "system_theme";
            return true;
        }
        StringUtil.logInfoAppend(StringUtil.buildThree("compare system theme changed: ", oldTheme, " : "), this.mSystemTheme);

        // Same theme: only re-show the existing actor if it was hidden.
        if (TextUtils.equals(oldTheme, this.mSystemTheme)) {
            if (!skyBoxSystem.isEnabled()) {
                XLog.logErrorInfo(StringUtil.newStringBuilder("enabled system theme: ").append(mSystemTheme).toString());
                disableSkyBoxAll();
                skyBoxSystem.setEnabled(true);
                mCurrentBoxName = "system_theme";
            } else {
                XLog.logErrorInfo("system theme is same, abandon");
            }
            if (runnable != null) {
                runnable.run();
            }
            return false;
        } else {
            StringUtil.logInfoAppend(StringUtil.newStringBuilder("update settings theme: "), this.mSystemTheme);
            // The theme changed: rebuild; the old actor is replaced inside initSkyboxByName when
            // the new image is ready.
            initSkyboxByName("system_theme");
            mCurrentBoxName = "system_theme";
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
    }

    /**
     * Hides every live skybox and points the current name at a fixed scene name; getCurrentSkybox
     * then returns the actor registered under that name, or null.
     */
    public void enableCustomSkybox() {
        disableSkyBoxAll();
        mCurrentBoxName = "custom_vrx_0408_scene";
    }

    /**
     * Resolves the current name against live actors, so a name whose actor is still being built
     * returns null.
     */
    public XSkyBox getCurrentSkybox() {
        if (mCurrentBoxName == null) {
            return null;
        }
        return skyBoxs.get(mCurrentBoxName);
    }

    public XSkyBox getLoadedSkybox(String name) {
        return skyBoxs.get(name);
    }

    // 获得加载资源skybox等级
    public String getSkyboxConfig(int level, String channelCode) {
        // Chooses the asset config by performance level: level 0 with an existing
        // "skybox/skybox_low.xml" gives "skybox_low.xml", and every other case gives "skybox.xml".
        // The channel code does not affect the result.
        String fileName;
        if (level == 0 && mRender.getFileUtils().isExistAssetsFile("skybox/skybox_low.xml")) {
            fileName = "skybox_low.xml";
        } else {
            fileName = "skybox.xml";
        }
        return fileName;
    }

    /**
     * Lets outside code mark the default as done or pending, which changes setCurrentSkybox's
     * repeat check.
     */
    public void setDefaultSkyBoxLoaded(boolean loaded) {
        isDefaultSkyboxLoaded = loaded;
    }

    /**
     * Looks up custom entries first, then config entries; system theme entries are not searched,
     * so "system_theme" is handled separately by callers.
     */
    public SkyBoxSphereInfo getSkyboxInfoByName(String name) {
        XLog.logInfo("search skybox in custom");
        SkyBoxSphereInfo info = mCustomSkyboxInfo.get(name);
        if (info == null) {
            XLog.logInfo("search skybox in config");
            info = mConfigSkyboxInfo.get(name);
            if (info == null) {
                XLog.logErrorInfo("search skybox in config failed");
            }
        }

        return info;
    }

    /**
     * Cancels in-flight skybox work without removing actors from XUI: every live actor loses its
     * listeners and actions and is parked in mCanceledSkybox. skyBoxs is then emptied and the
     * loaded flag and current name reset. A later init under the same name removes the parked
     * actor from XUI.
     */
    public void clearLoading() {
        for (XSkyBox skyBox : skyBoxs.values()) {
            if (skyBox != null) {
                skyBox.setStateListener(null);
                skyBox.setEventListener(null);
                skyBox.clearAction();
                // Parked by name, so a second parked actor with the same name replaces the first
                // in this map.
                mCanceledSkybox.put(skyBox.getName(), skyBox);
                XLog.logInfo("Cancel Loading Skybox: " + skyBox.getName());
            }
        }
        skyBoxs.clear();
        isDefaultSkyboxLoaded = false;
        mCurrentBoxName = null;
        XLog.logInfo("has clear skybox loading");
    }

    /**
     * Removes every live and parked actor from XUI and clears all info maps and defaults; the
     * configs must be loaded again before any skybox can be shown.
     */
    public synchronized void detorySkyboxAll() {
        // Iterates over a copy because destroySkybox removes entries from skyBoxs during the loop.
        for (XSkyBox skyBox : new ArrayList<>(skyBoxs.values())) {
            destroySkybox(skyBox);
        }

        XLog.logInfo("Clear canceled skybox: " + mCanceledSkybox.size());
        // Parked actors are not in skyBoxs, so destroySkybox only detaches them and removes them
        // from XUI.
        for (XSkyBox skyBoxCancel : mCanceledSkybox.values()) {
            destroySkybox(skyBoxCancel);
        }

        skyBoxs.clear();
        mConfigSkyboxInfo.clear();
        mSystemSkyboxInfo.clear();
        mCustomSkyboxInfo.clear();

        mDefaultSkybox = null;
        mDefaultSkyboxSmall = null;

        isDefaultSkyboxLoaded = false;
        XLog.logInfo("=== destory skybox at all");
    }

    public boolean isUseLowSkyBoxHV() {
        return useLowSkyBoxHV;
    }

    public void setUseLowSkyBoxHV(boolean useLowSkyBoxHV) {
        this.useLowSkyBoxHV = useLowSkyBoxHV;
    }

    /**
     * Affects only live actors, not parked ones.
     */
    public void disableSkyBoxAll() {
        for (XSkyBox skyBox : skyBoxs.values()) {
            skyBox.setEnabled(false);
        }
    }

    /**
     * Main switch between skyboxes, synchronized on the manager. In order: a disabled renderer
     * ignores it, "system_theme" is delegated to updateSettingsTheme, null is rejected, and repeat
     * requests are dropped. A name with no live actor is built through initSkyboxByName; a live
     * actor without its image starts loading and re-enters on success; otherwise all other actors
     * are hidden and this one is enabled unless paused.
     */
    public synchronized void setCurrentSkybox(String skyBoxName) {
        XLog.logInfo("====set current skybox name: " + skyBoxName);
        // With skyboxes disabled in the renderer, neither the current name nor any actor changes.
        if (mRender.isEnableSkybox() == false) {
            return;
        }

        if (TextUtils.equals(skyBoxName, "system_theme")) {
            updateSettingsTheme(false, null);
            return;
        }
        if (skyBoxName == null) {
            XLog.logErrorInfo("error set current skybox: " + skyBoxName  + ", abandon");
            return;
        }
        // Example: current "a" is enabled and "b" is requested while the default is still loading;
        // the guard fires and "b" is ignored. Once the default is loaded, only a request for the
        // current, already enabled name is dropped.
        if (TextUtils.equals(skyBoxName, mCurrentBoxName) || !isDefaultSkyboxLoaded) {
            XSkyBox currentSkybox = getCurrentSkybox();
            if (currentSkybox != null && TextUtils.equals(currentSkybox.getName(), mCurrentBoxName) && currentSkybox.isEnabled()) {
                XLog.logErrorInfo("repeat set current skybox: " + skyBoxName + ", abandon");
                return;
            }
        }

        // A parked actor of this name is removed from XUI before the live one is looked up or
        // built.
        if (mCanceledSkybox.get(skyBoxName) != null) {
            XUI.getInstance().removeActor(mCanceledSkybox.get(skyBoxName));
            mCanceledSkybox.remove(skyBoxName);
        }
        // No live actor: all are hidden and one is built from info, and the name becomes current
        // at once even though its image may still be loading.
        if (!skyBoxs.containsKey(skyBoxName)) {
            XLog.logInfo("SET CURRENT SKYBOX: cannot find skybox->" + skyBoxName);
            // add skybox before set current skybox
            SkyBoxSphereInfo info = getSkyboxInfoByName(skyBoxName);
            if (info != null) {
                XLog.logInfo("SET CURRENT SKYBOX: prepare add " + skyBoxName + " from others");
                disableSkyBoxAll();
                initSkyboxByName(skyBoxName);
                XLog.logInfo("SET CURRENT SKYBOX: " + skyBoxName);
                mCurrentBoxName = skyBoxName;
            } else {
                XLog.logErrorInfo("SET CURRENT SKYBOX FAILED: NO FOUND NAME-> " + skyBoxName);
            }
            return;
        }
        XSkyBox tempSkyBox = null;
        // Searches by actor name; since keys come from actor names this finds the same actor as
        // skyBoxs.get.
        for (XSkyBox box : skyBoxs.values()) {
            if (box.getName().equals(skyBoxName)) {
                tempSkyBox = box;
                break;
            }
        }
        // Falls back to the default's actor when no actor carries the name.
        if (tempSkyBox == null) {
            tempSkyBox = skyBoxs.get(mDefaultSkybox.getName());
            if (tempSkyBox == null)
                XLog.logErrorInfo("why default box is null??");
        }

        if (tempSkyBox != null) {
            // Not loaded yet: the load starts and the method returns with the current name
            // unchanged; success calls back in with the actor's name.
            if (!tempSkyBox.hasImageLoaded()) {
                tempSkyBox.startLoadImageAsync(new IResourceLoadListener() {
                    @Override
                    public void onResourceLoadSuccess(XActor actor) {
                        setCurrentSkybox(actor.getName());
                    }

                    @Override
                    public void onResourceLoadFailed(XActor actor) {

                    }
                });
                return;
            }
            // All others are hidden first so that at most this one stays enabled.
            for (XSkyBox box : skyBoxs.values()) {
                if (box != tempSkyBox) {
                    box.setEnabled(false);
                }
            }
            // A paused actor stays disabled, but it still becomes current by name.
            if (!tempSkyBox.hasPaused())
                tempSkyBox.setEnabled(true);
            mCurrentBoxName = tempSkyBox.getName();
        } else {
            mCurrentBoxName = skyBoxName;
        }
    }

    /**
     * After this, getCurrentSkybox returns null until something is selected.
     */
    public void resetSkyboxName() {
        mCurrentBoxName = null;
    }

    /**
     * Besides returning the default's name, this also selects the default as the current skybox.
     */
    public String getDefaultSkyboxName() {
        String name = null;
        if (mDefaultSkybox != null) {
            name = mDefaultSkybox.getName();
            setCurrentSkybox(mDefaultSkybox.getName());
        }
        return name;
    }

    // 加载自定义skybox
    public void setCustomSkyboxAssets(final String name, final String path, final IResourceLoadListener listener) {
        // An existing name is selected by checkExistSkybox; its image is swapped only when the
        // path differs, and it is re-shown unless paused. A name known only from config without a
        // live actor gets nothing beyond the selection. A new name becomes a custom sphere info
        // with the current mesh settings and is loaded through createLoadSkybox.
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            // Equal paths skip the update entirely, so the listener is not called in that case.
            if (skyBox != null && !TextUtils.equals(skyBox.getImageName(), path)) {
                XLog.logInfo("update skybox name: " + name + " new assets: " + path);
                skyBox.updateImageAsset(path, listener);
                // Shared rule in every custom setter: re-enable a hidden actor after an update
                // unless it is paused.
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            // Loaded from assets, since the sdcard flag is left unset.
            SkyBoxSphereInfo info = new SkyBoxSphereInfo();
            info.setName(name);
            info.setImagePath(path);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Sdcard variant; unlike the asset setter it reloads even when the path is unchanged.
     */
    public void setCustomSkyboxSdcard(final String name, final String path, final IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null) {
                XLog.logInfo("update skybox sdcard name: " + name + " new path: " + path);
                // The listener is handed to the actor's update, not wrapped.
                skyBox.updateImageSdcard(path, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxSphereInfo info = new SkyBoxSphereInfo();
            info.setName(name);
            info.setImagePath(path);
            info.setFromSdcard(true);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    //动态更新背景图
    public void setCustomSkyboxTex(String name, int texId, IResourceLoadListener listener) {
        // Texture-id variant: an existing skybox gets the new texture id, and a new one is built
        // from the id with no image path.
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null) {
                XLog.logInfo("update skybox tex name: " + name + " texId: " + texId);
                skyBox.updateImageTex(texId, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        }
        else {
            SkyBoxSphereInfo info = new SkyBoxSphereInfo();
            info.setName(name);
            info.setImageTexId(texId);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Bitmap variant. A new skybox gets the image key name plus "_image" (for example "pano" gives
     * "pano_image") and is uploaded through createLoadSkyboxBitmap.
     */
    public void setCustomSkyboxBitmap(final String name, final Bitmap bitmap, IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null) {
                XLog.logInfo("update skybox bitmap name: " + name);
                skyBox.updateImageBitmap(bitmap, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxSphereInfo info = new SkyBoxSphereInfo();
            info.setName(name);
            info.setImagePath(name + "_image");
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            // The info is registered here and again inside createLoadSkyboxBitmap under the same
            // key.
            mCustomSkyboxInfo.put(name, info);
            createLoadSkyboxBitmap(info, bitmap, null, listener);
        }
    }
    /*
        map<face, path/>
     */
    public void setCustomSkyboxCubeAssets(final String name, ArrayMap<String, String> paths, IResourceLoadListener listener) {
        // Cube from asset face paths, given as a map from face to path. An existing name is
        // updated only if its actor is a cube; a live non-cube with the same name is left as is.
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyCubeBox) {
                StringUtil.logInfoMessage("update cubemap skybox name: ", name);
                ((XSkyCubeBox) skyBox).updateTextureASync(paths, XUI.Location.ASSETS, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxCubeInfo info = new SkyBoxCubeInfo();
            info.setCube(paths);
            info.setName(name);
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Sdcard variant of the cube setter, with the same cube-only update rule.
     */
    public void setCustomSkyboxCubeSdcard(final String name, ArrayMap<String, String> paths, IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyCubeBox) {
                StringUtil.logInfoMessage("update cubemap sdcard skybox name: ", name);
                ((XSkyCubeBox) skyBox).updateTextureASync(paths, XUI.Location.SDCARD, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxCubeInfo info = new SkyBoxCubeInfo();
            info.setCube(paths);
            info.setName(name);
            info.setFromSdcard(true);
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Cube from six bitmaps keyed by face. An existing cube gets new textures and the listener
     * gets success synchronously. A new cube first has XUI create the textures under the skybox
     * name, and only the creation callback builds, registers and selects the actor.
     */
    public void setCustomSkyboxCubeBitmap(final String name, final ArrayMap<String, Bitmap> map, final IResourceLoadListener listener) {
        // Any map without exactly six entries returns silently, without calling the listener; five
        // bitmaps, for example, do nothing.
        if (map.size() != 6) {
            return;
        }
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyCubeBox) {
                StringUtil.logInfoMessage("update cubemap bitmap skybox name: ", name);
                ((XSkyCubeBox) skyBox).updateBitmapTex(map);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
                if (listener != null) {
                    listener.onResourceLoadSuccess(skyBox);
                }
            }
        } else {
            // The face textures are sized from the first bitmap of the ordered list, so a null
            // first entry aborts without calling the listener.
            Bitmap[] bitmaps = XSkyCubeBox.getCubeBitmapList(map);
            if (bitmaps[0] == null) {
                XLog.logErrorInfo("cube skybox bitmap map contanis null!!!");
                return;
            }
            final int bpWidth = bitmaps[0].getWidth();
            final int bpHeight = bitmaps[0].getHeight();
            IXBitmapTextureCreateSuccessListener textureCreateSuccessListener = new IXBitmapTextureCreateSuccessListener() {
                @Override
                public void onCreateSuccess(String bitmapType, boolean isSuccess) {
                    // When texture creation reports failure, nothing is registered and the
                    // listener is not called.
                    if (isSuccess) {
                        ArrayMap<String, String> paths = new ArrayMap<>();
                        for (String face : map.keySet()) {
                            // Face paths are texture names: skybox "room" with face "front" gives
                            // "room_front", matching the names under which createCubeTexture was
                            // asked to store them.
                            paths.put(face, name + "_" + face);
                        }
                        SkyBoxCubeInfo info = new SkyBoxCubeInfo();
                        info.setIsFromBitmap(true, bpWidth, bpHeight);
                        info.setCube(paths);
                        info.setName(name);
                        XSkyBox skyBox = createSkyboxCube(info);
                        if (skyBox != null) {
                            mCustomSkyboxInfo.put(name, info);
                            skyBoxs.put(name, skyBox);
                            XUI.getInstance().addActor(skyBox);
                            setCurrentSkybox(name);
                            if (listener != null)
                                listener.onResourceLoadSuccess(skyBox);
                        } else {
                            if (listener != null)
                                listener.onResourceLoadFailed(skyBox);
                        }

                    }
                }
            };
            // The face textures are built from the bitmaps first; the actor is only created in the
            // success callback.
            XUI.getInstance().createCubeTexture(bitmaps, name, textureCreateSuccessListener);
        }
    }

    /**
     * Stereo pair from asset paths. An existing name is updated only if its live actor is 3D; a
     * new one becomes 3D info with the current mesh settings.
     */
    public void setCustomSkybox3DAssets(final String name, final String pathLeft, final String pathRight, final IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyBox3D) {
                StringUtil.logInfoAppend(new StringBuilder().append("update 3d skybox name: ").append(name).append(" left: ").append(pathLeft).append(" right: "), pathRight);
                ((XSkyBox3D) skyBox).updateImage3DAsset(pathLeft, pathRight, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxSphere3DInfo info = new SkyBoxSphere3DInfo();
            info.setName(name);
            info.setSphere3DImage(pathLeft, pathRight);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Sdcard variant of the stereo setter, with the same 3D-only update rule.
     */
    public void setCustomSkybox3DSdcard(final String name, final String pathLeft, final String pathRight, final IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyBox3D) {
                StringUtil.logInfoAppend(new StringBuilder().append("update 3d skybox sdcard name: ").append(name).append(" left: ").append(pathLeft).append(" right: "), pathRight);
                ((XSkyBox3D) skyBox).updateImage3DSdcard(pathLeft, pathRight, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxSphere3DInfo info = new SkyBoxSphere3DInfo();
            info.setName(name);
            info.setSphere3DImage(pathLeft, pathRight);
            info.setFromSdcard(true);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    //动态更新3D背景图
    public void setCustomSkybox3DTex(String name, int left, int right, IResourceLoadListener listener) {
        // Stereo pair from two texture ids; an existing 3D actor gets both ids swapped in.
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyBox3D) {
                XLog.logInfo("update 3d skybox name: " + name + " left: " + left + " right: " + right);
                ((XSkyBox3D) skyBox).updateSkyBoxTextId(left, right, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        }
        else {
            SkyBoxSphere3DInfo info = new SkyBoxSphere3DInfo();
            info.setName(name);
            info.setSphere3DTex(left, right);
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkybox(info, listener);
        }
    }

    /**
     * Stereo pair from bitmaps; a new skybox gets the image keys name plus "_image_left" and
     * "_image_right" and is uploaded as a pair.
     */
    public void setCustomSkybox3DBitmap(String name, Bitmap left, Bitmap right, IResourceLoadListener listener) {
        if (checkExistSkybox(name)) {
            XSkyBox skyBox = getLoadedSkybox(name);
            if (skyBox != null && skyBox instanceof XSkyBox3D) {
                StringUtil.logInfoMessage("update 3d skybox bitmap name: ", name);
                ((XSkyBox3D) skyBox).updateImage3DBitmap(left, right, listener);
                if (!skyBox.isEnabled() && !skyBox.hasPaused()) {
                    skyBox.setEnabled(true);
                }
            }
        } else {
            SkyBoxSphere3DInfo info = new SkyBoxSphere3DInfo();
            info.setName(name);
            info.setSphere3DImage(StringUtil.joinStrings(name, "_image_left"),
                    name + "_image_right");
            info.meshH = mCustomMeshHorizon;
            info.meshV = mCustomMeshVertical;
            createLoadSkyboxBitmap(info, left, right, listener);
        }
    }

    // sphere Mesh
    public void setCustomSkyboxMesh(int horizon, int vertical) {
        // Negative values are ignored and the previous setting is kept; 0 is accepted and leaves
        // new skyboxes on the factory mesh. Existing actors are not changed.
        if (horizon >= 0)
            mCustomMeshHorizon = horizon;
        if (vertical >= 0)
            mCustomMeshVertical = vertical;
    }

    // 按名称删除skybox
    public boolean destroySkybox(String name) {
        // Destroys the live actor by name, and clears the current name if it was current. The info
        // entries stay, so the skybox can be rebuilt later by name. Returns false for null or
        // unknown names.
        if (name == null) {
            return false;
        }
        XSkyBox skyBox = skyBoxs.get(name);
        if (skyBox != null) {
            destroySkybox(skyBox);
            if (TextUtils.equals(name, mCurrentBoxName)) {
                XLog.logInfo("destroy skybox successfully and set current skybox name null");
                mCurrentBoxName = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Refuses to destroy the current theme key or any config entry, and returns false for those;
     * any other name goes to destroySkybox.
     */
    public boolean destroyCustomSkybox(String name) {
        if (TextUtils.equals(name, mSystemTheme) || mConfigSkyboxInfo.containsKey(name)) {
            XLog.logErrorInfo("destroy custom skybox BUT destroy system theme or config skybox!! " + name);
        } else {
            return destroySkybox(name);
        }
        return false;
    }

    // set global skybox
    public void setGlobalSkyboxName(String name) {
        // Only names with a live actor are accepted, and the accepted one is selected at once.
        if (!skyBoxs.containsKey(name)) {
            return;
        }
        this.mGlobalSkyboxName = name;
        if (mGlobalSkyboxName != null) {
            setCurrentSkybox(mGlobalSkyboxName);
        }
    }

    /**
     * Null when no global name is set or its actor is no longer live.
     */
    public XSkyBox getGlobalSkybox() {
        if (mGlobalSkyboxName != null && skyBoxs.containsKey(mGlobalSkyboxName)) {
            return skyBoxs.get(mGlobalSkyboxName);
        }
        return null;
    }

    /**
     * Wraps a caller's listener around an async texture load. Success selects the skybox only if
     * the actor reports its image loaded, and only then forwards. Failure unregisters the name
     * from skyBoxs and the custom info map before forwarding.
     */
    public class SkyboxTextureAsyncLoadListener implements IResourceLoadListener {
        public String mSkyboxName;
        public IResourceLoadListener mListener;
        public SkyboxTextureAsyncLoadListener(String name, IResourceLoadListener listener) {
            mSkyboxName = name;
            mListener = listener;
        }
        @Override
        public void onResourceLoadSuccess(XActor actor) {
            // A success callback for an actor that still lacks its image neither selects it nor
            // notifies the caller.
            if (actor != null && actor.hasImageLoaded()) {
                setCurrentSkybox(mSkyboxName);
                if (mListener != null) {
                    mListener.onResourceLoadSuccess(actor);
                }
            }
        }

        @Override
        public void onResourceLoadFailed(XActor actor) {
            XLog.logErrorInfo("load skybox async texture failed: " + mSkyboxName);
            // Removing the custom info means later isExistSkybox checks treat the name as new, so
            // the next setter call builds it again.
            skyBoxs.remove(mSkyboxName);
            mCustomSkyboxInfo.remove(mSkyboxName);
            if (mListener != null) {
                mListener.onResourceLoadFailed(actor);
            }

        }
    }
}
