/*
 * Extends the registration data of a SimpleAccount with the runtime state kept for a connection:
 * auto re-register and PnP flags, connection state, last registration time and a count of
 * unanswered keep-alives. Construction copies the four account strings and the original creation
 * time. Every setter returns this, so updates can be chained.
 */
package com.ralrarel.sdk.beans;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 内部账号;即注册到SDK的唯一Key
 *
 */
public final class InnerAccount extends SimpleAccount
{
    // 自动重连
    private boolean autoRegister = false;
    // pnp连接
    private boolean autoPnp = false;
    // 当前是否已连接上
    private boolean isConnected = false;
    // 最后一次注册时间
    private long lastRegisterTime = 0;
    // 已发送的未被回复的保活包次数
    private long misKeepAliveTimes = 0;

    private static final long serialVersionUID = -6427152431655541140L;

    /**
     * 约定：自动重连必须是在注册的前提下
     * @param simpleAccount 简单的账号信息
     * @param autoRegister  是否自动重新连接(密码为空时不自动重连）
     * @param autoPnp       是否pnp连接
     */
    public InnerAccount( @NonNull SimpleAccount simpleAccount, boolean autoRegister, boolean autoPnp)
    {
        super( simpleAccount.getUsername(), simpleAccount.getPassword(), simpleAccount.getAddress(), simpleAccount.getAlias());
        // Auto re-register needs a password, so a null or empty password turns a requested true
        // into false. isAutoRegister applies the same test again, so a later setPassword with an
        // empty value also disables it.
        this.autoRegister = autoRegister && ( !TextUtils.isEmpty( this.password ));

        // Overrides the current time that the super constructor set. isRegistered is not copied
        // and starts false.
        this.createTimeMillis = simpleAccount.getCreateTimeMillis(); // 继承原有的创建时间戳

        this.autoPnp = autoPnp;

    }

    public InnerAccount( @NonNull SimpleAccount simpleAccount, boolean autoRegister)
    {
        this(simpleAccount, autoRegister, false );

    }

    public InnerAccount setPassword ( String password )
    {
        this.password = password;
        return this;
    }

    public InnerAccount setAutoRegister ( boolean autoRegister )
    {
        // Stored as given; the password check happens when the flag is read.
        this.autoRegister = autoRegister;
        return this;
    }

    public boolean isAutoRegister ()
    {
        return autoRegister && ( !TextUtils.isEmpty( this.password ));
    }

    public InnerAccount setAutoPnp ( boolean autoPnp )
    {
        this.autoPnp = autoPnp;
        return this;
    }

    public boolean isAutoPnp ()
    {
        return autoPnp;
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    public long getLastRegisterTime()
    {
        return lastRegisterTime;
    }

    public long getMisKeepAliveTimes()
    {
        return misKeepAliveTimes;
    }

    public InnerAccount setConnected( boolean connected ) {
        isConnected = connected;
        return this;

    }

    public InnerAccount setRegistered( boolean registered ) {
        isRegistered = registered;
        return this;

    }

    public InnerAccount setLastRegisterTime( long lastRegisterTime ) {
        this.lastRegisterTime = lastRegisterTime;
        return this;
    }

    /**
     * Adds the given amount to the running count; resetMisKeepaliveTimes sets it back to zero.
     */
    public InnerAccount plusMisKeepaliveTimes( long misKeepAliveTimes ) {
        this.misKeepAliveTimes += misKeepAliveTimes;
        return this;
    }

    public InnerAccount resetMisKeepaliveTimes() {
        this.misKeepAliveTimes = 0;
        return this;
    }

}
