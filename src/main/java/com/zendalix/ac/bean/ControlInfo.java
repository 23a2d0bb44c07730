/*
 * Parcelable wrapper around one display string, which is written to and read from the parcel as a
 * single string. getShow_info returns an empty string instead of null, which covers a null passed
 * to the public constructor and a null read back from a parcel.
 */
package com.zendalix.ac.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlInfo implements Parcelable {

    private String show_info = "";

    protected ControlInfo(Parcel in) {
        show_info = in.readString();
    }

    public ControlInfo(String show_info) {
        this.show_info = show_info;
    }

    public static final Creator<ControlInfo> CREATOR = new Creator<ControlInfo>() {
        @Override
        public ControlInfo createFromParcel(Parcel in) {
            return new ControlInfo(in);
        }

        @Override
        public ControlInfo[] newArray(int size) {
            return new ControlInfo[size];
        }
    };

    public String getShow_info() {
        if (show_info == null) {
            return "";
        }
        return show_info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(show_info);
    }
}
