/*
 * Pins down several Utils helpers with worked values: version comparison, time formatting, sphere
 * points, MD5 and the area-in-view test.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisato.creator.data.Vec3;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void compareVersionComparesPartsAsNumbers() {
        // Parts compare as numbers, so 10 beats 9; compared as strings, "10" would sort before
        // "9".
        assertTrue(Utils.compareVersion("6.10.0", "6.9.9") > 0);
        assertTrue(Utils.compareVersion("5.9", "6.0.0") < 0);
        // Missing trailing parts count as zero, and a null version sorts below any other.
        assertEquals(0, Utils.compareVersion("6.0", "6.0.0"));
        assertTrue(Utils.compareVersion(null, "6.0.0") < 0);
    }

    @Test
    public void millisToStringShowsHoursOnlyWhenNeeded() {
        // 65000 ms is 1 min 5 s, shown as "01:05"; 3605000 ms is 1 h 0 min 5 s, so the hour
        // appears; passing true forces the hour field.
        assertEquals("01:05", Utils.millisToString(65_000, false));
        assertEquals("1:00:05", Utils.millisToString(3_605_000, false));
        assertEquals("00:01:05", Utils.millisToString(65_000, true));
    }

    @Test
    public void spherePointAt90DegreesIsStraightAhead() {
        // With 90 and 0 the point lies at radius 10 along negative z; raising the second angle to
        // 90 moves it to y = 10.
        Vec3 ahead = Utils.getSpherePoint(90, 0, 10);
        assertEquals(0, ahead.getX(), 1e-4);
        assertEquals(0, ahead.getY(), 1e-4);
        assertEquals(-10, ahead.getZ(), 1e-4);
        Vec3 up = Utils.getSpherePoint(90, 90, 10);
        assertEquals(10, up.getY(), 1e-4);
        // 120 degrees turns the point towards positive x.
        assertTrue(Utils.getSpherePoint(120, 0, 10).getX() > 0);
    }

    @Test
    public void md5OfStringAndFileAndMissingFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getStringMD5("abc"));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals(Utils.getStringMD5("abc"), Utils.getMD5(file));
        file.delete();
        assertNull(Utils.getMD5(file));
    }

    @Test
    public void areaTestFollowsTheLineOfSight() {
        Vec3 leftTop = new Vec3(-1, 1, -10);
        Vec3 leftBottom = new Vec3(-1, -1, -10);
        Vec3 rightTop = new Vec3(1, 1, -10);
        // The rectangle at z = -10 spans -1 to 1; (0, 0, -5) faces it, (0, 0, 5) faces away, and
        // (3, 0, -10) falls outside its sides.
        assertTrue(Utils.isAreaIn(leftTop, leftBottom, rightTop, 0, 0, -5));
        assertTrue(!Utils.isAreaIn(leftTop, leftBottom, rightTop, 0, 0, 5));
        assertTrue(!Utils.isAreaIn(leftTop, leftBottom, rightTop, 3, 0, -10));
    }
}
