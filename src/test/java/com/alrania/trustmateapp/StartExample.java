/*
 * Prints, rather than asserts, what MainActivity shows right after start-up for signed-in user A.
 * The printed parts are the toolbar title, both tab labels with the selected one, the drawer's
 * name and status lines, and the floating button's description and visibility. The activity is
 * built directly rather than through TestApp.launch, so no looper time is given to the server's
 * answers before printing.
 */
package com.alrania.trustmateapp;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alrania.trustmateapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import coupleapi.CoupleApiServer;

/**
 * The README's start: the couple API stand-in on 127.0.0.1, Alice (MateId AAAA1111) signed in as a
 * sign-in leaves her, then MainActivity launched and what its screen shows printed. Run it with
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CoupleApiServer server = TestApp.startServer();
        TestApp.signIn(server, TestApp.A);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        System.out.println("Title:  " + ((Toolbar) activity.findViewById(R.id.toolbar_viewpager)).getTitle());
        // Assumes the layout has at least two tabs; getTabAt returns null past the last tab and
        // the getText call would then throw.
        System.out.println("Tabs:   " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText()
                + " (selected: " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText() + ")");
        System.out.println("Drawer: " + TestApp.text(activity, R.id.name)
                + " - " + TestApp.text(activity, R.id.nav_menu_status));
        System.out.println("FAB:    " + fab.getContentDescription()
                + (fab.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
        // Stopped only when every print before it succeeded.
        server.stop();
    }
}
