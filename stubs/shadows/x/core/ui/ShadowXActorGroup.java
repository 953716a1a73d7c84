package x.core.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native renderer (libXEngine) behind XActorGroup: a child
 * it is asked to create gets its own non-zero native pointer (shared counter with ShadowXUI).
 */
@Implements(value = XActorGroup.class, isInAndroidSdk = false)
public class ShadowXActorGroup {

    @Implementation
    protected long nativeAddActor(XActor actor) {
        return ShadowXUI.nextPointer();
    }
}
