/*
 * Robolectric tests of MainActivity's start-up and navigation, each run against a new couple API
 * server created in setUp and stopped in tearDown. Each test first signs a user in and may adjust
 * server or preference state, then launches. It then checks views, the SessionManager store, the
 * local CoupleDataManager database, started services and started activities. Anything the app
 * fetches is awaited with TestApp.waitFor. ShadowActivity records started intents in order, so
 * each getNextStartedService or getNextStartedActivity call takes the next one.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alrania.trustmateapp.Service.BackgroundLocationService;
import com.alrania.trustmateapp.Service.MessagingOutbox;
import com.alrania.trustmateapp.activity.CallActivity;
import com.alrania.trustmateapp.activity.MainActivity;
import com.alrania.trustmateapp.activity.PrivacyPolicy;
import com.alrania.trustmateapp.activity.SmsActivity;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;
import com.alrania.trustmateapp.data.local.CoupleProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import coupleapi.CoupleApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private CoupleApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenShowsUserTabsAndStartsServices() throws Exception {
        TestApp.signIn(server, TestApp.A);
        MainActivity activity = TestApp.launch().get();

        assertEquals("TrustMate", ((Toolbar) activity.findViewById(R.id.toolbar_viewpager)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Couple", tabs.getTabAt(1).getText());
        assertEquals("Alice", TestApp.text(activity, R.id.name));
        assertEquals("Signed in", TestApp.text(activity, R.id.nav_menu_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("No location from your couple yet.", TestApp.text(activity, R.id.home_location));
        // The order is fixed: the location service must be started before the messaging outbox,
        // because each getNextStartedService call takes the next recorded intent.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(BackgroundLocationService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(MessagingOutbox.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startStoresStatusCoupleAndLocationOfAPairedUser() throws Exception {
        // Pairing A with B through the API and storing the couple id before launch makes the
        // start-up fetch save the partner's status, profile and latest location.
        TestApp.api(server).sendRequest(TestApp.A, TestApp.B).execute();
        TestApp.api(server).acceptRequest(TestApp.A, TestApp.B).execute();
        SessionManager store = TestApp.signIn(server, TestApp.A);
        store.setCoupleId(TestApp.B);
        TestApp.launch();

        TestApp.waitFor(() -> "In a couple with Bob".equals(store.getUser().getStatus()));
        CoupleDataManager database = new CoupleDataManager(RuntimeEnvironment.getApplication());
        // The status update alone does not show that the database rows exist yet, so the test
        // waits separately for the location row.
        TestApp.waitFor(() -> database.getLastLocation() != null);
        CoupleProfile profile = database.getProfile();
        assertEquals("Bob", profile.getName());
        assertEquals("M", profile.getGender());
        assertEquals(TestApp.B, profile.getMateId());
        CoupleLocation location = database.getLastLocation();
        assertEquals("2026-12-15 09:00", location.getDate());
        assertEquals(51.5, location.getLatitude(), 0);
        // accuracy is compared as an int because both the location table and CoupleLocation store
        // whole numbers.
        assertEquals(7, location.getAccuracy());
        database.close();
    }

    @Test
    public void startAndAcceptWithAPartnerWhoSharedNoLocation() throws Exception {
        // This partner is added without a location, so the profile must still be cached while no
        // location row is written.
        server.addUser("CCCC3333", "session-c", "Carol", "F", "c.png", "1992-03-03");
        TestApp.api(server).sendRequest(TestApp.A, "CCCC3333").execute();
        TestApp.api(server).acceptRequest(TestApp.A, "CCCC3333").execute();
        TestApp.signIn(server, TestApp.A).setCoupleId("CCCC3333");
        MainActivity activity = TestApp.launch().get();

        CoupleDataManager database = new CoupleDataManager(activity);
        TestApp.waitFor(() -> "Carol".equals(database.getProfile().getName()));
        assertNull(database.getLastLocation());
        database.close();

        // The couple tab fetches the couple again when an accept is pushed.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TAG_COUPLE").putExtra("ACT", "ACCEPT"));
        TestApp.waitFor(() -> TestApp.text(activity, R.id.detail_couple_name).equals("Carol"));
    }

    @Test
    public void startWithoutCoupleOrWithFailingAnswers() throws Exception {
        SessionManager store = TestApp.signIn(server, TestApp.A);
        TestApp.launch();
        TestApp.waitFor(() -> "Single".equals(store.getUser().getStatus()));
        CoupleDataManager database = new CoupleDataManager(RuntimeEnvironment.getApplication());
        assertNull(database.getProfile().getName());
        assertNull(database.getLastLocation());
        database.close();

        // A non-success HTTP answer changes nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(SessionManager.KEY_API_URL, server.getUrl() + "missing/").commit();
        TestApp.launch();
        assertEquals("Single", store.getUser().getStatus());

        // An error answer from getStatus clears the status.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(SessionManager.KEY_API_URL, server.getUrl())
                .putString(SessionManager.KEY_SESSION_ID, "unknown").commit();
        TestApp.launch();
        TestApp.waitFor(() -> store.getUser().getStatus() == null);
    }

    @Test
    public void fabAddsACoupleOrFindsTheMate() throws Exception {
        SessionManager store = TestApp.signIn(server, TestApp.A);
        MainActivity activity = TestApp.launch().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);

        // With no couple, the fab is described as add and moves to the Couple tab, where it is
        // hidden. Once a couple id is stored, returning to Home shows the fab again as find.
        assertEquals("add", fab.getContentDescription());
        fab.performClick();
        assertEquals(1, pager.getCurrentItem());
        TestApp.settle();
        assertEquals(View.GONE, fab.getVisibility());

        store.setCoupleId(TestApp.B);
        tabs.getTabAt(0).select();
        TestApp.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("find", fab.getContentDescription());

        // find sends exactly one local TAG_LOCATION broadcast whose UPDATE extra is false, and the
        // pager stays on Home. The default true passed to getBooleanExtra makes a missing extra
        // fail the check.
        List<Intent> received = TestApp.listen("TAG_LOCATION");
        fab.performClick();
        TestApp.settle();
        assertEquals(1, received.size());
        assertFalse(received.get(0).getBooleanExtra("UPDATE", true));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        TestApp.signIn(server, TestApp.A);
        MainActivity activity = TestApp.launch().get();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        ShadowActivity shadow = shadowOf(activity);

        // The Couple and Home items switch the pager to pages 1 and 0; the other items start
        // activities, which are read back in the order they were started.
        navigation.getMenu().performIdentifierAction(R.id.nav_couple, 0);
        assertEquals(1, pager.getCurrentItem());
        navigation.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(0, pager.getCurrentItem());
        navigation.getMenu().performIdentifierAction(R.id.nav_call, 0);
        assertEquals(CallActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        navigation.getMenu().performIdentifierAction(R.id.nav_sms, 0);
        assertEquals(SmsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The terms and privacy items open the same PrivacyPolicy activity, told apart by the PAGE
        // extra, TERM or PRIVACY.
        navigation.getMenu().performIdentifierAction(R.id.nav_term_of_service, 0);
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), terms.getComponent().getClassName());
        assertEquals("TERM", terms.getStringExtra("PAGE"));
        navigation.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals("PRIVACY", shadow.getNextStartedActivity().getStringExtra("PAGE"));
        // Choosing privacy also changes the main activity's own title.
        assertEquals("Privacy Policy", activity.getTitle());
    }

    @Test
    public void homeTabShowsTheStoredLocation() throws Exception {
        TestApp.signIn(server, TestApp.A).setCoupleId(TestApp.B);
        CoupleDataManager database = new CoupleDataManager(RuntimeEnvironment.getApplication());
        // Saved before launch so the Home tab's first draw in onResume finds it.
        database.saveLocation(new CoupleLocation(TestApp.B, "2026-12-14 20:00", 40.5, -3.7, 15));
        database.close();
        // With the server stopped, no couple reply arrives to add a newer row, so the text must
        // show exactly the saved location.
        server.stop();  // no answer from getCouple replaces it
        MainActivity activity = TestApp.launch().get();
        assertEquals("Your couple was at 40.5, -3.7 (within 15 m) on 2026-12-14 20:00.", TestApp.text(activity, R.id.home_location));
    }
}
