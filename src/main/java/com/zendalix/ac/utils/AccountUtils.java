/*
 * Keeps device accounts keyed by address in an in-memory map that is filled once from default
 * SharedPreferences as JSON and written back whole after each change. readAccounts returns the
 * live map, so the getters, saveAccount and removeAccount all work on the same shared instance.
 */
package com.zendalix.ac.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.app.App;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description : 设备账号工具类 <br>
 */
public class AccountUtils {

    private static final String TAG = "AccountUtils";
    private static final String ACCOUNTS_SP_KEY = "ACCOUNTS_SP_KEY";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static final Map<String,SimpleAccount> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicBoolean ATOMIC_BOOLEAN = new AtomicBoolean(false);

    // 读设备账号数据
    public static Map<String,SimpleAccount> readAccounts(){
        // The flag flips before loading, so the stored data is read at most once per process, even
        // when parsing fails.
        if(ATOMIC_BOOLEAN.compareAndSet(false,true)){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            String info = preferences.getString(ACCOUNTS_SP_KEY,"");
            try{
                Type type = new TypeToken<Map<String,SimpleAccount>>() {}.getType();
                Map<String,SimpleAccount> map = GSON.fromJson(info,type);
                // If nothing usable is stored, the exception is swallowed and the map stays empty.
                ACCOUNTS.putAll(map);
            }catch (Exception e){
            }
        }
        // The live map is returned, not a copy; callers that change it change the cache.
        return ACCOUNTS;
    }

    // 保存设备账号数据
    private static void saveAccounts(Map<String,SimpleAccount> accountMap){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        try{
            if(accountMap == null){
                editor.putString(ACCOUNTS_SP_KEY,"");
            }else{
                // The whole map is serialized on every save, not just the changed entry.
                editor.putString(ACCOUNTS_SP_KEY,GSON.toJson(accountMap));
            }
            // apply writes in the background, so the cache is updated before the stored copy.
            editor.apply();// 异步保存
        }catch (Exception e){
        }
    }

    /**
     * 得到设备账号数据
     * @param account 账号地址
     */
    public static SimpleAccount getAccount(String account){
        Map<String,SimpleAccount> accountMap = readAccounts();
        return accountMap.get(account);
    }

    /**
     * 得到所有设备账号数据
     */
    public static Collection<SimpleAccount> getAccounts(){
        Map<String,SimpleAccount> accountMap = readAccounts();
        return accountMap.values();
    }

    /**
     * 保存设备账号数据
     * @param simpleAccount 需要保存的账号
     */
    public static void saveAccount(SimpleAccount simpleAccount){
        if(simpleAccount == null){
            return;
        }
        Map<String,SimpleAccount> accountMap = readAccounts();
        // An account whose address is already present replaces the old entry.
        accountMap.put(simpleAccount.getAddress(),simpleAccount);
        saveAccounts(accountMap);
    }

    /**
     * 删除账号信息
     * @param simpleAccount 需要删除的账号
     */
    public static void removeAccount(SimpleAccount simpleAccount){
        if(simpleAccount == null){
            return;
        }
        Map<String,SimpleAccount> accountMap = readAccounts();
        // Removing an address that is not present still rewrites the stored map unchanged.
        accountMap.remove(simpleAccount.getAddress());
        saveAccounts(accountMap);
    }
}
