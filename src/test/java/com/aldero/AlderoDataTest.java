/*
 * Verifies Md5Util.getMd5String against an MD5 digest computed independently. The digest input is
 * the package name's UTF-8 bytes followed by the raw bytes of the signing certificate. Before
 * computing it, the test installs one known certificate in the shadow package manager.
 */
package com.aldero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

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
        // Replaces the package's signatures with a single certificate of four fixed bytes, so the
        // digest input is fully known.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(app.getPackageName().getBytes("UTF-8"));
        expected.write(cert);
        byte[] digest = MessageDigest.getInstance("MD5").digest(expected.toByteArray());
        // "%032x" on a non-negative BigInteger left-pads the value to 32 lowercase hex digits, so
        // a digest starting with zero bytes still compares correctly.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), Md5Util.getMd5String(app));
    }
}
