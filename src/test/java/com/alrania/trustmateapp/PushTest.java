/*
 * Tests the app's push handling under Robolectric. setUp starts a local CoupleApiServer, signs
 * user A in and captures the notification shadow. Each push builds MyFirebaseMessagingService with
 * an Intent whose extras become one message, then runs the main looper so handlers and HTTP
 * answers finish. Assertions then read the session store, the app's local database, the posted
 * notification and the views MainActivity shows. Fields set in setUp are shared by all tests. The
 * activity field is set only by tests that launch MainActivity.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrania.trustmateapp.activity.MainActivity;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;
import com.alrania.trustmateapp.firebase.fcm.MyFirebaseInstanceIDService;
import com.alrania.trustmateapp.firebase.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import coupleapi.CoupleApiServer;

/**
 * Push messages delivered through the push service stand-in to the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private CoupleApiServer server;
    private SessionManager store;
    /**
     * Set only by tests that launch MainActivity; shown() reads it, so it must be set before
     * shown() is called.
     */
    private MainActivity activity;
    /**
     * Shadow of the app's NotificationManager; notified() reads the notification posted under id 0
     * from it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // The sign-in is written to preferences before any activity is built, so MainActivity
        // finds a signed-in user when it starts.
        store = TestApp.signIn(server, TestApp.A);
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers one message: extras as key, value pairs. */
    private void push(String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        // Arguments go in key, value order; an odd count throws ArrayIndexOutOfBoundsException
        // when the last key has no value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The FirebaseMessagingService base turns the Intent's extras into a RemoteMessage in
        // onStartCommand and passes it to onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Half a second of looper runs lets the handler's posted work and any server answers land
        // before the caller asserts.
        TestApp.settle();
    }

    private void push(String title, String data, String isBackground) throws InterruptedException {
        // The usual message shape: title names the action, data carries its payload, and flag is
        // always "1". The third test shows that a message without flag and sent_at is ignored.
        push("title", title, "data", data, "is_background", isBackground, "flag", "1");
    }

    private String notified() {
        Notification notification = notifications.getNotification(0);
        // Returns null when nothing was posted under id 0. A later post under the same id replaces
        // the earlier one, so this is the latest text.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void updateCoupleSavesTheLocationAndRedrawsHome() throws Exception {
        store.setCoupleId(TestApp.B);
        server.stop();
        activity = TestApp.launch().get();
        // Registered before the push so the TAG_LOCATION broadcast sent while handling it is
        // captured.
        List<Intent> received = TestApp.listen("TAG_LOCATION");

        // Latitude 48.1, longitude 11.6 and accuracy 9 come back in the home text as "at 48.1,
        // 11.6 (within 9 m)".
        push("updatecouple", "{\"date\":\"2026-12-15 10:30\",\"latitude\":48.1,\"longitude\":11.6,"
                + "\"mateId\":\"BBBB2222\",\"accurate\":9}", "false");

        // Reads the saved location back through the app's own database class. The test closes it
        // afterwards.
        CoupleDataManager database = new CoupleDataManager(activity);
        CoupleLocation location = database.getLastLocation();
        database.close();
        assertEquals("2026-12-15 10:30", location.getDate());
        assertEquals(11.6, location.getLongitude(), 0);
        assertEquals(9, location.getAccuracy());
        // Exactly one location broadcast is expected, and its UPDATE extra must be true.
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("UPDATE", false));
        assertEquals("Your couple was at 48.1, 11.6 (within 9 m) on 2026-12-15 10:30.",
                TestApp.text(activity, R.id.home_location));
        assertEquals("Your have update location from your couple.", notified());
    }

    @Test
    public void requestMessagesUpdateTheStoreAndTheCoupleTab() throws Exception {
        // One launched activity receives the whole sequence, so each step starts from the store
        // and couple tab that the previous step left.
        activity = TestApp.launch().get();

        push("addrequest", TestApp.B, "false");
        assertEquals(TestApp.B, store.getRequestFrom());
        assertEquals("You have request from BBBB2222.", notified());
        assertTrue(shown(R.id.request_receiver_fragment_couple));

        push("cancelrequest", TestApp.B, "false");
        assertNull(store.getRequestFrom());
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));

        // requestTo is set first so the test can see rejectrequest clear it.
        store.setRequestTo(TestApp.B);
        push("rejectrequest", TestApp.B, "false");
        assertNull(store.getRequestTo());
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));

        // The server must already hold A and B as a couple. After acceptrequest the app fetches
        // the partner's details, and waitFor polls until B's name from the server is shown.
        TestApp.api(server).sendRequest(TestApp.A, TestApp.B).execute();
        TestApp.api(server).acceptRequest(TestApp.A, TestApp.B).execute();
        store.setRequestTo(TestApp.B);
        push("acceptrequest", TestApp.B, "false");
        assertEquals(TestApp.B, store.getCoupleId());
        assertNull(store.getRequestTo());
        TestApp.waitFor(() -> TestApp.text(activity, R.id.detail_couple_name).equals("Bob"));
        assertTrue(shown(R.id.scroll_fragment_couple));

        push("breakcouple", TestApp.B, "false");
        assertNull(store.getCoupleId());
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));
        assertEquals("Your couple has ben break.", notified());
    }

    @Test
    public void backgroundIncompleteAndNotificationMessages() throws Exception {
        // A background message is still acted on: the store takes the request. No notification is
        // posted.
        push("addrequest", TestApp.B, "true");
        assertEquals(TestApp.B, store.getRequestFrom());
        assertNull(notified());

        // Without flag and sent_at the message is ignored: the request stays and nothing is
        // notified.
        push("title", "cancelrequest", "data", TestApp.B, "is_background", "false");
        assertEquals(TestApp.B, store.getRequestFrom());
        assertNull(notified());

        // With flag and sent_at present, the same cancel is applied even in the background.
        push("title", "cancelrequest", "data", TestApp.B, "is_background", "true", "flag", "1",
                "sent_at", "2026-12-15 10:30:00");
        assertNull(store.getRequestFrom());

        // A message with only a notification body and no data is posted with that body as its
        // text.
        push(FirebaseMessagingService.EXTRA_NOTIFICATION_BODY, "Hello from TrustMate");
        assertEquals("Hello from TrustMate", notified());
    }

    @Test
    public void tokenRefreshReachesTheDeclaredService() {
        // First checks that the package's manifest routes the instance-id action to
        // MyFirebaseInstanceIDService. Then the service is started once; the test passes if
        // onTokenRefresh does not throw.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("com.alrania.trustmateapp");
        assertEquals(MyFirebaseInstanceIDService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
    }
}
