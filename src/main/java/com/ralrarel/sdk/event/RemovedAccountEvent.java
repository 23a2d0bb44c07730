/*
 * An immutable, serializable holder for the unregistered account; the constructor does not check
 * it, so the account may be null.
 */
package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

/**
 * An account was unregistered.
 */
public class RemovedAccountEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SimpleAccount account;

    public RemovedAccountEvent(SimpleAccount account) {
        this.account = account;
    }

    public SimpleAccount getAccount() {
        return account;
    }
}
