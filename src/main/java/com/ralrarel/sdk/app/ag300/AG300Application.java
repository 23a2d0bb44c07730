package com.ralrarel.sdk.app.ag300;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.protocol.AbstractResponse;

import java.util.Properties;

/**
 * Device settings for the AG300 app, given to the SDK through AbstractApplication overrides;
 * every value is a fixed constant. The app's Application class extends this one and supplies its
 * own customer id.
 */
public class AG300Application extends AbstractApplication
{
    private static final String LT_REGISTER_HOST = "longtooth.register.host";

    @Override
    public NetManagerType netManagerType()
    {
        return NetManagerType.Multi;
    }

    /**
     * A register host already set as a System property (for example 127.0.0.1 for a local run)
     * wins over the parent's default host.
     */
    @Override
    public Properties getLTProperties()
    {
        Properties p = super.getLTProperties();
        String host = System.getProperty(LT_REGISTER_HOST);
        if (host != null && !host.isEmpty()) {
            p.setProperty(LT_REGISTER_HOST, host);
        }
        return p;
    }

    @Override
    public String[] getCryptCodeBook()
    {
        return AG300_CODE_BOOK;
    }

    @Override
    public boolean autoPnp()
    {
        return false;
    }

    @Override
    public int getIPV4Port()
    {
        return 49999;
    }

    @Override
    public AbstractResponse processCustomerResponse(@NonNull String remoteAddr, short cmd)
    {
        // Returns null for any cmd that AG300Response does not handle, so callers must check the
        // result.
        return AG300Response.processResponse(remoteAddr, cmd);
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
        return 2000;
    }

    @Override
    public byte getPnpUnitType()
    {
        return 4;
    }

    @Override
    public byte getPnpUnitSubType()
    {
        return 1;
    }

    /**
     * The app overrides this with its own customer id.
     */
    @Override
    public byte getCustomerId()
    {
        return 0;
    }

    @Override
    public byte getDevieType()
    {
        return 0x4;
    }

    @Override
    public byte getVersion()
    {
        return 0x1;
    }

    /**
     * The same array instance is returned on every call, so a write into it changes the code book
     * for every later caller. The gateway stand-in keeps the same list in its data file.
     */
    private static final String[] AG300_CODE_BOOK = {"AG300_CODE_BOOK_KEY_0", "AG300_CODE_BOOK_KEY_1", "AG300_CODE_BOOK_KEY_2", "AG300_CODE_BOOK_KEY_3", "AG300_CODE_BOOK_KEY_4"};

    private static final String LongTooth_AppKey = "AG300_LONGTOOTH_APP_KEY";
}
