package com.zendalix.ac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: boots the app under Robolectric as Android would (the manifest's application and
 * launcher activity, the real services), runs it for start.seconds (default 15) and writes what the screen shows
 * to target/start/screen.png and screen.txt. The gateway and LongTooth stand-ins (stubs/gateway) are started
 * separately; longtooth.register.host points the app at this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("longtooth.register.host") == null) {
            System.setProperty("longtooth.register.host", "127.0.0.1");
        }
        AppHost host = new AppHost().grantAllPermissions();
        host.launch();
        host.run(Long.getLong("start.seconds", 15) * 1000);
        host.screenshot(new File("target/start/screen.png"), new File("target/start/screen.txt"));
        for (String text : host.visibleTexts()) {
            System.out.println("screen: " + text);
        }
    }
}
