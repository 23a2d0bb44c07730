/*
 * Static helpers over the application context: class presence, app version, network type and a
 * shape check for LongTooth ids. checkNetWorkType needs AbstractApplication.getContext() to be
 * non-null; getAppVersion turns any failure, including that one, into an empty string.
 */
package com.ralrarel.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;

import java.util.regex.Pattern;

public class Tools {
    private static final String TAG = "Tools";

    /**
     * A LongTooth id: five dot-separated decimal numbers, e.g. "2000.14.0.0.1".
     */
    private static final Pattern LONGTOOTH_ID = Pattern.compile("^\\d+(\\.\\d+){4}$");

    public static boolean isExistClass(String tag, String className) {
        try {
            // With initialize set to false the class loads without running its static
            // initializers; catching Throwable also covers linkage errors.
            Class.forName(className, false, Tools.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            LogUtil.d(tag, "class not found : ", className);
            return false;
        }
    }

    /**
     * The versionName of the app; "" when it cannot be read.
     */
    public static String getAppVersion() {
        try {
            Context context = AbstractApplication.getContext();
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            LogUtil.d(TAG, "getAppVersion : ", e);
            return "";
        }
    }

    public static boolean isLongTooth(String address) {
        return address != null && LONGTOOTH_ID.matcher(address).matches();
    }

    @SuppressWarnings("deprecation")
    public static NetWorkType checkNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) AbstractApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network not yet connected gives NONE.
        if (info == null || !info.isConnected()) {
            return NetWorkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.WIFI;
        }
        // Every other connected type, such as mobile data or Ethernet, is reported as MOBILE.
        return NetWorkType.MOBILE;
    }
}
