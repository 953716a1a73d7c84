/*
 * Holds the report address choice, a shared userId and the numeric codes used in report fields.
 * The address is fixed once, when the class is first loaded: isExist reads test.json from external
 * storage and picks the test or production address for BRISATO_REPORT_URL, which then seeds
 * reportServerUrl unless the creator.report.url property is set.
 */
package com.brisato.creator.report;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class ReportConstants {

    public static String REPORT_URL = "https://report.example/statis/datas/third/report.do";//生产环境地址
    public static String REPORT_URL_TEST = "https://report-test.example/creator-data-report/datas/third/report.do";//测试环境地址

    /**
     * Static fields initialize in text order, so REPORT_URL and REPORT_URL_TEST must stay above
     * this line or they would still be null when the ternary reads them.
     */
    public static final String BRISATO_REPORT_URL = isExist() ? REPORT_URL_TEST : REPORT_URL;
    /**
     * Mutable copy; reassigning it changes the address later reports use but never
     * BRISATO_REPORT_URL. The setting (system property) creator.report.url replaces it.
     */
    public static String reportServerUrl = System.getProperty("creator.report.url", BRISATO_REPORT_URL);

    /**
     * Starts at -1 until some other code assigns it.
     */
    public static int userId = -1;

    /**
     * 上报来源：3-VR；4-Pad
     */
    public static class ReportOrigin {
        public static final int VR = 3;
        public static final int PAD = 4;
    }

    /**
     * 组件类型：1-热点组件；2-跳转组件
     */
    public static class ComponentType {
        public static final int HOTSPOT_BUTTON = 1;
        public static final int JUMP_BUTTON = 2;
    }

    /**
     * 热点类型：1:文本图标；2:图片图标；3:视频图标；4:图片列表图标；5:图文图标；6:音频图标；7:模型图标；8:超链接图标
     */
    public static class HotspotType {
        public int LABEL = 1;
        public int IMAGE = 2;
        public int VIDEO = 3;
        public int IMAGE_LIST = 4;
        public int IMAGE_TEXT = 5;
        public int AUDIO = 6;
        public int MODEL = 7;
        public int HYPERLINK = 8;
    }

    /**
     * 规则元素类型：1-模型；2-视频；3-图片列表元素；4-标签(文本)；5-GIF;
     */
    public static class ElementType {
        public int MODEL = 1;
        public int VIDEO = 2;
        public int IMAGE_LIST = 3;
        public int LABEL = 4;
        public int GIF = 5;
    }

    /**
     * 外部存储根目录下的 test.json 中 "test" 为 true 时使用测试环境地址
     */
    public static boolean isExist() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/test.json");
        if (!file.exists()) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder("");
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, length));
            }
            inputStream.close();
            // The whole file must parse as a JSON object with a "test" key; malformed text or a
            // missing or unconvertible key throws, and the catch turns that into false, so the
            // production address is used.
            return (new JSONObject(sb.toString())).getBoolean("test");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
