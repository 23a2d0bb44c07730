/*
 * Callbacks for an alarm-history screen. It shows alarm items and a loading state, opens a contact
 * list or a system call for one contact, reports missing contact info, and requests permissions
 * through a supplied PermissionInterface.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.compat.permissionutil.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

public interface AlarmRecordsView extends BaseView {
    void updateDatas(List<AG300Response.AlarmHistoryInfoItem> alarmHistoryInfoItems);

    void showLoadingView();

    void startContactActivity(ArrayList<AG300Response.FAEContactInfoItem> items, int titleResId);

    void startSystemCallActivity(@NonNull AG300Response.FAEContactInfoItem fae);

    void showNoContactInfoToast();

    void requestPermission(@NonNull PermissionInterface permissionInterface);
}
