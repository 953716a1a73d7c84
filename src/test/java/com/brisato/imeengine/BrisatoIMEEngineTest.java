/*
 * Checks the input engine's candidate lookup for Simplified and Traditional Chinese and for
 * Japanese, and its building of Korean and Arabic text from single keystrokes. The candidate tests
 * call getCandidateList directly with a code string, sometimes with a boolean flag. The composing
 * tests feed characters one at a time through handleAddChar, then read getOutput after delete and
 * clear. The Traditional test sets a saved-data key and copies dictionaries to external storage
 * first, and tearDown removes that key so later tests start without it.
 */
package com.brisato.imeengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.brisato.lib.vr.BrisatoVR;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoIMEEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Undoes the saved-data entry set in the Traditional Chinese test, because the other tests
        // create engines without it.
        BrisatoVR.savedData.remove("oculus");
    }

    /**
     * Builds an engine for one language and sends each character of keys to handleAddChar in
     * order, as separate keystrokes.
     */
    private BrisatoIMEEngine typed(int language, String keys) {
        BrisatoIMEEngine engine = new BrisatoIMEEngine(app, language);
        for (char c : keys.toCharArray()) {
            engine.handleAddChar(c);
        }
        return engine;
    }

    @Test
    public void pinyinGivesCandidatesFromTheCodeTable() {
        BrisatoIMEEngine engine = new BrisatoIMEEngine(app, BrisatoIMEEngine.LANG_ZH);
        // A code shared by several characters returns all of them in table order, with the phrase
        // that starts with that code last. An unknown code or an empty string gives null rather
        // than an empty list.
        assertEquals(Arrays.asList("你", "尼", "泥", "呢", "你好"), engine.getCandidateList("ni"));
        // With the flag false, only the full phrase for this code comes back.
        assertEquals(Arrays.asList("你好"), engine.getCandidateList("nihao", false));
        assertNull(engine.getCandidateList("zzz"));
        assertNull(engine.getCandidateList(""));
    }

    @Test
    public void zhuyinAndCangjieGiveTraditionalCandidates() throws Exception {
        // the dictionaries lie in the device's IME directory ("ime/" on external storage here)
        BrisatoVR.savaDataForKey("oculus", "1");
        File imeDir = new File(Environment.getExternalStorageDirectory(), "ime");
        imeDir.mkdirs();
        for (String name : new String[]{"zhuyin.dat", "cangjie.db"}) {
            try (InputStream in = app.getAssets().open(name)) {
                // REPLACE_EXISTING lets the copy run again over files left by an earlier run
                // without failing.
                Files.copy(in, new File(imeDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        BrisatoIMEEngine engine = new BrisatoIMEEngine(app, BrisatoIMEEngine.LANG_TW);
        assertEquals(Arrays.asList("你", "尼", "泥", "妮"), engine.getCandidateList("ㄋㄧ", true));
        // A lone initial with no entry gives null.
        assertNull(engine.getCandidateList("ㄅ", true));

        // the copy step writes to the device's /data/data, which this host lacks: open the
        // IME directory's copy instead
        engine.twCodeManager.mDatabase = SQLiteDatabase.openDatabase(new File(imeDir, "cangjie.db").getPath(), null, 0);
        assertEquals(Arrays.asList("日", "明", "是"), engine.getCandidateList("日", false));
        assertEquals(Arrays.asList("林", "森"), engine.getCandidateList("木木"));
        assertNull(engine.getCandidateList("難"));
        // Closes the database opened by hand above.
        engine.twCodeManager.closeDatabase();
    }

    @Test
    public void japaneseRomajiBecomesKanaAndCandidates() {
        BrisatoIMEEngine engine = new BrisatoIMEEngine(app, BrisatoIMEEngine.LANG_JA);
        List<String> candidates = engine.getCandidateList("ka");
        // The romaji is turned into kana first, so the list starts with both kana forms, followed
        // by kanji with that reading.
        assertEquals(Arrays.asList("か", "カ", "火", "化", "下", "加", "可", "家", "川", "皮"), candidates);
        // kana typed directly (upper-case page) skip the romaji step
        List<String> hi = Arrays.asList("ひ", "ヒ", "日", "火", "非", "人");
        assertEquals(hi, engine.getCandidateList("hi", false));
        assertEquals(hi, engine.getCandidateList("ヒ", true));
        // Unlike the Chinese lookup, an empty code gives an empty list here, not null.
        assertTrue(engine.getCandidateList("").isEmpty());
    }

    @Test
    public void koreanJamoComposeAndDeleteUndoesTheLastJamo() {
        BrisatoIMEEngine engine = typed(BrisatoIMEEngine.LANG_KO, "ㅎㅏㄴㄱㅡㄹ");
        // Six jamo typed one by one form two syllable blocks.
        assertEquals("한글", engine.getOutput());
        engine.handleDelete();
        // Delete removes only the last jamo, so the final block loses its closing consonant
        // instead of the whole syllable disappearing.
        assertEquals("한그", engine.getOutput());
        engine.handleClear();
        assertEquals("", engine.getOutput());
    }

    @Test
    public void arabicLettersJoinAndDelete() {
        BrisatoIMEEngine engine = typed(BrisatoIMEEngine.LANG_AR, "بيت");
        // Each letter is output in a joined presentation form chosen by its neighbours, not as the
        // code that was typed.
        assertEquals("\uFE91\uFEF4\uFE96", engine.getOutput());
        engine.handleDelete();
        // After the last letter is deleted, the letter now at the end takes a different form, so
        // delete reshapes what remains rather than just cutting one code point.
        assertEquals("\uFE91\uFEF2", engine.getOutput());
        engine.handleClear();
        assertEquals("", engine.getOutput());
    }
}
