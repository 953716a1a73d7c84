/*
 * Reads the running app's signing certificate once, in the constructor, and keeps its subject
 * fields, serial number, expiry, an MD5 of the signature bytes and an MD5 of the public key's
 * modulus text. The constructor then accepts the build if the modulus hash equals a built-in
 * value, if a serial number fetched through reflection matches the app's own, or if BrisatoVR
 * reports an internal channel. On acceptance the subject fields are replaced with values parsed
 * from a built-in string and countryCode is set to a marker, which makes isProKeyStore true and
 * leads to loadAssetData. The remaining methods are getters and decrypt helpers over this state.
 */
package com.brisato.lib.vr.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class BrisatoKeyStore {
    public static final String TAG = "ccc";
    public String firstLastName;
    public String organizationalUnit;
    public String organization;
    public String city;
    public String province;
    public String countryCode;
    public String modulesInfo;
    public String signMD5;
    public String serialNumber;
    public String pkgName;
    public String brisatoData;
    public String publicKeySig;

    public Date invalidDate;

    public BrisatoDESUtil brisatoDESUtil;

    public final byte[] assetNameBytes = {110, 105, 98, 105, 114, 117, 46, 100, 97, 116};

    public final byte[] splitTokenBytes = {112, 117, 98, 108, 105, 99};

    public final byte[] countryMarkerBytes = {78, 105, 98, 105, 114, 117, 77, 82};

    public final byte[] fallbackPackageBytes = {99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 115, 101, 116, 116, 105, 110, 103, 115};

    public final byte[] primaryPackageBytes = {99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 115, 121, 115, 116, 101, 109, 117, 105};

    public final byte[] classNameBytes = {99, 111, 109, 46, 110, 105, 98, 105, 114, 117, 46, 108, 105, 98, 46, 118, 114, 46, 78, 105, 98, 105, 114, 117, 86, 82};

    public final byte[] methodNameBytes = {103, 101, 116, 65, 112, 112, 83, 105, 103, 110, 97, 116, 117, 114, 101, 83, 101, 114, 105, 97, 108, 78, 117, 109, 98, 101, 114};

    public final byte[] nascBytes = {97, 54, 56, 57, 56, 51, 100, 56, 54, 99, 49, 55, 57, 49, 100, 98, 48, 53, 100, 100, 50, 102, 102, 100, 102, 49, 98, 53, 97, 55, 53, 51};

    public final byte[] nsdBytes = {85, 54, 89, 118, 80, 101, 100, 80, 111, 106, 51, 110, 70, 51, 111, 73, 90, 114, 78, 89, 54, 107, 89, 120, 84, 82, 104, 85, 56, 71, 84, 67, 66, 106, 79, 72, 73, 100, 81, 109, 56, 110, 98, 112, 74, 88, 114, 79, 77, 99, 118, 119, 122, 118, 99, 84, 82, 67, 83, 117, 105, 97, 86, 122, 66, 42, 107, 84, 108, 119, 82, 49, 103, 110, 87, 57, 82, 82, 79, 110, 103, 83, 110, 102, 117, 118, 121, 118, 42, 79, 82, 79, 122, 106, 81, 85};


    public BrisatoKeyStore(Context ctx) {
        // 先把所有内核信息置空
        firstLastName = "";
        organizationalUnit = "";
        organization = "";
        city = "";
        province = "";
        countryCode = "";
        modulesInfo = "";
        signMD5 = "";
        publicKeySig = "";
        serialNumber = "";
        brisatoData = "";

        // With no context, brisatoDESUtil stays null, so decryptedData and desDecryptData will
        // throw NullPointerException.
        if (null == ctx) {
            Log.e(TAG, "BrisatoKeyStore why context is null !!!");
            return;
        }

        pkgName = ctx.getPackageName();
        brisatoDESUtil = new BrisatoDESUtil();

        ByteArrayInputStream bais = null;
        try {
            //获得APK的签名
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signer is used; a null or empty signature array throws here, and the
            // catch leaves the fields still empty.
            signMD5 = md5(signatures[0].toByteArray());

            //证书工厂
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            //获取APK签名资源
            bais = new ByteArrayInputStream(signatures[0].toByteArray());

            //证书工厂根据证书文件的流生成证书 cert
            X509Certificate x509cert = (X509Certificate) certificateFactory.generateCertificate(bais);

            //解析名称信息 这里可以获取包括签名组织单元、签名城市等信息
            parseNameInfo(x509cert.getSubjectDN().getName());

            //获取原始公钥的字串
            String pubPem = x509cert.getPublicKey().toString();

            //获取序列号
            serialNumber = x509cert.getSerialNumber().toString();

            // The key's toString text is split on the word modulus; if the word is absent,
            // modulesInfo and publicKeySig stay empty.
            String[] pubArray = pubPem.split("modulus");
            if (pubArray.length > 1) {
                // substring(1) drops the single character right after the word, then only the text
                // before the splitTokenBytes token is kept, with commas and literal backslash-n
                // sequences removed, so the hash covers only the modulus text.
                modulesInfo = pubArray[1].replace("\\n", "").substring(1).trim();
                modulesInfo = modulesInfo.split(new String(splitTokenBytes))[0].replace("\\n", "").replace(",", "").trim();
                publicKeySig = md5(modulesInfo.getBytes());
            }

            invalidDate = x509cert.getNotAfter();

        } catch (Exception e) {
            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>" + e.getLocalizedMessage());
        } finally {
            try {
                if (bais != null)
                    bais.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean bNormalChannel = false;
        boolean bOfficialChannel = false;

        // If modulus parsing failed, publicKeySig is empty and this comparison is false.
        bNormalChannel = new String(nascBytes).equals(publicKeySig);

        // The reflective check only runs when the modulus hash did not match.
        if (!bNormalChannel) {
            try {
                // 通过反射获取系统应用的签名序列号
                Class[] parameterTypes = new Class[]{Context.class, String.class};
                String name = new String(classNameBytes);

                Class<?> c = Class.forName(name);
                String mName = new String(methodNameBytes);

                Method m = c.getMethod(mName, parameterTypes);
                // Passing null as the receiver means the looked-up method must be static; the
                // second package name is tried only when the first call returns null.
                String sysSN = (String) m.invoke(null, ctx, new String(primaryPackageBytes));
                if (sysSN == null) {
                    sysSN = (String) m.invoke(null, ctx, new String(fallbackPackageBytes));
                }
                BrisatoVR.logError("sysSN-------" + sysSN);

                // The emptiness check stops an empty fetched serial from matching the empty
                // serialNumber left behind when certificate parsing failed.
                if (!TextUtils.isEmpty(sysSN) && sysSN.equals(serialNumber)) {
                    bOfficialChannel = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "BrisatoKeyStore:" + e.getLocalizedMessage());
            }
        }

        // This check can only turn acceptance on, never off, whatever the two checks above
        // decided.
        if (BrisatoVR.isInternalChannel(ctx)) {
            bNormalChannel = true;
        }

        // 如果分发渠道合法或者是官方apk
        if (bNormalChannel || bOfficialChannel) {
            //可以解析内核数据了
            String[] brisatoArray = BrisatoVR.parseBrisatoData(new String(nsdBytes));
            // parseBrisatoData must return at least five elements, otherwise the constructor
            // throws, since nothing here catches it.
            firstLastName = brisatoArray[0];
            organizationalUnit = brisatoArray[1];
            organization = brisatoArray[2];
            city = brisatoArray[3];
            province = brisatoArray[4];
            // Setting this marker is what makes isProKeyStore true below; a certificate whose own
            // C field already equals the marker has the same effect.
            countryCode = new String(countryMarkerBytes);
        }

        if (isProKeyStore()) {
            loadAssetData();
        }

        BrisatoVR.logDebug("NKS_" + bNormalChannel + "_" + bOfficialChannel + "_" + isProKeyStore());
        BrisatoVR.logVerbose("KeyStoreInfo : " + firstLastName + "," + organizationalUnit + "," + organization + "," + city + "," + province + "," + countryCode + "," + signMD5 + "," + serialNumber + "," + publicKeySig);
    }

    /**
     * Opens the asset named by assetNameBytes through BrisatoVR's AssetManager, reads it into a
     * buffer sized by available(), and decrypts the text with a BrisatoDESUtil keyed by the
     * package name. It returns quietly when there is no AssetManager, and IOExceptions are only
     * logged.
     */
    private void loadAssetData() {
        InputStream is = null;
        try {

            if (null == BrisatoVR.getAssetManager())
                return;

            is = BrisatoVR.getAssetManager().open(new String(assetNameBytes));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String stream = new String(buffer);
            BrisatoDESUtil desUtil = new BrisatoDESUtil();
            // pkgName is always set here, because the constructor returns before reaching
            // loadAssetData when the context is null.
            desUtil.setKey(pkgName);
            brisatoData = desUtil.decryptStr(stream);
            Log.d(TAG, ".dat." + brisatoData);
        } catch (IOException e) {
            Log.e(TAG, "loadAssetData Error : " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            brisatoData = "";
        }
    }

    /***
     * md5 摘要
     * @param b byte
     * @return md5
     */
    private String md5(byte[] b) {
        // Null input gives null, while an unavailable MD5 algorithm gives the string "-1".
        if (b == null)
            return null;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(b);
            MessageDigest tpmd = md;
            byte[] bs = tpmd.digest();
            StringBuffer sb = new StringBuffer();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so 0x0A becomes
            // "0a" and the 16-byte digest becomes 32 lowercase characters.
            for (int j = 0; j < bs.length; j++) {
                String x = Integer.toHexString(bs[j] & 0xFF);
                while (x.length() < 2) {
                    x = "0" + x;
                }
                sb.append(x);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return "-1";
    }

    /***
     * 解析 sub 段字段细节
     * @param name name
     */
    private void parseNameInfo(String name) {
        // Walks the DN from the end: each pass finds the last '=' at or before endPos, takes the
        // key between the preceding comma and that '=', takes the value from after the '=' up to
        // endPos, then moves endPos to that comma. For "CN=Dev, O=Lab" the first pass gives O as
        // "Lab" and sets endPos to 6; the second finds no comma (-1), so the key starts at 0 and
        // CN becomes "Dev"; endPos is then -1 and the loop stops.
        StringBuilder builder = new StringBuilder(name);

        int endPos = builder.length();
        int startPos = 0;
        while (true) {
            startPos = builder.lastIndexOf("=", endPos);
            if (-1 == startPos) {
                break;
            } else {
                int splitIndex = builder.lastIndexOf(",", startPos);
                String splitKey = builder.substring(splitIndex + 1, startPos).trim();
                String splitValue = builder.substring(startPos + 1, endPos).trim();

                // Keys other than these six are ignored, but endPos still moves past them.
                if ("C".equals(splitKey)) {
                    countryCode = splitValue;
                } else if ("ST".equals(splitKey)) {
                    province = splitValue;
                } else if ("L".equals(splitKey)) {
                    city = splitValue;
                } else if ("O".equals(splitKey)) {
                    organization = splitValue;
                } else if ("OU".equals(splitKey)) {
                    organizationalUnit = splitValue;
                } else if ("CN".equals(splitKey)) {
                    firstLastName = splitValue;
                }
                endPos = splitIndex;
            }
        }
    }

    /**
     * Uses the shared BrisatoDESUtil made in the constructor and also logs the result together
     * with the input through BrisatoVR.logVerbose.
     */
    public String decryptedData(String encryptedData) {
        String dec = brisatoDESUtil.decryptStr(encryptedData);
        BrisatoVR.logVerbose("BrisatoMRKeystore->" + dec + "[X]" + encryptedData);
        return dec;
    }

    /**
     * Same decryption as decryptedData, without the log line.
     */
    public String desDecryptData(String encryptedData) {
        return brisatoDESUtil.decryptStr(encryptedData);
    }

    public String getBrisatoData() {
        return brisatoData;
    }

    public String getFirstLastName() {
        return firstLastName;
    }

    public String getOriganizationalUnit() {
        return organizationalUnit;
    }

    public String getOrganization() {
        return organization;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getModulesInfo() {
        return modulesInfo;
    }

    public String getSignMD5() {
        return signMD5;
    }

    public boolean isProKeyStore() {
        // True only when countryCode equals the marker string, whether it came from the
        // constructor's accepting branch or from the certificate's C field.
        return new String(countryMarkerBytes).equals(getCountryCode());
    }

    /***
     * getInValidTime
     * @return invalid time
     */
    public long getInValidTime() {
        // 0 means no expiry was read, for example when the context was null or parsing failed
        // before getNotAfter; otherwise the value is milliseconds since the epoch.
        if (invalidDate == null)
            return 0;
        return invalidDate.getTime();
    }

    public void printInfo() {
        // Logs the same fields as the constructor's verbose line, but always through Log.d under
        // TAG.
        Log.d(TAG, "KeyStoreInfo : " + firstLastName + "," + organizationalUnit + "," + organization + "," + city + "," + province + "," + countryCode + "," + signMD5 + "," + serialNumber + "," + publicKeySig);
    }
}
