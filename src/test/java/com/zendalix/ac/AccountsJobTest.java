/*
 * Drives the app through AppHost with a GatewayStub and one saved account, so launching shows
 * MainActivity. The test adds the lab account through the drawer, first with an empty address and
 * then with the stub's TCP address. It lists both accounts as online, edits the lab alias, and
 * deletes both by swiping. After each step it checks AccountUtils, the visible texts and the
 * stub's sessions. Deleting the last account returns to LoginActivity, and pressing back there
 * leaves no activity and no ResidentService.
 */
package com.zendalix.ac;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.activity.AccountsActivity;
import com.zendalix.ac.activity.AddAccountActivity;
import com.zendalix.ac.activity.LoginActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.service.ResidentService;
import com.zendalix.ac.utils.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import gatewaystub.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A user with the demo gateway saved adds the lab gateway (TCP) from the drawer, lists both, edits one,
 * deletes both by swiping; the last delete returns to login, and back there exits the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {

    private GatewayStub gw;

    @After
    public void tearDown() {
        // gw is assigned as the test's first step; tearDown stops it.
        gw.stop();
    }

    @Test
    public void addEditListAndDelete() throws Exception {
        gw = AppHost.startGateway();
        // Saved before launch, so the app starts with one account and opens MainActivity.
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", "2000.14.0.0.1", "Plant 1"));
        AppHost host = new AppHost().grantAllPermissions();
        host.launch();
        host.runUntil(MainActivity.class, 5000);

        menu(host, R.id.main_menu_add_btn);
        host.runUntil(AddAccountActivity.class, 5000);
        // The stub's TCP port is only known after it starts, so the address is built here.
        String lab = "127.0.0.1:" + gw.getTcpPort();
        fill(host, "ag300lab", "lab5678", "", "Lab");
        host.top().findViewById(R.id.login_save_btn).performClick();
        // With an empty address, saving shows the validation toast and stores nothing, so the
        // count stays 1.
        assertEquals(text(R.string.validate_address_empty_txt), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountUtils.getAccounts().size());
        fill(host, "ag300lab", "lab5678", lab, "Lab");
        host.top().findViewById(R.id.login_save_btn).performClick();
        host.runUntil(MainActivity.class, 5000);
        assertEquals("Lab", AccountUtils.getAccount(lab).getAlias());

        menu(host, R.id.main_menu_devices_btn);
        host.runUntil(AccountsActivity.class, 5000);
        // Each row shows alias, status and "Delete", with the newly added lab account first;
        // "Online" for both means each has a live session.
        waitTexts(host, Arrays.asList("Lab", "Online", "Delete", "Plant 1", "Online", "Delete"));
        assertTrue(gw.command("sessions").contains("-> ag300lab"));

        // Tapping a row's content layout opens the editor for that account.
        rows(host).getChildAt(0).findViewById(R.id.swipe_content_layout).performClick();
        host.runUntil(AddAccountActivity.class, 5000);
        assertEquals(Arrays.asList("Edit account", "ag300lab", "lab5678", lab, "Lab"), fields(host));
        // The address field is disabled when editing, since the address is the account's key.
        assertFalse(host.top().findViewById(R.id.login_address_et).isEnabled());
        fill(host, "ag300lab", "lab5678", lab, "Lab 2");
        host.top().findViewById(R.id.login_save_btn).performClick();
        host.runUntil(AccountsActivity.class, 5000);
        waitTexts(host, Arrays.asList("Lab 2", "Online", "Delete", "Plant 1", "Online", "Delete"));
        assertEquals("Lab 2", AccountUtils.getAccount(lab).getAlias());

        View row = rows(host).getChildAt(0);
        swipe(row);
        // Lets the swipe settle; a positive scroll offset shows the delete menu was revealed.
        host.run(300);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.swipe_menu_layout).performClick();
        waitTexts(host, Arrays.asList("Plant 1", "Online", "Delete"));
        assertNull(AccountUtils.getAccount(lab));
        // Polls for up to 3 s until the stub drops the deleted account's session.
        long end = System.currentTimeMillis() + 3000;
        while (gw.command("sessions").contains("ag300lab") && System.currentTimeMillis() < end) {
            host.run(50);
        }
        assertFalse(gw.command("sessions").contains("ag300lab"));

        row = rows(host).getChildAt(0);
        swipe(row);
        row.findViewById(R.id.swipe_menu_layout).performClick();
        // Deleting the last account returns to login; run(200) then lets pending work finish
        // before the checks.
        host.runUntil(LoginActivity.class, 3000);
        host.run(200);
        assertTrue(AccountUtils.getAccounts().isEmpty());
        // Back on login leaves no activity and stops ResidentService.
        host.back();
        assertNull(host.top());
        assertNull(host.service(ResidentService.class));
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Triggers the drawer item as if it were tapped; flags 0 means no extra behaviour.
     */
    private static void menu(AppHost host, int item) {
        ((NavigationView) host.top().findViewById(R.id.main_menu)).getMenu().performIdentifierAction(item, 0);
    }

    private static RecyclerView rows(AppHost host) {
        return host.top().findViewById(R.id.account_lv);
    }

    /** The screen's title and its texts below it, once they are the given ones (within 4 s). */
    private static void waitTexts(AppHost host, List<String> rows) throws Exception {
        long end = System.currentTimeMillis() + 4000;
        List<String> texts;
        do {
            host.run(100);
            texts = host.visibleTexts();
            // Drops the first text, which is the screen's title.
            texts = texts.subList(1, texts.size());
        } while (!texts.equals(rows) && System.currentTimeMillis() < end);
        assertEquals(rows, texts);
    }

    /** A finger moving 300 px to the left across the row. */
    private static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the row's right edge, halfway down. For a 1080 px row the finger
        // goes from 1070 to 770.
        float x = row.getWidth() - 10;
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 px, 10 ms apart, followed by the up at 300 px to the left at 110 ms.
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /**
     * The alias is typed into login_server_et.
     */
    private static void fill(AppHost host, String user, String password, String address, String alias) {
        View form = host.top().findViewById(R.id.login_form_rlayout);
        ((EditText) form.findViewById(R.id.login_account_et)).setText(user);
        ((EditText) form.findViewById(R.id.login_password_et)).setText(password);
        ((EditText) form.findViewById(R.id.login_address_et)).setText(address);
        ((EditText) form.findViewById(R.id.login_server_et)).setText(alias);
    }

    private static List<String> fields(AppHost host) {
        View form = host.top().findViewById(R.id.login_form_rlayout);
        // The title comes from the window's decor view, followed by the four form fields in the
        // order fill() writes them.
        return Arrays.asList(((TextView) host.top().getWindow().getDecorView().findViewById(R.id.title_title)).getText().toString(),
                ((EditText) form.findViewById(R.id.login_account_et)).getText().toString(),
                ((EditText) form.findViewById(R.id.login_password_et)).getText().toString(),
                ((EditText) form.findViewById(R.id.login_address_et)).getText().toString(),
                ((EditText) form.findViewById(R.id.login_server_et)).getText().toString());
    }
}
