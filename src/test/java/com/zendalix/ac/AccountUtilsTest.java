/*
 * Tests AccountUtils against the default SharedPreferences, where accounts are stored as one JSON
 * map under ACCOUNTS_SP_KEY, keyed by address. The test seeds one account by hand, then saves a
 * new account and a replacement for the seeded one, and removes an account by address. Null
 * arguments are passed to both save and remove, and must change nothing. It ends by reading the
 * raw stored string.
 */
package com.zendalix.ac;

import android.preference.PreferenceManager;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AccountUtils' rules: accounts are read from the preferences, saved, replaced and removed by address. */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void saveReplaceAndRemoveByAddress() {
        // commit() writes synchronously, so the following read already sees the seeded map.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ACCOUNTS_SP_KEY", "{\"2000.14.0.0.1\":{\"username\":\"ag300demo\",\"password\":\"demo1234\","
                        + "\"address\":\"2000.14.0.0.1\",\"alias\":\"Plant 1\"}}").commit();
        assertEquals("Plant 1", AccountUtils.getAccount("2000.14.0.0.1").getAlias());

        AccountUtils.saveAccount(new SimpleAccount("ag300lab", "lab5678", "127.0.0.1:49999", "Lab"));
        // Same address as the seeded account, so it replaces that entry and keeps the count at 2
        // rather than 3.
        AccountUtils.saveAccount(new SimpleAccount("other", "pw", "2000.14.0.0.1", "Plant 2"));
        AccountUtils.saveAccount(null);
        assertEquals(2, AccountUtils.getAccounts().size());
        assertEquals("other", AccountUtils.getAccount("2000.14.0.0.1").getUsername());
        assertEquals("Plant 2", AccountUtils.getAccount("2000.14.0.0.1").getAlias());

        // Only the address is matched; the username and the null password don't matter.
        AccountUtils.removeAccount(new SimpleAccount("anyone", null, "127.0.0.1:49999"));
        AccountUtils.removeAccount(null);
        assertNull(AccountUtils.getAccount("127.0.0.1:49999"));
        assertEquals(1, AccountUtils.getAccounts().size());

        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ACCOUNTS_SP_KEY", "");
        assertTrue(stored, stored.contains("\"username\":\"other\"") && stored.contains("\"alias\":\"Plant 2\""));
        // The removed address is gone from storage, and no isRegistered field is written.
        assertFalse(stored, stored.contains("127.0.0.1:49999") || stored.contains("isRegistered"));
    }
}
