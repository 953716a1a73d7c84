/*
 * Tests the engine's input method in two ways: keyboard layouts resolved per language from assets,
 * and keys typed into an XEditText that is added to the launcher scene. Keys enter through the
 * private newInputAndKey by reflection, as the renderer would report them, and a few frames then
 * let the engine apply them. Candidate strings and the chosen candidate pass through ShadowXUI's
 * static fields.
 */
package x.core.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
import x.core.ui.ShadowXUI;
import x.core.ui.XEditText;
import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XMultiLanguageInputMethod.XInputKeyCode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMEManagerTest {

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();
    private XEditText edit;

    /** Runs frames until done (the engine's loader threads run beside them), for at most ~10 s. */
    private void framesUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike the host's framesUntil, this fails the test after 1000 tries (about 10 s with its
        // 10 ms sleeps) and draws no extra frames afterwards.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            host.frames(1);
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        host.start();
        framesUntil(() -> host.runningScene() != null);
        edit = new XEditText("hint");
        // The edit text goes onto the running launcher scene, and five frames let it be created
        // before any keyboard is shown.
        host.runningScene().addActor(edit);
        host.frames(5);
    }

    @After
    public void tearDown() {
        host.stop();
        // The default keyboard is cached in a static field, so it is cleared here to make the next
        // test build it again.
        IMEKeyboard.mDefaultKeyboard = null;
    }

    /** Opens the system keyboard of a language on the edit text. */
    private XMultiLanguageInputMethod showKeyboard(GlobalIME.LANGUAGE language) throws Exception {
        edit.setIMELanguage(language);
        assertTrue(edit.showIMEInternal());
        XMultiLanguageInputMethod ime = edit.getIME();
        // Waits until the keyboard is enabled and its dictionary string is loaded, because keys
        // sent earlier would not be composed.
        framesUntil(() -> ime.isEnabled() && ime.mDictionaryString != null);
        assertSame(edit, ime.getAttachActor());
        return ime;
    }

    /** A key of the keyboard, as the renderer reports it. */
    private void key(XMultiLanguageInputMethod ime, XInputKeyCode type, String input) throws Exception {
        Method newInputAndKey = XMultiLanguageInputMethod.class.getDeclaredMethod("newInputAndKey",
                String.class, String.class, int.class);
        newInputAndKey.setAccessible(true);
        // The arguments are an empty first string, the key's text and the key type's ordinal.
        // Reordering XInputKeyCode changes the number sent.
        newInputAndKey.invoke(ime, "", input, type.ordinal());
        host.frames(3);
    }

    private void type(XMultiLanguageInputMethod ime, String keys) throws Exception {
        // Each character is sent as its own KeyType_Input key, so Korean is typed one jamo at a
        // time.
        for (char c : keys.toCharArray()) {
            key(ime, XInputKeyCode.KeyType_Input, String.valueOf(c));
        }
    }

    @Test
    public void keyboardLayoutsComeFromAssets() {
        IMEManager manager = host.renderer.getIMEManager();
        IMEKeyboard korean = manager.getIMEKeyboardByLanguage("ko");
        // Both asset names carry the language code, here "ko".
        assertEquals("Input_ko.xml", korean.mConfig);
        assertEquals("MLInput_ko.plist", korean.mPlist);
        assertSame(GlobalIME.LANGUAGE.KOREAN, korean.mLanguage);
        assertFalse(korean.isSdcard);
        // A second lookup returns the same instance, so keyboards are cached per language.
        assertSame(korean, manager.getIMEKeyboardByLanguage("ko"));
        // no layout for Thai: the default (English) keyboard
        assertSame(IMEKeyboard.getDefaultKeyboard(), manager.getIMEKeyboardByLanguage(GlobalIME.LANGUAGE.THAI));
    }

    @Test
    public void koreanKeysComposeIntoTheEditTextAndSwitchToEnglish() throws Exception {
        XMultiLanguageInputMethod ime = showKeyboard(GlobalIME.LANGUAGE.KOREAN);
        assertSame(GlobalIME.LANGUAGE.KOREAN, ime.getCurrentLanguage());
        // Six jamo compose into two syllables: ㅎㅏㄴ gives 한 and ㄱㅡㄹ gives 글.
        type(ime, "ㅎㅏㄴㄱㅡㄹ");
        assertEquals("한글", edit.getTextContent());
        // Delete removes only the last jamo, ㄹ, which leaves 그 instead of removing the whole
        // syllable.
        key(ime, XInputKeyCode.KeyType_Delete, null);
        assertEquals("한그", edit.getTextContent());

        // Switching from Korean goes to English and keeps the text already committed.
        key(ime, XInputKeyCode.KeyType_SwitchLanguage, null);
        assertSame(GlobalIME.LANGUAGE.ENGLISH, ime.getCurrentLanguage());
        type(ime, "ok");
        assertEquals("한그ok", edit.getTextContent());
    }

    @Test
    public void pinyinCandidateChosenInTheMiddleBarIsCommitted() throws Exception {
        XMultiLanguageInputMethod ime = showKeyboard(GlobalIME.LANGUAGE.CHINESE_SIMPLE);
        type(ime, "ni");
        // Candidates are keyed by the IME's JNI pointer. After "ni" nothing is committed yet, so
        // the edit text stays empty.
        assertEquals("你尼泥呢你好", ShadowXUI.sIMECandidates.get(ime.getJniPointer()));
        assertEquals("", edit.getTextContent());
        // Index 1 selects the second candidate, 尼, when the middle bar key is pressed.
        ShadowXUI.sIMESelect = 1;
        key(ime, XInputKeyCode.KeyType_MiddleChair, null);
        assertEquals("尼", edit.getTextContent());
    }

    @Test
    public void resourceIdZeroClearsTheEditText() throws Exception {
        XMultiLanguageInputMethod ime = showKeyboard(GlobalIME.LANGUAGE.ENGLISH);
        type(ime, "ok");
        assertEquals("ok", edit.getTextContent());
        // Resource id 0 clears the text instead of looking up a string.
        edit.setTextContent(0);
        host.frames(3);
        assertEquals("", edit.getTextContent());
    }
}
