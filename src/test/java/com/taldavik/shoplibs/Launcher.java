/*
 * Starts MainApp under Robolectric as a single JUnit test and prints what the main screen holds:
 * the connection toast, the title and user, the gallery names and the group rows. main runs that
 * test through JUnitCore, so it can be launched as a plain program. It prints the trace of each
 * failure and exits with 1 if any test failed, 0 otherwise.
 */
package com.taldavik.shoplibs;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: MainApp under Robolectric against the shop's server; prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        // Waits for the start's background threads, so the printed texts are the loaded ones.
        ShopCase.settle();
        System.out.println("Server: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Title: " + ShopCase.text(main, R.id.textTitle) + " / " + ShopCase.text(main, R.id.textUser));
        ViewGroup gallery = main.findViewById(R.id.linearGallery);
        for (int i = 0; i < gallery.getChildCount(); i++)
            System.out.println("Gallery: " + ShopCase.text(gallery.getChildAt(i), R.id.textName));
        for (String line : ShopCase.names(main.findViewById(R.id.listGroups)))
            System.out.println("Groups: " + line);
    }

    public static void main(String[] args) {
        // Set before JUnitCore starts Robolectric, which reads this property to choose between
        // preinstrumented Android jars and instrumenting them while it runs.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
