/*
 * Under Robolectric, checks that StringUtil's small helpers produce the strings and maps the
 * assertions spell out. It also checks that its log helpers append their value to the given
 * builder and write the result at debug level under the given tag. The log entries are read back
 * through ShadowLog.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

    @Test
    public void helpersBuildTheStringsTheirNamesSay() {
        // Both cases expect the last path segment, even when the separator is absent. So index 1
        // here does not select the second element of a plain split, which would be empty for this
        // URL.
        assertEquals("c.mp4", StringUtil.splitPart("http://h/a/c.mp4", "/", 1));
        assertEquals("c.mp4", StringUtil.splitPart("c.mp4", "/", 1));
        assertEquals("/system/etc/skybox/pkg/",
                StringUtil.concatThree(StringUtil.newStringBuilder("/system/etc/skybox/"), "pkg", "/"));
        assertEquals("id = 7", StringUtil.newBuilder("id = ").append(7).toString());
        assertEquals("a1b", StringUtil.joinWithInt("a", 1, "b"));

        StringBuffer sb = new StringBuffer("x");
        StringBuffer other = new StringBuffer();
        // Per the expectations, sb's text followed by "y" ends up in other, and the returned
        // buffer reads only "s".
        assertEquals("s", StringUtil.appendChained(sb, "y", other, "s").toString());
        assertEquals("xy", other.toString());

        Map<String, Object> outer = new HashMap<>();
        HashMap inner = new HashMap();
        // Per the assertions, inner is stored in outer under "old", and the returned map is a
        // different one holding k → v.
        HashMap created = StringUtil.putAndCreate(outer, "old", inner, "k", "v");
        assertEquals(inner, outer.get("old"));
        assertEquals("v", created.get("k"));
    }

    @Test
    public void logHelpersAppendThenLogUnderTheTag() {
        StringUtil.appendAndLog(new StringBuilder("engine type is 1, os service version is "), 3, "T");
        StringUtil.appendBooleanAndLog(new StringBuilder("video hasClicked: "), true, "T");
        // There is no space between message and number, so "count =" with 2 becomes "count =2".
        StringUtil.logIntMessage("count =", 2, "T");

        List<String> lines = ShadowLog.getLogsForTag("T").stream()
                .map(item -> item.type + " " + item.msg).collect(Collectors.toList());
        // Order matters: the three helpers must log in call order, all at Log.DEBUG, under the
        // same tag "T".
        assertEquals(List.of(Log.DEBUG + " engine type is 1, os service version is 3",
                Log.DEBUG + " video hasClicked: true", Log.DEBUG + " count =2"), lines);
    }
}
