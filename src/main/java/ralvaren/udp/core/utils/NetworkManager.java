/*
 * Watches connectivity changes and reports whether a usable network exists, and offers static
 * helpers to check the network and to read or validate a device MAC address. A caller creates the
 * manager with a Context, sets an OnNetworkChangedListener, then calls start to register mReceiver
 * for CONNECTIVITY_ACTION broadcasts and stop to unregister it. Each matching broadcast becomes
 * one boolean derived from the active NetworkInfo. The MAC helpers use three sources: the Wi-Fi
 * service, the wlan0 sysfs file and the Java NetworkInterface list. Each returns null when its
 * source yields nothing.
 */
package ralvaren.udp.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络监听类
 */
public class NetworkManager {

    /**
     * Read by mReceiver on every matching broadcast. While null, changes are logged but not
     * reported.
     */
    public OnNetworkChangedListener mListener;

    /**
     * Used only by start and stop for receiver registration; the static helpers take their own
     * Context.
     */
    public Context m_context;
    public interface OnNetworkChangedListener {
        void onNetworkChanged(boolean netStatus);
    }

    public NetworkManager(Context context) {
        this.m_context = context;
    }

    /**
     * 设置网络变化监听
     * @param listener
     */
    public void setNetworkChangedListener(OnNetworkChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * 是否有可用网络
     * @param context
     * @return
     */
    public static boolean checkNet(final Context context) {
        boolean netState;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself available; with no active
        // network the result is false.
        netState = (net != null && net.isAvailable());
        return netState;
    }

    /**
     * 是否mac地址
     *
     * @param mac
     * @return
     */
    public static boolean isMac(final String mac) {
        // Two hex digits, then exactly five groups of a separator (slash, whitespace or colon) and
        // two hex digits, anchored at both ends. "AA:BB:CC:DD:EE:FF" matches, a hyphenated address
        // does not, and separators may differ from group to group.
        Pattern p = Pattern.compile("^([0-9a-fA-F]{2})(([/\\s:][0-9a-fA-F]{2}){5})$");
        Matcher m = p.matcher(mac);
        return m.find();
    }

    /**
     * 获取硬件mac地址
     *
     * @param context
     * @return
     */
    public static String getMac(final Context context) {
        // Both SDK branches delegate to getMacFromHardware, so the result is its colon-separated
        // uppercase address or null.
        final int sdkVersion = Build.VERSION.SDK_INT;
        String macAddress;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            macAddress = getMacFromHardware();
        } else {
            macAddress = getMacFromHardware();
        }
        return macAddress;
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored. For connectivity changes the active network is queried
            // again at receive time rather than read from the intent.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log4jLogger.d("[udp]>>>>>>network changed:" + action);
                //获取网络连接管理器
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取网络连接信息
                NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                if (mListener != null) {
                    // Uses the same availability rule as checkNet and passes the result to the
                    // listener.
                    mListener.onNetworkChanged(networkInfo != null && networkInfo.isAvailable());
                }
            }
        }
    };

    /**
     * 获取mac地址
     * @param context
     * @return
     */
    public static String getMacDefault(Context context) {
        String mac = null;
        if (context == null) {
            return mac;
        }
        // Uses the application context for the Wi-Fi service and returns null at the first missing
        // step: context, service or connection info.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi == null) {
            return mac;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        if(!TextUtils.isEmpty(mac)){
            // Locale.ENGLISH keeps the case mapping independent of the device language.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * 从系统文件读取wlan0的MAC地址
     *
     * @return
     */
    public static String getMacAddress() {
        String strMacAddr = null;
        LineNumberReader lnr = null;
        try {
            // 地址
            String address = "/sys/class/net/wlan0/address";
            lnr = new LineNumberReader(new FileReader(address));
            String line = "";
            // Reads to the end of the file, keeping the last non-null line after trimming. A
            // failure before any line is read leaves the value null.
            while (line != null) {
                line = lnr.readLine();
                if (line != null) {
                    strMacAddr = line.trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so the file handle is released even when reading
            // throws.
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (strMacAddr != null) {
            // Upper-cases with the default locale, unlike getMacDefault.
            strMacAddr = strMacAddr.toUpperCase();
        }
        return strMacAddr;
    }

    /**
     * 通过wlan0网卡获取MAC地址
     *
     * @return
     */
    public static String getMacFromHardware() {
        String macAddress = null;
        StringBuilder buf = new StringBuilder();
        NetworkInterface networkInterface = null;
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : networkInterfaces) {
                // The system property ralvaren.udp.netif names another interface than wlan0.
                if (nif.getName().equalsIgnoreCase(System.getProperty("ralvaren.udp.netif", "wlan0"))) {
                    networkInterface = nif;
                    break;
                }
            }
            if (networkInterface == null) {
                return null;
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return null;
            }
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon. Negative bytes print
                // unsigned, so byte 0xAB prints as "AB:".
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                // Drops the trailing colon, so six bytes give a 17-character string such as
                // "AA:BB:CC:DD:EE:FF".
                buf.deleteCharAt(buf.length() - 1);
            }
            macAddress = buf.toString().toUpperCase();
        } catch (Exception e) {
            // Any failure is printed, and macAddress stays null unless it was already set.
            e.printStackTrace();
        }
        return macAddress;
    }


    /**
     * 启动所有监听器
     */
    public void start() {
        // Registers mReceiver for connectivity broadcasts; without a context nothing is registered
        // and no changes are reported.
        if (m_context != null && mReceiver != null) {
            IntentFilter inf = new IntentFilter();
            inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            m_context.registerReceiver(mReceiver, inf);
        }
    }

    /**
     * 注销所有监听
     */
    public void stop() {
        if (m_context != null && mReceiver != null) {
            // Call only after start: Android rejects unregistering a receiver that is not
            // registered.
            m_context.unregisterReceiver(mReceiver);
        }
    }
}
