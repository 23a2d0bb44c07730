/*
 * Runs on the IntentService worker thread and asks MultiNetManager to auto-register each stored
 * account in turn, keeping this loop off the main thread. The service stops itself once the intent
 * is handled.
 */
package com.zendalix.ac.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.zendalix.ac.utils.AccountUtils;

import java.util.Collection;

public class RegisterService extends IntentService
{
    public RegisterService()
    {
        super("registerService");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        Collection<SimpleAccount> accountlist=AccountUtils.getAccounts();
        for (SimpleAccount simpleAccount : accountlist)
        {
            MultiNetManager.instance().autoRegister(simpleAccount);
        }
    }
}
