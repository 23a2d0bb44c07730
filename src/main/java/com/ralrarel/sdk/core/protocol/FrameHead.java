package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.PrivateConstant;

import java.nio.charset.Charset;

/**
 * The 40-byte head of every frame, big-endian:
 * [0..1] magic 0x45 0x48, [2] version, [3] device type, [4] customer id, [5] crypt flag (1 = the
 * payload is AES-encrypted), [6..7] event type, [8..11] payload length, [12..39] username in
 * UTF-8, zero padded or cut to 28 bytes.
 */
public class FrameHead {

    private static final byte MAGIC_0 = 0x45;
    private static final byte MAGIC_1 = 0x48;
    private static final int USERNAME_OFFSET = 12;
    private static final int USERNAME_LENGTH = PrivateConstant.FrameHeadLen - USERNAME_OFFSET;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final short eventType;
    private final String username;
    private final int payLoadLength;
    private final boolean crypt;
    private byte version = 0;
    private byte deviceType = 0;
    private byte customerId = 0;

    public FrameHead(short eventType, String username, int payloadLength, boolean crypt) {
        this.eventType = eventType;
        this.username = username;
        this.payLoadLength = payloadLength;
        this.crypt = crypt;
        // Without an application (the gateway side) these stay 0.
        AbstractApplication app = AbstractApplication.getContext();
        if (app != null) {
            version = app.getVersion();
            deviceType = app.getDevieType();
            customerId = app.getCustomerId();
        }
    }

    private FrameHead(byte[] head, short eventType, String username, int payloadLength) {
        this.eventType = eventType;
        this.username = username;
        this.payLoadLength = payloadLength;
        this.crypt = head[5] == 1;
        this.version = head[2];
        this.deviceType = head[3];
        this.customerId = head[4];
    }

    /**
     * A frame with this head filled in and room for the payload after it.
     */
    public byte[] buildFrameByteArray() {
        byte[] frame = new byte[PrivateConstant.FrameHeadLen + Math.max(payLoadLength, 0)];
        frame[0] = MAGIC_0;
        frame[1] = MAGIC_1;
        frame[2] = version;
        frame[3] = deviceType;
        frame[4] = customerId;
        frame[5] = (byte) (crypt ? 1 : 0);
        frame[6] = (byte) (eventType >> 8);
        frame[7] = (byte) eventType;
        frame[8] = (byte) (payLoadLength >> 24);
        frame[9] = (byte) (payLoadLength >> 16);
        frame[10] = (byte) (payLoadLength >> 8);
        frame[11] = (byte) payLoadLength;
        if (username != null) {
            byte[] name = username.getBytes(UTF_8);
            System.arraycopy(name, 0, frame, USERNAME_OFFSET, Math.min(name.length, USERNAME_LENGTH));
        }
        return frame;
    }

    public short getEventType() {
        return eventType;
    }

    public int getPayLoadLength() {
        return payLoadLength;
    }

    public boolean isCrypt() {
        return crypt;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Reads a head; null when fewer than 40 bytes are given, the magic differs or the payload
     * length is negative or over PrivateConstant.PayLoadLimit. Version, device type and customer
     * id are not checked.
     */
    public static FrameHead checkFrameHead(byte[] head, int len) {
        if (head == null || len < PrivateConstant.FrameHeadLen || head.length < PrivateConstant.FrameHeadLen) {
            return null;
        }
        if (head[0] != MAGIC_0 || head[1] != MAGIC_1) {
            return null;
        }
        int payloadLength = ((head[8] & 0xFF) << 24) | ((head[9] & 0xFF) << 16)
                | ((head[10] & 0xFF) << 8) | (head[11] & 0xFF);
        if (payloadLength < 0 || payloadLength > PrivateConstant.PayLoadLimit) {
            return null;
        }
        short eventType = (short) (((head[6] & 0xFF) << 8) | (head[7] & 0xFF));
        int nameLength = 0;
        while (nameLength < USERNAME_LENGTH && head[USERNAME_OFFSET + nameLength] != 0) {
            nameLength++;
        }
        String username = nameLength == 0 ? null : new String(head, USERNAME_OFFSET, nameLength, UTF_8);
        return new FrameHead(head, eventType, username, payloadLength);
    }
}
