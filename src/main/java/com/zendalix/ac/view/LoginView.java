/*
 * Callbacks for a login screen: showing and hiding progress, opening the main screen, and
 * requesting permissions through a PermissionInterface.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.obbefen.compat.permissionutil.PermissionInterface;

public interface LoginView extends BaseView {
    void showProgress();

    void dismissProgress();

    void startMainActivity();

    void requestPermission(@NonNull PermissionInterface permissionInterface);

}
