/*
 * Process-wide key-value store, held in one static HashMap, that configures the logger before it
 * starts. Values are stored boxed under the public key constants and read back with typed getters
 * that cast. Reading a key with a getter of another type therefore throws ClassCastException.
 * LogHandler reads the path and maximum-size keys once, when it is constructed.
 */
package com.obbefen.logger;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Settings {
    public static final String LOG_FILE_PATH       = "com.obbefen.logger.log_file_path";
    public static final String LOG_ZIP_FILE_PATH   = "com.obbefen.logger.zip_file_path";
    public static final String LOG_ZIP_FILE_PWD    = "com.obbefen.logger.zip_file_pwd";
    // max size for log file
    public static final String MAX_LOG_FILE_SIZE   = "com.obbefen.logger.max_file_size";

    static Map<String, Object> settings = new HashMap<>(5);


    public static void set(@NonNull String key, @NonNull String value) {
        settings.put(key, value);
    }
    public static void set(@NonNull String key, @NonNull int value) {
        settings.put(key, value);
    }
    public static void set(@NonNull String key, @NonNull boolean value) {
        settings.put(key, value);
    }

    public static Object get(@NonNull String key) {
        return settings.get(key);
    }

    /**
     * Returns null for a missing key.
     */
    public static String getString(@NonNull String key) {
        return (String)get(key);
    }

    /**
     * A missing key yields -1 rather than 0, which LogHandler treats as "use the default size".
     */
    public static int getInt(@NonNull String key) {
        Object value = get(key);
        if (value == null)
            return -1;
        else
            return (int)value;
    }

    /**
     * A missing key yields false.
     */
    public static boolean getBool(@NonNull String key) {
        Object value = get(key);
        if (value == null)
            return false;
        else
            return (boolean)value;
    }

}
