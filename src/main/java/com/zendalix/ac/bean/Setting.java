/*
 * Per-address notification preferences, kept as "1" or "0" strings in a Serializable object whose
 * fields are marked for Gson; the getters turn them into an int or a boolean.
 */
package com.zendalix.ac.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Setting implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String ENABLE = "1";
    public static final String DISABLE = "0";

    @Expose
    private String address = "";

    @Expose
    private String vibrNotify = ENABLE;

    @Expose
    private String plcNotify = ENABLE;

    public Setting(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public int getVibrNotify() {
        return parseInt(vibrNotify);
    }

    public boolean isVibrNotify() {
        return enable(vibrNotify);
    }

    public void setVibrNotify(String vibrNotify) {
        this.vibrNotify = vibrNotify;
    }

    public int getPLCNotify() {
        return parseInt(plcNotify);
    }

    public boolean isPLCNotify() {
        return enable(plcNotify);
    }

    public void setPLCNotify(String plcNotify) {
        this.plcNotify = plcNotify;
    }

    /**
     * Only the exact string "1" counts as enabled; null, "0" or "true" all give false.
     */
    private boolean enable(String strVal) {
        if (strVal == null) strVal = "";
        return strVal.equals(ENABLE);
    }

    /**
     * Null, empty or non-numeric text such as "on" gives 0, so the int getters never throw.
     */
    private int parseInt(String strVal) {
        if (TextUtils.isEmpty(strVal)) return 0;
        try {
            return Integer.parseInt(strVal);
        } catch (Exception e) {
            return 0;
        }
    }
}
