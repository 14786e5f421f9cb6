/*
 * Runs the app's main screen once under Robolectric against the local account server and prints
 * what a user would see. It prints the tab titles, the current tab's activity class, and then
 * either that activity's HTML page or its visible texts.
 */
package com.evnodex.android.account;

import android.app.Activity;

import com.pelmerix.android.caltransit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as Robolectric hosts it and prints its screen. Left out of the tests;
 * run it with: mvn -q test -Dtest=AppLauncher [-Dtab=TITLE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppHost.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // The tab property is matched as a tab tag; switching creates that tab's activity, so the
        // app is settled again before anything is read.
        if (System.getProperty("tab") != null) {
            main.getTabHost().setCurrentTabByTag(System.getProperty("tab"));
            AppHost.settle();
        }
        System.out.println("Tabs: " + String.join(" | ", AppHost.titles(main)));
        // Tab activities are registered in the LocalActivityManager under the tab's tag, so the
        // current tag retrieves the shown screen.
        Activity screen = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
        System.out.println("Tab " + main.getTabHost().getCurrentTabTag() + ": " + screen.getClass().getSimpleName());
        String page = AppHost.page(screen);
        if (page != null) {
            System.out.println(page);
        } else {
            for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
    }
}
