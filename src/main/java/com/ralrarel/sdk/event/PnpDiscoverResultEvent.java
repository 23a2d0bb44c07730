package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

/**
 * The gateway a manual LAN discovery found; null when none answered.
 */
public class PnpDiscoverResultEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SimpleAccount account;

    public PnpDiscoverResultEvent(SimpleAccount account) {
        this.account = account;
    }

    public SimpleAccount getAccount() {
        return account;
    }
}
