/*
 * Prints and draws the first screen the app shows: it reloads the stub server, launches the app,
 * prints the top delegate's class name and visible texts, and saves a picture of the window.
 * NATIVE graphics mode lets writeScreen draw real pixels.
 */
package com.zccost.app;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stub server, starts the app
 * from its launcher activity under Robolectric, prints the texts of the first screen, writes its
 * picture to target/start-screen.png, and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.resetServer();
        // The finally block stops the stub server even when launching or drawing throws.
        try {
            final MainActivity activity = AppHarness.launch();
            final View screen = AppHarness.top(activity).getView();
            final StringBuilder texts = new StringBuilder();
            AppHarness.collectTexts(screen, texts);
            System.out.println("== " + AppHarness.top(activity).getClass().getSimpleName() + " ==");
            System.out.print(texts);
            AppHarness.writeScreen(activity, "target/start-screen.png");
            System.out.println("picture: target/start-screen.png");
        } finally {
            AppHarness.stopServer();
        }
    }
}
