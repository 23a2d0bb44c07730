/*
 * Checks runtime permissions through ContextCompat against the application context.
 */
package com.ralrarel.sdk.utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ralrarel.sdk.AbstractApplication;

public class CompatUtil {

    /**
     * True when the application holds every permission named.
     */
    public static boolean hasPermissions(String... permissions) {
        AbstractApplication context = AbstractApplication.getContext();
        // A null list means there is nothing to check, as does an empty one; both give true.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            // The loop stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
