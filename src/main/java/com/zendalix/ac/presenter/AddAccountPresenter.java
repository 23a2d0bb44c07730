/*
 * Backs the add-account form. save validates the entered fields, starts registration for the new
 * account, stores it and returns to the previous screen, while onCreate pre-fills the form when
 * the launching intent carries an account under "Key_Account".
 */
package com.zendalix.ac.presenter;

import android.content.Intent;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.view.AddAccountView;

public class AddAccountPresenter extends BasePresenter<AddAccountView> {
    public AddAccountPresenter(AddAccountView view, Intent bundle) {
        super(view, bundle);
    }

    public void save(String userNameStr, String password1, String password2, String remark) {
        // When validation fails, nothing is registered or stored and the screen stays open.
        if (CommonUtils.validateForm(userNameStr, password1, password2)) {
            SimpleAccount account = new SimpleAccount(userNameStr, password1, password2, remark);
            MultiNetManager.instance().autoRegister(account);
            AccountUtils.saveAccount(account);
            getView().backToActivity();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SimpleAccount account = getParcelable("Key_Account");

        if (account != null) {
            getView().inintLoginForm(account);
        }
    }
}
