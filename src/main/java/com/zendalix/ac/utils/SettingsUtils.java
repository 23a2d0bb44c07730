/*
 * Stores one Setting per MAC string, as JSON in a private SharedPreferences file and as a live
 * object in an in-memory ConcurrentHashMap cache. readSetting checks the cache first, then parses
 * the stored JSON, and falls back to a new Setting(mac) when nothing usable is stored. saveSetting
 * writes the JSON with apply(), which is asynchronous, and then updates or clears the cache entry.
 */
package com.zendalix.ac.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.app.App;
import com.zendalix.ac.bean.Setting;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsUtils {

    private static final String SETTINGS_SP_KEY = "SETTINGS_SP_KEY";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static SharedPreferences sharedPreferences;
    private static final Map<String, Setting> SETTINGS = new ConcurrentHashMap<>();


    /**
     * Opened lazily on first use, so App.getContext() must already be available at that point.
     */
    private static SharedPreferences getSharedPrederences() {
        if (sharedPreferences == null) {
            sharedPreferences = App.getContext().getSharedPreferences(SETTINGS_SP_KEY, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static Setting readSetting(String mac) {
        // A cache hit returns the same instance every time, so changes a caller makes to it are
        // seen by later reads even without saveSetting.
        Setting setting = SETTINGS.get(mac);
        if (setting == null) {
            String jsonStr = getSharedPrederences().getString(mac, "");
            try {
                Type type = new TypeToken<Setting>() {
                }.getType();
                setting = GSON.fromJson(jsonStr, type);
            } catch (Exception e) {
                // Malformed JSON yields a default Setting, which is cached, so the bad string is
                // not parsed again this session.
                setting = new Setting(mac);
            }
            // nothing stored yet: Gson yields null for an empty string
            if (setting == null) {
                setting = new Setting(mac);
            }
            SETTINGS.put(mac, setting);
        }
        return setting;
    }

    public static void saveSetting(@NonNull String mac, Setting setting) {
        SharedPreferences.Editor editor = getSharedPrederences().edit();
        try {
            // A null setting stores "", which readSetting later turns into a default Setting, and
            // its cache entry is removed.
            if (setting == null) {
                editor.putString(mac, "");
            } else {
                String jsonStr = GSON.toJson(setting);
                editor.putString(mac, jsonStr);
            }
            editor.apply();
        } catch (Exception e) {
            // If serialization or the write throws, a new default Setting is cached in place of
            // the one passed in.
            setting = new Setting(mac);
        }
        if (setting == null) {
            SETTINGS.remove(mac);
        } else {
            SETTINGS.put(mac, setting);
        }
    }


    /**
     * Builds a new Setting holding only the vibration and PLC flags, with every other field left
     * at its default; it is not persisted here.
     */
    public static Setting copyAlarmNotifyStatusInfo(@NonNull AG300Response.AlarmNotifyStatusInfo info, @NonNull String mac) {

        Setting setting = new Setting(mac);
        setting.setVibrNotify(info.vibration);
        setting.setPLCNotify(info.PLC);

        return setting;
    }

    public static Setting copyAlarmNotifyStatusInfo(@NonNull AG300Response.SetAlarmNotifyStatusInfo info, @NonNull String mac) {
        Setting setting = new Setting(mac);
        setting.setVibrNotify(info.vibration);
        setting.setPLCNotify(info.PLC);

        return setting;
    }


}
