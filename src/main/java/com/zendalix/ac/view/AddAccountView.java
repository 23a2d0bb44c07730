/*
 * Callbacks for a screen that fills a login form and then returns.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.beans.SimpleAccount;

public interface AddAccountView extends BaseView {

    void inintLoginForm(SimpleAccount account);

    void backToActivity();
}
