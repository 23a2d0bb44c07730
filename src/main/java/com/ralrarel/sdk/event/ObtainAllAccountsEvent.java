package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;
import java.util.List;

/**
 * Copies of all accounts of MultiNetManager; null when there are none.
 */
public class ObtainAllAccountsEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SimpleAccount> accounts;

    public ObtainAllAccountsEvent(List<SimpleAccount> accounts) {
        this.accounts = accounts;
    }

    public List<SimpleAccount> getAccounts() {
        return accounts;
    }
}
