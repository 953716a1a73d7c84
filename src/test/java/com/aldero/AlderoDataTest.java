package com.aldero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.aldero.protocol.JsonDataContainer;
import com.aldero.protocol.OriginalDataContainer;
import com.aldero.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlderoDataTest {

    @Test
    public void md5CoversPackageNameAndSigningCertificates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert = {0x30, (byte) 0x82, 0x01, 0x0a};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(app.getPackageName().getBytes("UTF-8"));
        expected.write(cert);
        byte[] digest = MessageDigest.getInstance("MD5").digest(expected.toByteArray());
        assertEquals(String.format("%032x", new BigInteger(1, digest)), Md5Util.getMd5String(app));
    }

    @Test
    public void sensorDataRoundTripsThroughJson() {
        OriginalDataContainer data = new OriginalDataContainer();
        data.setAccelerometerData(0.5f, -9.75f, 1f);
        data.setGyroscopeData(1f, 2f, 3f);

        OriginalDataContainer read = new OriginalDataContainer(data.toString());
        assertEquals(6, read.getInt("operation_code"));
        assertEquals(1, read.getInt("version_code"));
        assertArrayEquals(new float[]{0.5f, -9.75f, 1f}, read.getAccelerometerData(), 0f);
        assertArrayEquals(new float[]{1f, 2f, 3f}, read.getGyroscopeData(), 0f);
        assertArrayEquals(new float[]{0f, 0f, 0f}, read.getMagneticData(), 0f);
        assertEquals(0, new JsonDataContainer("{\"a\":\"x\"}").getInt("a"));
    }
}
