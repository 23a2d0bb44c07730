package com.ralrarel.sdk.utils;

import com.obbefen.logger.Logger;
import com.ralrarel.sdk.AbstractApplication;

/**
 * SDK log: the parts are joined into one message, written only while the application's DEBUG()
 * is true (and never without an application).
 */
public class LogUtil {

    public static void d(String tag, Object... parts) {
        if (enabled()) {
            Logger.d(tag, join(parts));
        }
    }

    public static void i(String tag, Object... parts) {
        if (enabled()) {
            Logger.i(tag, join(parts));
        }
    }

    public static void e(String tag, Object... parts) {
        if (enabled()) {
            Logger.e(tag, join(parts));
        }
    }

    private static boolean enabled() {
        AbstractApplication app = AbstractApplication.getContext();
        return app != null && app.DEBUG();
    }

    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
