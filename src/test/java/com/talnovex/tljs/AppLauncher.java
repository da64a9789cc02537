/*
 * Starts the launcher activity through TestApp under Robolectric with native graphics and gives it
 * time to settle. It then prints the texts of any open dialog and of the activity's window, and
 * writes a screenshot of the activity.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start here, where Robolectric is its host: `mvn -q test -Dtest=AppLauncher`. Launches
 * the launcher activity against the server stand-in, lets it run, prints the texts on screen and
 * saves a screenshot to target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("server stand-in on port " + TestApp.SERVER.port());
        Activity activity = TestApp.launch().get();
        TestApp.idle(2000);
        // Only the latest dialog is read, and the isShowing check skips one that was shown and
        // then dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + TestApp.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println(activity.getClass().getSimpleName() + ": " + TestApp.texts(activity.getWindow().getDecorView()));
        // The path is relative to the working directory, so the file lands under target of the
        // folder the test runs from.
        File file = new File("target/screenshots/launch.png");
        TestApp.screenshot(activity, file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
