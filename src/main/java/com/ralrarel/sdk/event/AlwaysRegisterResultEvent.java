/*
 * Wraps a RegisterResultEvent and passes on only its result type and account; its failure code is
 * not exposed.
 */
package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

/**
 * Every register result, asked for by the app or automatic.
 */
public class AlwaysRegisterResultEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final RegisterResultEvent registerResultEvent;

    /**
     * The wrapped event must not be null, because both getters dereference it.
     */
    public AlwaysRegisterResultEvent(RegisterResultEvent registerResultEvent) {
        this.registerResultEvent = registerResultEvent;
    }

    public RegisterResultEvent.RegisterType getEvent() {
        return registerResultEvent.getEvent();
    }

    public SimpleAccount getAccount() {
        return registerResultEvent.getAccount();
    }
}
