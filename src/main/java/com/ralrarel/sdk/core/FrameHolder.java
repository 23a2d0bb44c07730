package com.ralrarel.sdk.core;

import com.ralrarel.sdk.core.protocol.FrameHead;

/**
 * One received frame: its head and its payload as received (still encrypted when the head says
 * so).
 */
public class FrameHolder {

    private final FrameHead frameHead;
    private final byte[] body;

    public FrameHolder(FrameHead frameHead, byte[] body) {
        this.frameHead = frameHead;
        this.body = body;
    }

    public FrameHead getFrameHead() {
        return frameHead;
    }

    public byte[] getBody() {
        return body;
    }
}
