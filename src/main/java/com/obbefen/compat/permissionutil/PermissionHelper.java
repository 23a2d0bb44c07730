package com.obbefen.compat.permissionutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity's user for the permissions of a PermissionInterface and answers through it.
 * The activity forwards its permission (and activity) results here.
 */
public class PermissionHelper {

    private final Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity) {
        mActivity = activity;
    }

    /**
     * Answers at once when every permission is held; otherwise asks for the missing ones.
     */
    public void requestPermissions(@NonNull PermissionInterface permissionInterface) {
        String[] missing = missingPermissions(permissionInterface.getPermissions());
        if (missing.length == 0) {
            mPermissionInterface = null;
            permissionInterface.requestPermissionsSuccess();
            return;
        }
        mPermissionInterface = permissionInterface;
        ActivityCompat.requestPermissions(mActivity, missing, permissionInterface.getPermissionsRequestCode());
    }

    /**
     * A result for the pending request (e.g. back from a settings screen) answers it by the
     * permissions now held.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionInterface pi = mPermissionInterface;
        if (pi != null && requestCode == pi.getPermissionsRequestCode()) {
            mPermissionInterface = null;
            if (missingPermissions(pi.getPermissions()).length == 0) {
                pi.requestPermissionsSuccess();
            } else {
                pi.requestPermissionsFail();
            }
        }
    }

    /**
     * True when the result belonged to the pending request and was answered.
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionInterface pi = mPermissionInterface;
        if (pi == null || requestCode != pi.getPermissionsRequestCode()) {
            return false;
        }
        mPermissionInterface = null;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            pi.requestPermissionsSuccess();
        } else {
            pi.requestPermissionsFail();
        }
        return true;
    }

    private String[] missingPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }
}
