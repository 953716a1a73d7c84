package com.brisato.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-ins for the headset OS's API services (actions "com.brisato.action.apiservice" and
 * "com.brisato.action.sleepservice"). Language, timezone, device name and sleep time come from
 * Android; the theme list is the one the stand-in is given, the first being current. There is no
 * VR version and no office app here.
 */
public class HostServerApi extends ServerApi.Stub {
    public final List<ThemeApiData> themes = new ArrayList<>();

    public HostServerApi(List<ThemeApiData> themes) {
        this.themes.addAll(themes);
    }

    @Override public String getCurrentLang() { return Locale.getDefault().toLanguageTag(); }
    @Override public ThemeApiData getCurrentTheme() { return themes.isEmpty() ? null : themes.get(0); }
    @Override public String getCurrentTimezone() { return TimeZone.getDefault().getID(); }
    @Override public String getDeviceName() { return Build.MODEL; }
    @Override public List<ThemeApiData> getTheme() { return themes; }
    @Override public String getVRVersion() { return null; }
    @Override public void openWps() { }

    @Override public List<String> getLang() {
        List<String> languages = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (!locale.getLanguage().isEmpty() && !languages.contains(locale.getLanguage())) languages.add(locale.getLanguage());
        }
        return languages;
    }

    public static class HostSysSleepApi extends SysSleepApi.Stub {
        public final Context context;

        public HostSysSleepApi(Context context) {
            this.context = context;
        }

        @Override public int getSysSleepTime() {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        }
    }
}
