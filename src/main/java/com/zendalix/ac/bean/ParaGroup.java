/*
 * Parcelable bundle of up to three ParaIndex entries, one for each axis, identified by a group id.
 * The three isSupport checks report whether any present axis has the matching capability, skipping
 * axes that are null. Equality and hashing use only the three axis entries and ignore the id,
 * while compareTo orders groups by id alone, so sorting and equality answer different questions.
 * The parcel constructor reads the id and then x, y and z in the order writeToParcel writes them.
 */
package com.zendalix.ac.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

//参数组合（包含x，y，z轴同一个参数）
public class ParaGroup implements Parcelable, Comparable<ParaGroup> {

    //参数组合项标识
    private int paraGroupId;

    //x轴参数
    private ParaIndex xParaIndex;

    //y轴参数
    private ParaIndex yParaIndex;

    //z轴参数
    private ParaIndex zParaIndex;

    /**
     * Each axis is restored with ParaIndex's class loader, and an axis written as null reads back
     * as null.
     */
    protected ParaGroup(Parcel in) {
        paraGroupId = in.readInt();
        xParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
        yParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
        zParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
    }

    /**
     * All three axes start out null and are filled in through the setters.
     */
    public ParaGroup(int paraGroupId) {
        this.paraGroupId = paraGroupId;
    }

    public static final Creator<ParaGroup> CREATOR = new Creator<ParaGroup>() {
        @Override
        public ParaGroup createFromParcel(Parcel in) {
            return new ParaGroup(in);
        }

        @Override
        public ParaGroup[] newArray(int size) {
            return new ParaGroup[size];
        }
    };

    public int getParaGroupId() {
        return paraGroupId;
    }

    public ParaIndex getXParaIndex() {
        return xParaIndex;
    }

    public void setXParaIndex(ParaIndex xParaIndex) {
        this.xParaIndex = xParaIndex;
    }

    public ParaIndex getYParaIndex() {
        return yParaIndex;
    }

    public void setYParaIndex(ParaIndex yParaIndex) {
        this.yParaIndex = yParaIndex;
    }

    public ParaIndex getZParaIndex() {
        return zParaIndex;
    }

    public void setZParaIndex(ParaIndex zParaIndex) {
        this.zParaIndex = zParaIndex;
    }

    //	是否支持频率频谱功能
    public boolean isSupportSpeedFFT() {
        // Checks x, then y, then z, and stops at the first axis that supports FFT. With x null, y
        // without FFT and z with FFT, the result is true.
        boolean isSupport = false;
        if (xParaIndex != null && xParaIndex.isFft()) {
            isSupport = true;
        } else if (yParaIndex != null && yParaIndex.isFft()) {
            isSupport = true;
        } else if (zParaIndex != null && zParaIndex.isFft()) {
            isSupport = true;
        }
        return isSupport;
    }

    //	是否支持加速度频率频谱功能
    public boolean isSupportAcceleFFT() {
        // Same axis-by-axis scan as isSupportSpeedFFT, using each entry's acceleration FFT flag
        // instead.
        boolean isSupport = false;
        if (xParaIndex != null && xParaIndex.isAccfft()) {
            isSupport = true;
        } else if (yParaIndex != null && yParaIndex.isAccfft()) {
            isSupport = true;
        } else if (zParaIndex != null && zParaIndex.isAccfft()) {
            isSupport = true;
        }
        return isSupport;
    }

    //    是否支持峭度功能
    public boolean isSupportKurtosis() {
        // Same scan again, using each entry's kurtosis flag.
        boolean isSupport = false;
        if (xParaIndex != null && xParaIndex.isKurtosis()) {
            isSupport = true;
        } else if (yParaIndex != null && yParaIndex.isKurtosis()) {
            isSupport = true;
        } else if (zParaIndex != null && zParaIndex.isKurtosis()) {
            isSupport = true;
        }
        return isSupport;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paraGroupId);
        dest.writeParcelable(xParaIndex, flags);
        dest.writeParcelable(yParaIndex, flags);
        dest.writeParcelable(zParaIndex, flags);
    }

    /**
     * 按x，y，z轴参数比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParaGroup that = (ParaGroup) o;

        // Compares each axis null-safely, so two null axes count as equal and a null axis never
        // equals a present one.
        if (xParaIndex != null ? !xParaIndex.equals(that.xParaIndex) : that.xParaIndex != null) {
            return false;
        }
        if (yParaIndex != null ? !yParaIndex.equals(that.yParaIndex) : that.yParaIndex != null) {
            return false;
        }
        return zParaIndex != null ? zParaIndex.equals(that.zParaIndex) : that.zParaIndex == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the multiplier 31, so equal
        // groups always hash alike. The id is left out because equals ignores it.
        int result = xParaIndex != null ? xParaIndex.hashCode() : 0;
        result = 31 * result + (yParaIndex != null ? yParaIndex.hashCode() : 0);
        result = 31 * result + (zParaIndex != null ? zParaIndex.hashCode() : 0);
        return result;
    }

    /**
     * 参数组合项ID排序
     */
    @Override
    public int compareTo(@NonNull ParaGroup o) {
        // Orders by id only, ascending, and never looks at the axes.
        return Integer.compare(paraGroupId, o.getParaGroupId());
    }
}
