package x.core.ui;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import x.core.ui.group.XItem;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XUI: every actor,
 * child and container it is asked to create gets its own non-zero native pointer, and a texture
 * counts as loaded (SUCCESS) once it was built from a bitmap or read from a file that exists (an
 * image actor's or skybox's image, a plist's texture); any other texture does not exist. Reset
 * after each test.
 */
@Implements(value = XUI.class, isInAndroidSdk = false)
public class ShadowXUI {
    private static final AtomicLong sNextPointer = new AtomicLong(0x1000);
    private static final Set<String> sTextures = ConcurrentHashMap.newKeySet();

    static long nextPointer() {
        return sNextPointer.incrementAndGet();
    }

    /**
     * Loads a texture as the renderer would: it counts as loaded when its file exists (app assets
     * for source 0, a file path for source 2).
     */
    public static boolean loadTexture(String name, int source) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        boolean exists;
        if (source == 2) {
            exists = new File(name).isFile();
        } else {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
                exists = true;
            } catch (IOException e) {
                exists = false;
            }
        }
        if (exists) {
            sTextures.add(name);
        }
        return exists;
    }

    public static boolean hasTextureLoaded(String name) {
        return sTextures.contains(name);
    }

    /** An image actor's texture is loaded along with it. */
    @Implementation
    protected long nativeAddActor(XActor actor) {
        if (actor instanceof XImage) {
            loadTexture(((XImage) actor).getImageName(), 0);
        }
        return nextPointer();
    }

    /** 2: loaded now, -1: no such image (as XSkyBox reads the result). */
    @Implementation
    protected int updateNativeSkyBoxTextureAsync(long ptr, String texName, int source) {
        return loadTexture(texName, source) ? 2 : -1;
    }

    @Implementation
    protected long nativeAddSkeletonActor(XActor actor) {
        return nextPointer();
    }

    @Implementation
    protected long nativeAddStaticModelActor(XActor actor) {
        return nextPointer();
    }

    @Implementation
    protected long nativeDialogContainerCreate(XOldDialog dialog) {
        return nextPointer();
    }

    @Implementation
    protected long nativeDialogItemContainerCreate(XAreaOldImageText item) {
        return nextPointer();
    }

    @Implementation
    protected long addNativeListView(XListView item) {
        return nextPointer();
    }

    /** A page a page view (grid) is filled with gets its own native node. */
    @Implementation
    protected void nativePageViewFillPages(long ptr, XItem page, int index, boolean isLeft) {
        page.setJniPointer(nextPointer());
    }

    @Implementation
    protected long nativeXActorAddChild(XActor parent, long parentPtr, XActor child, int index) {
        return nextPointer();
    }

    /** 0 NO_EXIST, 2 SUCCESS (XUI.TEXTURE_LOAD_STATE ordinals); no name, no texture. */
    @Implementation
    protected int CheckTextureState(String imagename) {
        return imagename != null && sTextures.contains(imagename) ? 2 : 0;
    }

    @Implementation
    protected int hasTexture(String imagename) {
        return imagename != null && sTextures.contains(imagename) ? 1 : 0;
    }

    @Implementation
    protected int buildTexture(Bitmap bitmap, String imagename) {
        sTextures.add(imagename);
        return (int) nextPointer();
    }

    @Implementation
    protected int buildTextureShare(Bitmap bitmap, String imagename, boolean isShare) {
        return buildTexture(bitmap, imagename);
    }

    @Implementation
    protected int UpdateTexture(Bitmap bitmap, String imagename) {
        return buildTexture(bitmap, imagename);
    }

    @Implementation
    protected int deleteBitmpaTexture(String imagename) {
        sTextures.remove(imagename);
        return 1;
    }

    @Implementation
    protected int releaseBitmpaTexture(String imagename) {
        return deleteBitmpaTexture(imagename);
    }

    // The VR keyboard (XMultiLanguageInputMethod): the renderer keeps the page each keyboard
    // shows and the candidates of its middle bar.

    /** Page the keyboards show (XInputPageType ordinal); they open on the lower-case page. */
    public static int sIMEPage = 2;
    /** Index of the middle-bar candidate the gaze picks. */
    public static int sIMESelect = 0;
    /** Candidates shown in each keyboard's middle bar, by native pointer. */
    public static final Map<Long, String> sIMECandidates = new ConcurrentHashMap<>();

    @Implementation
    protected int nativeGetCurrentPageType(XMultiLanguageInputMethod input, long ptr) {
        return sIMEPage;
    }

    @Implementation
    protected int nativeGetNextShowPageType(XMultiLanguageInputMethod input, long ptr) {
        return sIMEPage;
    }

    /** The keyboard layout (Input*.xml in assets) says whether it has a middle bar. */
    @Implementation
    protected boolean nativeGetHasMiddle(XMultiLanguageInputMethod input, long ptr) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(input.getConfigFile())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("middlePanel=\"true\"");
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void nativeSetMiddleChinese(XMultiLanguageInputMethod input, long ptr, String candidates) {
        sIMECandidates.put(ptr, candidates);
    }

    @Implementation
    protected String nativeGetMiddleSelect(XMultiLanguageInputMethod input, long ptr) {
        String candidates = sIMECandidates.getOrDefault(ptr, "");
        return sIMESelect < candidates.length() ? candidates.substring(sIMESelect, sIMESelect + 1) : "";
    }

    @Resetter
    public static void reset() {
        sNextPointer.set(0x1000);
        sTextures.clear();
        sIMEPage = 2;
        sIMESelect = 0;
        sIMECandidates.clear();
    }
}
