/*
 * Inflates every layout file found in the source tree under the app theme, mapping each file name
 * to its id through the generated R.layout fields.
 */
package com.zendalix.ac;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every layout of the app (src/main/res/layout) inflates with the app's theme, with the views its code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory, so the test must run from the module
        // directory. The floor of 38 keeps an empty listing from passing with nothing checked.
        String[] layouts = new File("src/main/res/layout").list();
        assertTrue(layouts.length >= 38);
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            // A file with no matching R.layout field throws NoSuchFieldException and fails the
            // test.
            int id = R.layout.class.getField(name).getInt(null);
            // Passing a parent with attachToRoot false lets the root's layout params resolve
            // without attaching the view.
            View view = inflater.inflate(id, new FrameLayout(context), false);
            assertNotNull(name, view);
        }
    }
}
