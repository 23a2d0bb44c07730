/*
 * Holds one monitored parameter, identified by paraType and paraIndex, together with its string
 * reading, axis bounds, four warning thresholds, feature flags and a sort order. It can be passed
 * between Android components as a Parcelable. equals and hashCode use only the type and index,
 * while compareTo uses only order, so entries with the same order need not be equal and equal
 * entries may hold different orders. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order.
 */
package com.zendalix.ac.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class ParaIndex implements Parcelable, Comparable<ParaIndex> {
    private int paraType;
    private int paraIndex;
    /**
     * name and value start empty, but the setters and the Parcel constructor can set them to null;
     * the getters return "" in that case.
     */
    private String name = "";
    private String value = "";
    private double low; // 坐標軸最小值
    private double high; // 坐標軸最大值
    /**
     * Four warning thresholds; this class only stores and parcels them and enforces no order
     * between them or against low and high.
     */
    private double highWarn;
    private double highEarlyWarn;
    private double lowWarn;
    private double lowEarlyWarn;
    private String url;
    /**
     * Set by the features constructor or by setters: fft from "velocityFFT", accfft from
     * "accelerationFFT", kurtosis from "kurtosis".
     */
    private boolean fft;
    private boolean accfft;
    private boolean kurtosis;

    private boolean isXYZAxis;

    /**
     * Sort key for compareTo; it plays no part in equals or hashCode.
     */
    private int order;

    private static final String VelocityFFT = "velocityFFT";
    private static final String AccelerationFFT = "accelerationFFT";
    private static final String Kurtosis = "kurtosis";

    public ParaIndex(int paraType) {
        this.paraType = paraType;
    }

    public ParaIndex(int paraType, int paraIndex) {
        this.paraType = paraType;
        this.paraIndex = paraIndex;
    }

    public ParaIndex(int paraType, int paraIndex, String name) {
        this.paraType = paraType;
        this.paraIndex = paraIndex;
        this.name = name;
    }

    public ParaIndex(int paraType, int paraIndex, boolean isXYZAxis) {
        this.paraType = paraType;
        this.paraIndex = paraIndex;
        this.isXYZAxis = isXYZAxis;
    }

    /**
     * Each feature name is matched as a case-sensitive substring anywhere in features, so
     * "velocityFFT,kurtosis" sets fft and kurtosis and leaves accfft false, and a null or empty
     * string sets none. "accelerationFFT" does not contain "velocityFFT", so the two checks do not
     * overlap.
     */
    public ParaIndex(int paraType, int paraIndex, String name, String features) {
        this(paraType, paraIndex, name);
        if (!TextUtils.isEmpty(features)) {
            if (features.contains(VelocityFFT)) {
                fft = true;
            }
            if (features.contains(AccelerationFFT)) {
                accfft = true;
            }
            if (features.contains(Kurtosis)) {
                kurtosis = true;
            }
        }
    }

    public int getParaType() {
        return paraType;
    }

    public void setParaType(int paraType) {
        this.paraType = paraType;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public String getName() {
        if (name == null) return "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isXYZAxis() {
        return isXYZAxis;
    }

    public boolean isFft() {
        return fft;
    }

    public void setFft(boolean fft) {
        this.fft = fft;
    }

    public boolean isAccfft() {
        return accfft;
    }

    public void setAccfft(boolean accfft) {
        this.accfft = accfft;
    }

    public boolean isKurtosis() {
        return kurtosis;
    }

    public void setKurtosis(boolean kurtosis) {
        this.kurtosis = kurtosis;
    }

    // 對外提供的String類型的值,其他別用
    public String getValue() {
        if (value == null) return "";
        return value;
    }

    /**
     * Parses the raw value; a null value or unparsable text such as "n/a" returns 0, so a result
     * of 0 may be a real zero or a failed parse.
     */
    public double getValueD() {
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            return 0;
        }
    }


    public void setValue(String value) {
        this.value = value;
    }

    public double getLow() {
        return low;
    }

    /**
     * Moves the lower bound 10% further down: 10 gives 9 and -10 gives -11, while 0 stays 0
     * because no percentage moves it.
     */
    public double getExpandLow() {
        return low * (low > 0 ? 0.9 : 1.1);
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHigh() {
        return high;
    }

    /**
     * Moves the upper bound 10% further up: 10 gives 11 and -10 gives -9, while 0 stays 0.
     */
    public double getExpandHigh() {
        return high * (high > 0 ? 1.1 : 0.9);
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getHighWarn() {
        return highWarn;
    }

    public void setHighWarn(double highWarn) {
        this.highWarn = highWarn;
    }

    public double getHighEarlyWarn() {
        return highEarlyWarn;
    }

    public void setHighEarlyWarn(double highEarlyWarn) {
        this.highEarlyWarn = highEarlyWarn;
    }

    public double getLowWarn() {
        return lowWarn;
    }

    public void setLowWarn(double lowWarn) {
        this.lowWarn = lowWarn;
    }

    public double getLowEarlyWarn() {
        return lowEarlyWarn;
    }

    public void setLowEarlyWarn(double lowEarlyWarn) {
        this.lowEarlyWarn = lowEarlyWarn;
    }

    public String getUrl() {
        if (url == null) return "";
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParaIndex index = (ParaIndex) o;

        // Only type and index decide equality; name, value, bounds, thresholds, flags and order
        // are ignored.
        if (paraType != index.paraType) return false;
        return paraIndex == index.paraIndex;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects hash alike: type 2
        // and index 3 give 31*2+3 = 65.
        int result = paraType;
        result = 31 * result + paraIndex;
        return result;
    }

    @Override
    public int compareTo(@NonNull ParaIndex index) {
        // Ascending by order; Integer.compare avoids the overflow that subtracting extreme values
        // could hit.
        return Integer.compare(this.order, index.getOrder());
    }

    /**
     * Android requires this static CREATOR for a Parcelable; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<ParaIndex> CREATOR = new Creator<ParaIndex>() {
        @Override
        public ParaIndex createFromParcel(Parcel in) {
            return new ParaIndex(in);
        }

        @Override
        public ParaIndex[] newArray(int size) {
            return new ParaIndex[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: two ints, two strings, six
     * doubles, three flag bytes, order, url, then the axis flag. A new field must go at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    protected ParaIndex(Parcel in) {
        paraType = in.readInt();
        paraIndex = in.readInt();
        name = in.readString();
        value = in.readString();
        low = in.readDouble();
        high = in.readDouble();
        highWarn = in.readDouble();
        highEarlyWarn = in.readDouble();
        lowWarn = in.readDouble();
        lowEarlyWarn = in.readDouble();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        fft = in.readByte() != 0;
        accfft = in.readByte() != 0;
        kurtosis = in.readByte() != 0;
        order = in.readInt();
        url = in.readString();
        isXYZAxis = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paraType);
        dest.writeInt(paraIndex);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeDouble(low);
        dest.writeDouble(high);
        dest.writeDouble(highWarn);
        dest.writeDouble(highEarlyWarn);
        dest.writeDouble(lowWarn);
        dest.writeDouble(lowEarlyWarn);
        dest.writeByte((byte) (fft ? 1 : 0));
        dest.writeByte((byte) (accfft ? 1 : 0));
        dest.writeByte((byte) (kurtosis ? 1 : 0));
        dest.writeInt(order);
        dest.writeString(url);
        dest.writeByte((byte) (isXYZAxis ? 1 : 0));
    }
}
