package com.melrenia.zhbraceletsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @文件名: NotificationSetting
 * @功能描述: 哪些手机通知转发到手环（跨次运行保存）
 */
public class NotificationSetting {
    /**
     * One switch per source, kept in SharedPreferences so the choice survives a restart; every
     * source is off until switched on.
     */
    static final String PREFS_NAME = "zhbracelet_notifications";

    private final SharedPreferences preferences;

    public NotificationSetting(Context context) {
        // Its own file, apart from SettingsStore's; the key strings in put calls are what is
        // stored, so renaming one loses the saved switch.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void set_call(boolean on) {
        put("call", on);
    }

    public void set_sms(boolean on) {
        put("sms", on);
    }

    public void set_wx(boolean on) {
        put("wx", on);
    }

    public void set_facebook(boolean on) {
        put("facebook", on);
    }

    public void set_twitter(boolean on) {
        put("twitter", on);
    }

    public void set_whatsapp(boolean on) {
        put("whatsapp", on);
    }

    private void put(String key, boolean on) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(key, on).apply();
    }
}
