/*
 * Parcelable record of one control parameter of a device. It holds an address, device and control
 * indexes, the parameter's name, value, unit, info and note, its status, enable and switch
 * numbers, and a list of ControlInfo entries to show. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same sequence, with ints and strings interleaved, or
 * values end up in the wrong fields. The String getters go through getStringVal, so callers get an
 * empty string instead of null, while getPara_show returns the list as stored, which may be null.
 */
package com.zendalix.ac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ControlTable implements Parcelable {

    private String address = "";
    private int device_type;
    private int device_index;
    private int control_index;
    private String control_type = "";
    private String para_name = "";
    private String para_value = "";
    private String para_unit = "";
    private String para_info = "";
    private String para_note = "";
    private int para_status;
    private int para_enable;
    private int switch_type;
    private List<ControlInfo> para_show;

    /**
     * Stores the arguments as given, null strings included; the getters hide those nulls when
     * reading.
     */
    public ControlTable(String address, int device_type, int device_index, int control_index, String control_type, String para_name, String para_value,
                        String para_unit, String para_info, String para_note, int para_status, int para_enable, int switch_type,
                        List<ControlInfo> para_show) {
        this.address = address;
        this.device_type = device_type;
        this.device_index = device_index;
        this.control_index = control_index;
        this.control_type = control_type;
        this.para_name = para_name;
        this.para_value = para_value;
        this.para_unit = para_unit;
        this.para_info = para_info;
        this.para_note = para_note;
        this.para_status = para_status;
        this.para_enable = para_enable;
        this.switch_type = switch_type;
        this.para_show = para_show;
    }

    /**
     * Reads fields in the order writeToParcel writes them, so a new field has to be inserted at
     * the same position in both methods.
     */
    protected ControlTable(Parcel in) {
        address = in.readString();
        device_type = in.readInt();
        device_index = in.readInt();
        control_index = in.readInt();
        control_type = in.readString();
        para_name = in.readString();
        para_value = in.readString();
        para_unit = in.readString();
        para_info = in.readString();
        para_note = in.readString();
        para_status = in.readInt();
        para_enable = in.readInt();
        switch_type = in.readInt();
        // Rebuilds the entries with ControlInfo.CREATOR. A null list written by writeTypedList
        // reads back as null, not as an empty list.
        para_show = in.createTypedArrayList(ControlInfo.CREATOR);
    }

    public static final Creator<ControlTable> CREATOR = new Creator<ControlTable>() {
        @Override
        public ControlTable createFromParcel(Parcel in) {
            return new ControlTable(in);
        }

        @Override
        public ControlTable[] newArray(int size) {
            return new ControlTable[size];
        }
    };

    public String getAddress() {
        return getStringVal(address);
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getDevice_index() {
        return device_index;
    }

    public int getControl_index() {
        return control_index;
    }

    public String getControl_type() {
        return getStringVal(control_type);
    }

    public String getPara_name() {
        return getStringVal(para_name);
    }

    public String getPara_value() {
        return getStringVal(para_value);
    }

    public String getPara_unit() {
        return getStringVal(para_unit);
    }

    public String getPara_info() {
        return getStringVal(para_info);
    }

    public String getPara_note() {
        return getStringVal(para_note);
    }

    /**
     * The only setter. It maps null to an empty string so the note keeps a non-null value after
     * the change.
     */
    public void setPara_note(String para_note) {
        this.para_note = para_note == null ? "" : para_note;
    }

    public int getPara_status() {
        return para_status;
    }

    public int getPara_enable() {
        return para_enable;
    }

    public int getSwitch_type() {
        return switch_type;
    }

    public List<ControlInfo> getPara_show() {
        return para_show;
    }

    public static Creator<ControlTable> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeInt(device_type);
        dest.writeInt(device_index);
        dest.writeInt(control_index);
        dest.writeString(control_type);
        dest.writeString(para_name);
        dest.writeString(para_value);
        dest.writeString(para_unit);
        dest.writeString(para_info);
        dest.writeString(para_note);
        dest.writeInt(para_status);
        dest.writeInt(para_enable);
        dest.writeInt(switch_type);
        dest.writeTypedList(para_show);
    }

    /**
     * Shared null-to-empty mapping behind every String getter of this class.
     */
    private String getStringVal(String s){
        if (s == null) {
            return "";
        }else{
            return s;
        }
    }
}
