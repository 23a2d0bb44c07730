package com.zendalix.ac;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.activity.LoginActivity;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.utils.AccountUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gatewaystub.GatewayStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for tests and the start command under Robolectric: grants the permissions (the user's
 * tap), starts the launcher activity, and then starts, stops and finishes the activities and services that the
 * app asks for while the main looper runs in step with the clock.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The intents the app started for other apps, in order. */
    public final List<Intent> external = new ArrayList<>();
    /** Set by home(): the top activity is stopped until the app starts another one. */
    private boolean inBackground;

    /**
     * Starts the gateway stand-in (stubs/gateway/gateways.json) on free ports and points the app's LongTooth
     * client at its register server on this machine. Its gateways are also reached at "127.0.0.1:" + getTcpPort().
     */
    public static GatewayStub startGateway() throws IOException {
        GatewayStub gateway = GatewayStub.start(new File("stubs/gateway/gateways.json"), 0, 0, 0);
        System.setProperty("longtooth.register.host", "127.0.0.1");
        System.setProperty("longtooth.register.port", String.valueOf(gateway.getLongToothPort()));
        return gateway;
    }

    /** An ACK as the SDK posts it when the gateway's JSON arrives. */
    public static void publish(AbstractResponse ack, String json) throws Exception {
        ack.setData(json.getBytes(StandardCharsets.UTF_8));
        EventBusPublisher.instance().publish(ack);
    }

    public AppHost grantAllPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions(info.requestedPermissions);
        return this;
    }

    /**
     * With the demo gateway's account saved (ag300demo at 2000.14.0.0.1), starts the app from the launcher and
     * runs until its home screen.
     */
    public MainActivity launchWithDemoAccount() throws Exception {
        AccountUtils.saveAccount(new SimpleAccount("ag300demo", "demo1234", "2000.14.0.0.1"));
        launch();
        return runUntil(MainActivity.class, 5000);
    }

    /** From the launcher: logs in ag300demo by its LongTooth id and taps Chiller A1 on Home. */
    public void logInAndOpenChillerA1() throws Exception {
        launch();
        LoginActivity login = runUntil(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_account_et)).setText("ag300demo");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("demo1234");
        ((EditText) login.findViewById(R.id.login_address_et)).setText("2000.14.0.0.1");
        login.findViewById(R.id.login_submit_btn).performClick();
        runUntil(MainActivity.class, 10000);
        tap("Chiller A1", 10000);
        runUntil(DeviceInfoActivity.class, 3000);
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        start(main);
        return top();
    }

    public Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An intent for another app (dialer, mail chooser): kept for the test to look at.
            external.add(intent);
            return top();
        }
        Activity top = top();
        if (top != null && top.getClass().getName().equals(component.getClassName()) && singleTop(component, intent)) {
            current().newIntent(intent).resume();
            return top;
        }
        if (top != null && !inBackground) {
            current().pause().stop();
        }
        inBackground = false;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return top();
    }

    private boolean singleTop(ComponentName component, Intent intent) throws Exception {
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
    }

    public Activity top() {
        return stack.isEmpty() ? null : current().get();
    }

    private ActivityController<? extends Activity> current() {
        return stack.get(stack.size() - 1);
    }

    /** Presses back on the top activity. */
    public void back() throws Exception {
        top().onBackPressed();
        run(100);
    }

    /** Presses Home: the top activity is paused and stopped, the app is in the background. */
    public void home() throws Exception {
        current().pause().stop();
        inBackground = true;
        run(100);
    }

    /**
     * Runs the app for the given time: the main looper's clock moves with the real one, so Handler delays and
     * the app's own timer threads and sockets keep step.
     */
    public Activity run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            dispatch();
        } while (System.currentTimeMillis() < end);
        return top();
    }

    /** Runs until the top activity is of the given class, or fails after the time given. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> cls, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(50);
            if (cls.isInstance(top())) {
                return (T) top();
            }
        }
        throw new AssertionError("expected " + cls.getSimpleName() + " on top, was " + top());
    }

    private void dispatch() throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent service;
        while ((service = shadow.getNextStartedService()) != null) {
            startService(service);
        }
        while ((service = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    current().restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create()
                    .handleIntent().destroy();
            return;
        }
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Runs until the condition holds, or fails after the time given. */
    public void until(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows " + visibleTexts());
            }
            run(50);
        }
    }

    /** Runs until the top activity shows a TextView with this text, or fails after the time given. */
    public void waitForText(String text, long millis) throws Exception {
        until(() -> visibleTexts().contains(text), millis);
    }

    /** On DeviceInfoActivity: opens the device menu from the title and clicks its item. */
    public void deviceMenu(int itemId) throws Exception {
        runUntil(DeviceInfoActivity.class, 2000).getWindow().getDecorView().findViewById(R.id.title_home)
                .performClick();
        run(100);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
    }

    /**
     * Waits until the top activity shows a TextView with this text, then clicks the nearest view around it
     * (itself included) that has a click listener, as a tap on the text would.
     */
    public void tap(String text, long millis) throws Exception {
        View[] found = new View[1];
        until(() -> (found[0] = find(top().getWindow().getDecorView(), text)) != null, millis);
        View view = found[0];
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(100);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View match = find(group.getChildAt(i), text);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews (buttons and fields included) of the top activity. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Writes what the top activity shows: a PNG of its window and a text file of its visible texts. */
    public void screenshot(File png, File txt) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(txt, "UTF-8")) {
            out.println(top().getClass().getName());
            for (String text : visibleTexts()) {
                out.println(text);
            }
        }
    }
}
