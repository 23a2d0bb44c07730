/*
 * Turns a command code received from a remote address into a response object and defines the
 * payload model for the one command it handles. processResponse picks the response class from the
 * code, and setData on that object decodes the payload bytes through GsonUtil into an
 * AllParaListInfo. Its para_list holds per-type items, each of which holds per-index items with
 * their own Statistics lists. Only Statistics is Parcelable, so single data points can also be
 * passed through Android Parcels.
 */
package com.ralrarel.sdk.app.pro3200;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.utils.GsonUtil;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

public class Pro3200Response {

    /**
     * Command code of the only reply that processResponse recognises; PPQueryParaListACK passes
     * the same value to its AbstractResponse constructor.
     */
    public final static short ACK_IDP_TO_MFCB_QUERY_PARA_LIST = 0x5800;

    private static final String TAG = "Pro3200Response";

    /**
     * Returns null for every cmd except ACK_IDP_TO_MFCB_QUERY_PARA_LIST; address is logged and
     * handed unchanged to the response.
     */
    public static AbstractResponse processResponse(@NonNull String address, short cmd )
    {
        AbstractResponse response = null;

        // The switch has no default branch, so unknown codes leave response null; adding a command
        // means adding a case and a response class.
        switch ( cmd )
        {
            case ACK_IDP_TO_MFCB_QUERY_PARA_LIST:
                LogUtil.d(TAG, "processResponse : PPQueryParaListACK : ", address );
                response = new PPQueryParaListACK( address );
                break;
        }

        return response;
    }

    public static class PPQueryParaListACK extends AbstractResponse {
	// query para list ...
        public AllParaListInfo mAllParaListInfo = null;

        public PPQueryParaListACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_PARA_LIST);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            // Replaces mAllParaListInfo on each call; if GsonUtil throws, the assignment never
            // happens, the field keeps its old value and the exception propagates to the caller.
            mAllParaListInfo = GsonUtil.toObj(AllParaListInfo.class, bytes);
        }

    }

    /**
     * Top of the decoded tree; nothing here gives para_list a default, so it stays null until
     * decoding sets it.
     */
    public static class AllParaListInfo implements Serializable{
        private static final long serialVersionUID = 2499962560399386050L;

        @Expose
        public int result;
        @Expose
        public int para_type;
        @Expose
        public int para_index;
        @Expose
        public int statistics_type;
        @Expose
        public  List<ParaListTypeItemInfo> para_list;
    }

    public static class ParaListTypeItemInfo implements Serializable{

        private static final long serialVersionUID = 8152575160568359306L;

        @Expose
        public int para_type;
        @Expose
        public List<ParaListIndexItemInfo> list;

    }

    public static class ParaListIndexItemInfo implements Serializable{

        private static final long serialVersionUID = 3852596112306974376L;

        @Expose
        public int para_index;
        @Expose
        public String attribute;
        @Expose
        public String value;
        @Expose
        public List<Statistics> statistics;

    }


    /**
     * A single point and value pair that is both Serializable and Parcelable, so it can travel
     * through either mechanism.
     */
    public static class Statistics implements Serializable, Parcelable {

        private static final long serialVersionUID = 9112031298114466099L;

        @Expose
        public String point;
        @Expose
        public String value;

        public String getPoint() {
            return point;
        }

        public String getValue() {
            return value;
        }

        /**
         * Public no-argument constructor; the only other constructor is protected and takes a
         * Parcel.
         */
        public Statistics(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes point first, then value; the Parcel constructor reads them in the same order,
            // so the two must change together.
            dest.writeString(this.getPoint());
            dest.writeString(this.getValue());
        }

        public static final Creator<Statistics> CREATOR = new Creator<Statistics>(){

            @Override
            public Statistics createFromParcel(Parcel source) {
                return new Statistics(source);
            }

            @Override
            public Statistics[] newArray(int size) {
                return new Statistics[size];
            }
        };

        protected Statistics(Parcel source) {
            point = source.readString();
            value = source.readString();
        }
    }
}
