/*
 * Drives the home screen in one Robolectric test, with a single saved account at port 1 of the
 * loopback. The steps run in a fixed order because each one relies on what the one before left.
 * First the drawer's three screen items, then the feedback item with and without a mail app, then
 * the push broadcast while the home screen is alive. Then the back-press sequence that empties the
 * activity stack, the broadcast again with no activity, and finally the full shutdown.
 */
package com.zendalix.ac;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.zendalix.ac.activity.AccountsActivity;
import com.zendalix.ac.activity.AddAccountActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.activity.NotifySetupActivity;
import com.zendalix.ac.activity.SplashActivity;
import com.zendalix.ac.app.App;
import com.zendalix.ac.service.ResidentService;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.Constants;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's drawer (its screens, the version, the feedback mail), a push notification opened while the home
 * screen runs and after it is gone (PushRelatedReceiver), and back: drawer first, then a second press within 3 s,
 * which exits but keeps ResidentService; App.trulyExitApplication stops it and the SDK service.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuAndExitTest {

    /**
     * Robolectric's application, used here for strings, the shadow's record of started activities,
     * and sending the broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerFeedbackPushAndExits() throws Exception {
        // MainActivity is started directly rather than through the splash, so the account is saved
        // beforehand.
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", "127.0.0.1:1"));
        AppHost host = new AppHost().grantAllPermissions();
        MainActivity main = (MainActivity) host.start(new Intent(app, MainActivity.class));
        host.run(500);
        assertEquals("V1.2.0", ((TextView) main.findViewById(R.id.main_app_version_tv)).getText().toString());
        // Parallel arrays: items[i] must open screens[i], so both need the same length and order.
        int[] items = {R.id.main_menu_add_btn, R.id.main_menu_devices_btn, R.id.main_menu_notifies_btn};
        Class<?>[] screens = {AddAccountActivity.class, AccountsActivity.class, NotifySetupActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu(main, items[i]);
            host.run(200);
            assertTrue(screens[i].isInstance(host.top()));
            // Returning to MainActivity before the next item matters, because menu(main, …) acts
            // on main's own drawer views.
            host.back();
            host.runUntil(MainActivity.class, 2000);
        }

        // feedback: the log zipped with its password, handed to a mail app through the chooser
        menu(main, R.id.main_menu_feedback_btn);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the mail fields are read
        // from that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.suggest_report_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Android 7+ (targetSdk 28) refuses a file: Uri leaving the app; the mail app reads a content: Uri
        assertEquals("content", stream.getScheme());
        File zipped = new File(Constants.LOG_ZIP_FILE_PATH);
        // Querying the Uri through the resolver checks that a provider serves it, and that the
        // name and size it reports match the zip on disk.
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("logger.zip", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(zipped.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Opening with the app's password constant and reading the first header shows that the
        // archive is encrypted and holds the log file.
        ZipFile zip = new ZipFile(zipped, Constants.LOG_ZIP_FILE_PWD.toCharArray());
        assertTrue(zip.isEncrypted());
        assertEquals("logger.log", zip.getFileHeaders().get(0).getFileName());
        // no mail app
        shadowOf(app).checkActivities(true);
        menu(main, R.id.main_menu_feedback_btn);
        assertEquals(app.getString(R.string.suggest_report_no_mail_client), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // While MainActivity is alive, the opened-notification broadcast leads to MainActivity
        // itself.
        assertEquals(MainActivity.class.getName(), notificationOpened().getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The drawer slides open over several frames rather than at once, so frames() has to draw
        // before its state is checked.
        main.findViewById(R.id.title_menu).performClick();
        frames(host, main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, the first back press closes it and does not count toward
        // exiting.
        host.back();
        frames(host, main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        host.back();
        assertEquals(app.getString(R.string.main_back_exit_app), ShadowToast.getTextOfLatestToast());
        // Idling 3100 ms moves past the 3 s window. The next back press therefore counts as a
        // first press again, and MainActivity stays on top; only the press after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        host.back();
        assertSame(main, host.top());
        host.back();
        assertNull(host.top());
        // The service outlives the last activity.
        assertNotNull(host.service(ResidentService.class));

        // With no activity left, the same broadcast routes to SplashActivity instead.
        assertEquals(SplashActivity.class.getName(), notificationOpened().getComponent().getClassName());

        App.trulyExitApplication();
        host.run(200);
        assertNull(host.service(ResidentService.class));
        // The SDK service is expected to have stopped itself instead of being stopped from
        // outside.
        assertTrue(shadowOf(host.service(SDKCoreService.class)).isStoppedBySelf());
    }

    /**
     * Triggers the item's action as a tap would, without needing the drawer to be open.
     */
    private static void menu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.main_menu)).getMenu().performIdentifierAction(item, 0);
    }

    /** Draws the window frame by frame for a second, as the screen would: the drawer slides (computeScroll). */
    private static void frames(AppHost host, MainActivity main) throws Exception {
        View decor = main.getWindow().getDecorView();
        // The bitmap is sized from the decor view, so the window must already be laid out; a width
        // or height of 0 makes createBitmap throw. 25 frames at 40 ms each add up to 1000 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            decor.draw(canvas);
            host.run(40);
        }
    }

    /** The push service's broadcast for an opened notification; returns the activity the app starts. */
    private Intent notificationOpened() {
        // setPackage limits delivery to the app's own receivers. Idling the main looper then runs
        // the receiver, so getNextStartedActivity returns what it started, or null if it started
        // nothing.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
