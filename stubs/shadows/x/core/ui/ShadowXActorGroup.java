package x.core.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XActorGroup: a child
 * it is asked to create gets its own non-zero native pointer (shared counter with ShadowXUI), and
 * the pointers of the children it is asked to remove are kept in removed. Reset after each test.
 */
@Implements(value = XActorGroup.class, isInAndroidSdk = false)
public class ShadowXActorGroup {

    /** Native pointers of the children removed, in order. */
    public static final List<Long> removed = new CopyOnWriteArrayList<>();

    @Implementation
    protected long nativeAddActor(XActor actor) {
        return ShadowXUI.nextPointer();
    }

    @Implementation
    protected void nativeRemoveActor(XActor actor) {
        removed.add(actor.getJniPointer());
    }

    @Resetter
    public static void reset() {
        removed.clear();
    }
}
