package com.ralrarel.sdk.event;

import com.ralrarel.sdk.beans.SimpleAccount;

import java.io.Serializable;

/**
 * The result of a register the app asked for.
 */
public class RegisterResultEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum RegisterType {
        RegisterSuccess,
        RegisterFailed,
        ConnectionFailed
    }

    /**
     * Why a register failed. The int code is the one of a 0x5000 refusal (`02 code`); 0 means the
     * gateway gave none (timeout, lost keep-alive, restart request, connection failure).
     */
    public enum FailedCode {
        /** No code: the gateway did not refuse. */
        None,
        /** The gateway refused the register (any non-zero code), e.g. a wrong username or password. */
        Error;

        static FailedCode of(int code) {
            return code == 0 ? None : Error;
        }
    }

    private final RegisterType event;
    private final FailedCode failedCode;
    private final SimpleAccount account;

    public RegisterResultEvent(RegisterType event, SimpleAccount account) {
        this(event, 0, account);
    }

    public RegisterResultEvent(RegisterType event, int code, SimpleAccount account) {
        this.event = event;
        this.failedCode = FailedCode.of(code);
        this.account = account;
    }

    public RegisterType getEvent() {
        return event;
    }

    public FailedCode getFailedCode() {
        return failedCode;
    }

    public SimpleAccount getAccount() {
        return account;
    }
}
