/*
 * Shared helpers for the Robolectric tests. They seed a local CoupleApiServer with users A and B
 * and write a signed-in session into the app's preferences. They also drive the main looper so
 * asynchronous answers arrive. Tests call startServer, then signIn, then launch or build an
 * activity. settle and waitFor stand in for real time passing, since Robolectric runs main-looper
 * work only when idled.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.alrania.trustmateapp.activity.MainActivity;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.api.ApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import coupleapi.CoupleApiServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host's part in tests: the couple API stand-in with users A (Alice) and B (Bob), a signed-in
 * user stored as a sign-in leaves it, and waiting on the main looper for answers.
 */
public final class TestApp {

    /**
     * MateIds of the two seeded users; signIn treats any id other than A as user B.
     */
    public static final String A = "AAAA1111";
    public static final String B = "BBBB2222";

    static {
        // Retrofit posts callbacks to the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public static CoupleApiServer startServer() throws Exception {
        CoupleApiServer server = new CoupleApiServer();
        // Session ids here must match the ones signIn writes, or the server's /status lookup finds
        // no user.
        server.addUser(A, "session-a", "Alice", "F", "a.png", "1990-01-01");
        server.addUser(B, "session-b", "Bob", "M", "b.png", "1991-02-02");
        // Both users start with a location and no couple or pending request.
        server.setLocation(A, "2026-12-15 08:00", 48.85, 2.35, 12.9);
        server.setLocation(B, "2026-12-15 09:00", 51.5, -0.12, 7.0);
        return server;
    }

    /** Stores the user as signed in, pointing the API setting at the server. */
    public static SessionManager signIn(CoupleApiServer server, String mateId) {
        boolean alice = mateId.equals(A);
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the SessionManager built next and any activity
        // launched afterwards already see the session.
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_NAME, alice ? "Alice" : "Bob")
                .putString(SessionManager.KEY_MATE_ID, mateId)
                .putString(SessionManager.KEY_SESSION_ID, alice ? "session-a" : "session-b")
                .putString(SessionManager.KEY_STATUS, "Signed in")
                .putString(SessionManager.KEY_API_URL, server.getUrl())
                .commit();
        return new SessionManager(context);
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. Idling runs queued main-looper tasks
        // and the sleep gives the server thread time to answer.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true on the last round still
        // passes.
        assertTrue(condition.getAsBoolean());
    }

    /** The API as another device would call it, answering at once. */
    public static ApiService api(CoupleApiServer server) {
        // A separate client not tied to the app's session. Calls made with execute() run on the
        // calling thread and return the server's answer directly.
        return new Retrofit.Builder().baseUrl(server.getUrl()).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
    }

    /** Points the API setting at a server that answers every call with 204 and no body. */
    public static HttpServer answerEmpty() throws IOException {
        // Port 0 takes any free port. Length -1 sends the 204 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
        empty.start();
        // This overwrites the API setting that signIn wrote. The caller must stop the returned
        // server.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SessionManager.KEY_API_URL, "http://127.0.0.1:" + empty.getAddress().getPort() + "/").commit();
        return empty;
    }

    /** Launches the app and lets its start-up requests answer. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        // setup() runs create, start, resume and visible before settle gives the start-up requests
        // time to answer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the main looper for half a second, for answers that change nothing visible. */
    public static void settle() throws InterruptedException {
        // A fixed 25 rounds of 20 ms with no condition; use waitFor when a visible change must be
        // awaited.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The text the activity shows in the TextView with that id. */
    public static String text(MainActivity activity, int id) {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Collects the app's local broadcasts of the action. */
    public static List<Intent> listen(String action) {
        // Filled as broadcasts arrive, so read it after the push that sends them. The receiver is
        // registered for the rest of the run.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
