/*
 * Supplies the fixed settings that the AbstractApplication base reads for this device profile,
 * covering networking, PnP identity, LongTooth credentials and the crypt code book. Almost every
 * override returns a constant. getLTProperties defers to the base class, and
 * processCustomerResponse hands each incoming command code to Pro3200Response, so parsing for a
 * new command belongs there rather than here.
 */
package com.ralrarel.sdk.app.pro3200;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.protocol.AbstractResponse;

import java.util.Properties;

public class Pro3200Application extends AbstractApplication
{
    @Override
    public NetManagerType netManagerType()
    {
        return NetManagerType.Single;
    }

    @Override
    public Properties getLTProperties()
    {
        return super.getLTProperties();
    }

    @Override
    public String[] getCryptCodeBook()
    {
        return Pro3200_CODE_BOOK;
    }

    @Override
    public boolean autoPnp()
    {
        return true;
    }

    @Override
    public int getIPV4Port()
    {
        return 48995;
    }

    /**
     * Returns whatever Pro3200Response builds, which is null for every cmd other than
     * ACK_IDP_TO_MFCB_QUERY_PARA_LIST.
     */
    @Override
    public AbstractResponse processCustomerResponse(@NonNull String remoteAddr, short cmd)
    {
        return Pro3200Response.processResponse(remoteAddr, cmd);
    }

    @Override
    public int getLTAppId()
    {
        return 14;
    }

    @Override
    public String getLTAppKey()
    {
        return LongTooth_AppKey;
    }

    @Override
    public int getLTDevId()
    {
        return 1000;
    }

    @Override
    public byte getPnpUnitType()
    {
        return 3;
    }

    @Override
    public byte getPnpUnitSubType()
    {
        return 3;
    }

    @Override
    public byte getCustomerId()
    {
        return 0;
    }

    @Override
    public byte getDevieType()
    {
        return 0x3;
    }

    @Override
    public byte getVersion()
    {
        return 0x3;
    }

    /**
     * getCryptCodeBook returns this same array instance on every call, so writing into it changes
     * what every later caller sees.
     */
    private static final String[] Pro3200_CODE_BOOK = {"CODE_BOOK_KEY_PLACEHOLDER_1", "CODE_BOOK_KEY_PLACEHOLDER_2", "CODE_BOOK_KEY_PLACEHOLDER_3", "CODE_BOOK_KEY_PLACEHOLDER_4", "CODE_BOOK_KEY_PLACEHOLDER_5"};

    private static final String LongTooth_AppKey = "YOUR_LONGTOOTH_APP_KEY";
}
