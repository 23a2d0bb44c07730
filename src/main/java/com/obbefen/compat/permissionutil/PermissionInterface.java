package com.obbefen.compat.permissionutil;

/**
 * What a permission request asks for and where its answer goes (PermissionHelper).
 */
public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
