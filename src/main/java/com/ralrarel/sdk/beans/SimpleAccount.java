/*
 * Holds the credentials and server address an account registers with, plus whether it is
 * registered and when the object was made. The public constructors chain into the private full
 * constructor, the only path that sets isRegistered and createTimeMillis. New or copied accounts
 * start unregistered with the current time, while clone keeps both values. equals and hashCode
 * rest on address alone, and ifEquals also compares password and username. Parcelling carries only
 * the four strings.
 */
package com.ralrarel.sdk.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 简单的IOT连接账号信息；
 * 即：与服务器端注册时需要的相关信息；
 *
 */
public class SimpleAccount implements Serializable, Cloneable, Parcelable
{
    private static final long serialVersionUID = 5676669710401299767L;

    @Expose
    // 用户名
    protected String username;

    @Expose
    // 登录密码，可为空
    protected String password;

    @Expose
    // 服务器地址,如果为ip地址则必须包含端口信息,如:
    // 192.168.1.133:49999
    protected String address;

    @Expose
    // 服务器别名,用于业务展示
    protected String alias;

    protected boolean isRegistered = false;  // 是否已注册到服务器
    protected long createTimeMillis = 0; // 账号创建时间


    public SimpleAccount(@NonNull String username, String password, @NonNull String address)
    {
        this(username, password, address, null );
    }

    public SimpleAccount(@NonNull String username, String password, @NonNull String address, String alias)
    {
        this(username, password, address, alias, false, System.currentTimeMillis());
    }

    private SimpleAccount(@NonNull String username, String password, @NonNull String address, String alias, boolean isRegistered, long createTimeMillis)
    {
        this.username = username;
        this.password = password;
        this.address = address;
        this.alias = alias;
        this.isRegistered = isRegistered;
        this.createTimeMillis = createTimeMillis;
    }

    /**
     * Reads the strings in writeToParcel's order. isRegistered and createTimeMillis keep their
     * field defaults, false and 0, because the Parcel does not carry them.
     */
    protected SimpleAccount(Parcel cin)
    {
        this.username = cin.readString();
        this.password = cin.readString();
        this.address = cin.readString();
        this.alias = cin.readString();
    }

    public SimpleAccount( @NonNull SimpleAccount account )
    {
        // Unlike clone, this copy drops the registration flag and takes a new creation time.
        this(account.getUsername(), account.getPassword(), account.getAddress(), account.getAlias(), false, System.currentTimeMillis() );
    }

    public final String getUsername() {
        return username;
    }
    public final String getPassword() {
        return password;
    }
    public final String getAddress() {
        return address;
    }
    public final String getServerAlias()
    {
        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // the address; for example, a null alias with address host:port yields host:port.
        if( TextUtils.isEmpty(this.alias))
        {
            return this.address;
        }
        else
        {
            return this.alias;
        }
    }
    public final String getAlias()
    {
        return this.alias;
    }
    public final SimpleAccount setAlias( String alias )
    {
        this.alias = alias;
        return this;
    }
    public final boolean isRegistered() {
        return isRegistered;
    }
    public final long getCreateTimeMillis() {
        return createTimeMillis;
    }


    /**
     * Uses only address, to match equals. A null address gives 31 * 1 + 0 = 31, and two accounts
     * with the same address but different usernames get the same hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Accepts any subclass, so an InnerAccount and a SimpleAccount with the same address are
        // equal.
        if (obj instanceof SimpleAccount == false)
            return false;
        SimpleAccount other = (SimpleAccount) obj;

        if (address == null)
        {
            if (other.address != null)
                return false;
        }
        else if (!address.equals(other.address))
            return false;

        return true;
    }

    @Override
    public final SimpleAccount clone()
    {
        return new SimpleAccount(username, password, address, alias, isRegistered, createTimeMillis);
    }

    /**
     * 完全相同的
     */
    public final boolean ifEquals( SimpleAccount other )
    {
        // Stricter than equals: address, password and username must all match, with null matching
        // only null; alias is ignored.
        if ( this == other)
        {
            return true;
        }

        if (other == null)
        {
            return false;
        }

        if (address == null)
        {
            if (other.address != null)
            {
                return false;
            }
        }
        else if (!address.equals(other.address))
        {
            return false;
        }

        if (password == null)
        {
            if (other.password != null)
            {
                return false;
            }

        } else if(!password.equals(other.password))
        {
            return false;
        }

        if (username == null)
        {
            if (other.username != null)
            {
                return false;
            }
        }
        else if (!username.equals(other.username))
        {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        // Writes username, password, address, then alias; the Parcel constructor reads the same
        // sequence, so both must change together.
        dest.writeString(getUsername());
        dest.writeString(getPassword());
        dest.writeString(getAddress());
        dest.writeString(getAlias());
    }

    public static final Creator<SimpleAccount> CREATOR = new Creator<SimpleAccount>(){

        @Override
        public SimpleAccount createFromParcel(Parcel source) {
            return new SimpleAccount(source);
        }

        @Override
        public SimpleAccount[] newArray(int size) {
            return new SimpleAccount[size];
        }
    };

}
