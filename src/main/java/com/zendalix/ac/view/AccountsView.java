/*
 * Callbacks for a screen that shows saved accounts or opens login.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.util.List;

public interface AccountsView extends BaseView {

    void startLoginActivity();

    void updateAccounts(List<SimpleAccount> accounts);
}
