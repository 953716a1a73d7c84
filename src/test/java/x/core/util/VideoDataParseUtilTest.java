/*
 * Checks that VideoDataParseUtil.updateImageView leaves the framebuffer binding as it found it. It
 * uses a GLES20 shadow that only tracks which framebuffer is bound and always hands out
 * framebuffer name 7. The scene's binding is set to 3 before the call and must be 3 again after
 * it.
 */
package x.core.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import x.core.ui.XBaseScene;
import x.core.ui.XImage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = VideoDataParseUtilTest.ShadowFramebufferGLES20.class)
public class VideoDataParseUtilTest {

    /** Keeps only the framebuffer binding; framebuffer names start at 7. */
    @Implements(GLES20.class)
    public static class ShadowFramebufferGLES20 {
        static int bound;

        @Implementation
        protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
            // Only the first requested name is written, whatever n is.
            framebuffers[offset] = 7;
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            bound = framebuffer;
        }

        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            // Any other query leaves params untouched.
            if (pname == GLES20.GL_FRAMEBUFFER_BINDING) params[offset] = bound;
        }
    }

    @Test
    public void firstUpdateBindsTheSceneFramebufferAgain() {
        // An anonymous scene with empty lifecycle methods is enough for the util's constructor.
        VideoDataParseUtil util = new VideoDataParseUtil(new XBaseScene() {
            public void onCreate() {}
            public void onResume() {}
            public void onPause() {}
            public void onDestroy() {}
        });
        // The engine scene util instance exists only while the XImage is built. It is cleared
        // again before the update runs.
        XEngineSceneUtil.instance = new XEngineSceneUtil(RuntimeEnvironment.getApplication());
        XImage image = new XImage("black.png");
        XEngineSceneUtil.instance = null;
        ShadowFramebufferGLES20.bound = 3;

        util.updateImageView(image);

        assertEquals(3, ShadowFramebufferGLES20.bound);
    }
}
