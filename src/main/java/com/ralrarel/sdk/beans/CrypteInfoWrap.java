package com.ralrarel.sdk.beans;

/**
 * Holds the cipher of one crypt consultation; a fresh wrap (no cipher yet) is made each time
 * 0x10B1 is sent, so its identity marks that consultation.
 */
public class CrypteInfoWrap {

    private volatile CrypteInfo crypteInfo;

    public CrypteInfoWrap() {
    }

    public CrypteInfo getCrypteInfo() {
        return crypteInfo;
    }

    public void setCrypteInfo(CrypteInfo crypteInfo) {
        this.crypteInfo = crypteInfo;
    }
}
