package com.ralrarel.sdk.core.protocol;

import java.io.Serializable;

/**
 * A frame received from a gateway: the account address it came from and its protocol id (the
 * event type of the frame head). setData decodes the (decrypted) payload.
 */
public abstract class AbstractResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String address;
    private final short protocolID;

    public AbstractResponse(String address, short protocolId) {
        this.address = address;
        this.protocolID = protocolId;
    }

    public String getAddress() {
        return address;
    }

    public short getProtocolID() {
        return protocolID;
    }

    public abstract void setData(byte[] data) throws Exception;
}
