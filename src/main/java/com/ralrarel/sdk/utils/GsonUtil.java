/*
 * Converts objects to UTF-8 JSON bytes and back through one shared Gson that handles only fields
 * marked with @Expose. Each JSON string is logged when the application's printJson flag is on.
 */
package com.ralrarel.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrarel.sdk.AbstractApplication;

import java.io.UnsupportedEncodingException;

public class GsonUtil {
    private static final String TAG = "GsonUtil";

    private static final String charSet = "UTF-8";
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    /**
     * The flag is read once when the class loads, so the application context must already exist on
     * first use, and later changes to the flag are not seen.
     */
    private static final boolean PRINTJSON = AbstractApplication.getContext().printJson();

    public static <T> byte[] toJson(final T obj) throws UnsupportedEncodingException {
        String json = GSON.toJson(obj);
        try {
            // An object that serializes to an empty string gives null, and the finally block still
            // logs the JSON when getBytes throws.
            return TextUtils.isEmpty(json) ? null : json.getBytes(charSet);
        } finally {
            if (PRINTJSON) {
                LogUtil.d(TAG, json);
            }
        }
    }

    public static <T> T toObj(final Class<T> clazz, final byte[] bytes) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        String json = new String(bytes, charSet);
        try {
            // Trim anything outside the outermost braces before parsing
            int indexBegin = json.indexOf('{');
            int indexEnd = json.lastIndexOf('}', json.length() - 1);
            if (indexBegin < 0 || indexEnd <= indexBegin) {
                throw new Exception("error json");
            }
            // For "xx{\"a\":1}yy", indexBegin is 2 and indexEnd is 8, so substring(2, 9) keeps
            // {"a":1}; when '}' is the last character, only the leading text is cut.
            if (indexEnd == (json.length() - 1)) {

                json = json.substring(indexBegin);
            } else {
                json = json.substring(indexBegin, indexEnd + 1);
            }
            return GSON.fromJson(json, clazz);
        } finally {
            // Logs the trimmed text, or the untrimmed text if the brace check threw.
            if (PRINTJSON) {
                LogUtil.d(TAG, json);
            }
        }
    }
}
