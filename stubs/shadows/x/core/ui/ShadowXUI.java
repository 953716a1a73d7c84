package x.core.ui;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import x.core.ui.group.XActorPageView;
import x.core.ui.group.XItem;
import x.core.util.PicturesUtil;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XUI: every actor,
 * child and container it is asked to create gets its own non-zero native pointer, and a texture
 * counts as loaded (SUCCESS) once it was built from a bitmap or read from a file that exists (an
 * image actor's or skybox's image, a plist's texture, a picture file); any other texture does not
 * exist. A model actor reports itself loaded once its model file exists (failed otherwise), and a
 * skybox's texture switch with animation ends at once. A page view keeps its pages in layout
 * slots, moves one page when there is a page that way, and its moves end at once. Reset after each
 * test.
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
        boolean exists = exists(name, source);
        if (exists) {
            sTextures.add(name);
        }
        return exists;
    }

    /** Whether a file the renderer reads exists: app assets for source 0, a file path otherwise. */
    private static boolean exists(String name, int source) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        if (source == 2) {
            return new File(name).isFile();
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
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

    private static final Set<Long> sSkyboxSwitches = ConcurrentHashMap.newKeySet();

    /** A skybox's texture switch with animation ends at once. */
    @Implementation
    protected void updateNativeSkyBoxTextureWithAnim(long ptr, String filepath, int cubeRotateY) {
        sSkyboxSwitches.add(ptr);
    }

    /**
     * Attribute 500, a model actor's load state: 2 loaded once its model file exists, 3 failed.
     * Attribute 560, a skybox's switch animation state: 1 (ended) once a switch with animation was asked.
     */
    @Implementation
    protected int nativeGetActorAttributeInt(long ptr, XActor actor, int attribute) {
        if (attribute == 560) {
            return sSkyboxSwitches.contains(ptr) ? 1 : 0;
        }
        if (attribute != 500 || !(actor instanceof XModelActor)) {
            return 0;
        }
        String file = actor instanceof XStaticModelActor ? ((XStaticModelActor) actor).getFileName()
                : actor instanceof XSkeletonActor ? ((XSkeletonActor) actor).getFileName() : null;
        return exists(file, actor.getLocation() == XUI.Location.ASSETS ? 0 : 2) ? 2 : 3;
    }

    // Page views (XActorPageView): the renderer keeps each view's layout slots, left to right (0
    // for an empty slot), the pages filled or pushed in and not yet placed, the pages that fell
    // out (to recycle) and the moves whose animation has ended.
    static final class PageView {
        long[] slots = new long[0];
        final List<Long> incoming = new ArrayList<>();
        final List<Long> recycle = new ArrayList<>();
        final List<Integer> movesDone = new ArrayList<>();
    }

    private static final Map<Long, PageView> sPageViews = new ConcurrentHashMap<>();

    private static PageView pageView(long ptr) {
        return sPageViews.computeIfAbsent(ptr, p -> new PageView());
    }

    /** A page a page view (grid) is filled with gets its own native node. */
    @Implementation
    protected void nativePageViewFillPages(long ptr, XItem page, int index, boolean isLeft) {
        page.setJniPointer(nextPointer());
        pageView(ptr).incoming.add(page.getJniPointer());
    }

    @Implementation
    protected void nativePageViewPushToShow(long ptr, XItem[] items, boolean isSmart) {
        for (XItem item : items) {
            if (item.getJniPointer() <= 0) {
                item.setJniPointer(nextPointer());
            }
            pageView(ptr).incoming.add(item.getJniPointer());
        }
    }

    /** The placed pages, then the incoming ones, go in order to the slots marked 1; the rest fall out. */
    @Implementation
    protected void nativeDeployPageView(long ptr, int[] traffic, int sum) {
        PageView view = pageView(ptr);
        List<Long> pages = new ArrayList<>();
        for (long page : view.slots) {
            if (page != 0) {
                pages.add(page);
            }
        }
        pages.addAll(view.incoming);
        view.incoming.clear();
        view.slots = new long[sum];
        for (int i = 0; i < sum; i++) {
            if (traffic[i] == 1 && !pages.isEmpty()) {
                view.slots[i] = pages.remove(0);
            }
        }
        view.recycle.addAll(pages);
    }

    @Implementation
    protected void nativeResetXActorPageViewPage(long ptr) {
        sPageViews.remove(ptr);
    }

    @Implementation
    protected long[] nativeGetShowPage(long ptr) {
        return pageView(ptr).slots.clone();
    }

    @Implementation
    protected int getPageViewShowing(long ptr, long[] out) {
        int count = 0;
        for (long page : pageView(ptr).slots) {
            if (page != 0 && count < out.length) {
                out[count++] = page;
            }
        }
        return count;
    }

    @Implementation
    protected long getPageViewCenter(long ptr) {
        long[] slots = pageView(ptr).slots;
        return slots.length > 0 ? slots[slots.length / 2] : 0;
    }

    @Implementation
    protected long[] nativePageViewGetWhichToRecycle(long ptr) {
        PageView view = pageView(ptr);
        long[] out = view.recycle.stream().mapToLong(Long::longValue).toArray();
        view.recycle.clear();
        return out;
    }

    /** A view can move one page that way (isUp: to the left) when the slot next to the centre holds a page. */
    @Implementation
    protected boolean nativeCheckPageViewCanMove(long ptr, boolean isUp, int amount) {
        long[] slots = pageView(ptr).slots;
        int next = slots.length / 2 + (isUp ? -1 : 1);
        return next >= 0 && next < slots.length && slots[next] != 0;
    }

    /** Before a move the view asks for one page beyond its outermost page on that side. */
    @Implementation
    protected void nativePageViewSetNearestAndToShowNumber(XActorPageView view, long ptr, boolean isUp) {
        long[] slots = pageView(ptr).slots;
        long last = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != 0 && (last == 0 || !isUp)) {
                last = slots[i];
            }
        }
        view.setLastPage(last);
        view.setSpaceOffset(1);
    }

    /** The pages shift one slot, an incoming page takes the opened slot, and the move ends at once. */
    @Implementation
    protected void nativePageViewMoveAllPage(long ptr, boolean isUp, int animationId) {
        PageView view = pageView(ptr);
        long[] s = view.slots;
        if (s.length > 0) {
            long in = view.incoming.isEmpty() ? 0 : view.incoming.remove(0);
            long out = isUp ? s[s.length - 1] : s[0];
            System.arraycopy(s, isUp ? 0 : 1, s, isUp ? 1 : 0, s.length - 1);
            s[isUp ? 0 : s.length - 1] = in;
            if (out != 0) {
                view.recycle.add(out);
            }
        }
        view.movesDone.add(animationId);
    }

    /** The moves of a view whose animation ended since last asked (the renderer's getPageViewAnimationTimeStamp2). */
    public static int pageViewMovesDone(long ptr, int[] out) {
        PageView view = pageView(ptr);
        int count = Math.min(view.movesDone.size(), out.length);
        for (int i = 0; i < count; i++) {
            out[i] = view.movesDone.get(i);
        }
        view.movesDone.clear();
        return count;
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

    /** A picture file (or a packed file's slice) becomes the texture of its picture name when the file exists. */
    @Implementation
    protected void buildTextureFromStream(PicturesUtil.PictureInfo file) {
        if (file.pictureName != null && exists(file.path, 2)) {
            sTextures.add(file.pictureName);
        }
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
        sPageViews.clear();
        sSkyboxSwitches.clear();
    }
}
