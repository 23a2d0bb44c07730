/*
 * Callback for a notification setup screen that lists saved accounts.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.util.List;

public interface NotifySetupView extends BaseView {
    void updateDatas(List<SimpleAccount> simpleAccounts);
}
