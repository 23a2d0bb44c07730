package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.utils.GsonUtil;

import java.io.Serializable;

/**
 * A command sent to a gateway: the address of the account it goes to, its protocol id (the event
 * type of the frame head) and the username stamped into the head.
 */
public abstract class AbstractCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    // Not @Expose: the default body below holds only the subclass's @Expose fields.
    private String address;
    private String username;
    private final short protocolID;

    public AbstractCommand(String address, short protocolId) {
        this.address = address;
        this.protocolID = protocolId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public short getProtocolID() {
        return protocolID;
    }

    /**
     * The payload of the frame. By default the JSON of the @Expose fields; binary commands
     * override it. Built anew on each call, so a command can be sent again.
     */
    public byte[] getData() throws Exception {
        return GsonUtil.toJson(this);
    }
}
