/*
 * Robolectric tests that drive the Couple tab of MainActivity through clicks, broadcasts and
 * preferences. They then check both the visible layout and the SessionManager state. setUp starts
 * a new couple API server with TestApp.startServer for each test, and tearDown stops it. Changes
 * that depend on the server are not immediate, so checks after a click poll with TestApp.waitFor
 * or wait with TestApp.settle. The helpers text, shown and click read the activity field, so each
 * test assigns it first.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.alrania.trustmateapp.activity.MainActivity;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import coupleapi.CoupleApiServer;

/**
 * The Couple tab of the running app against the couple API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CoupleFragmentTest {

    private CoupleApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return TestApp.text(activity, id);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void sendRequestChecksTheMateIdThenCancel() throws Exception {
        SessionManager store = TestApp.signIn(server, TestApp.A);
        activity = TestApp.launch().get();
        EditText input = (EditText) activity.findViewById(R.id.couple_fragment_input_couple);
        assertEquals("Your MateId AAAA1111.", text(R.id.mateId_detail_info));

        // A malformed MateId gets its field error at once, with no waiting. The check that follows
        // confirms the server holds no request for A.
        input.setText("BBBB222");
        click(R.id.couple_fragment_add_couple);
        assertEquals("This MateId is invalid", input.getError().toString());
        TestApp.settle();
        assertTrue(TestApp.api(server).checkRequest(TestApp.A).execute().body().getError());

        // A well-formed MateId that the server does not know gets its error only after the server
        // answers, hence waitFor.
        input.setText("ZZZZ9999");
        click(R.id.couple_fragment_add_couple);
        TestApp.waitFor(() -> input.getError() != null && input.getError().toString().equals("No user has this MateId."));

        input.setText(TestApp.B);
        click(R.id.couple_fragment_add_couple);
        // Success appears first in the stored requestTo and then in the layout: the request panel
        // shows its sender view, and the receiver field shows B.
        TestApp.waitFor(() -> TestApp.B.equals(store.getRequestTo()));
        assertTrue(shown(R.id.request_fragment_couple) && shown(R.id.request_sender_fragment_couple));
        assertEquals(TestApp.B, text(R.id.request_fragment_mateid_receiver));

        // Cancelling clears requestTo, returns to the no-couple layout and removes the request on
        // the server, so checkRequest for B now reports an error.
        click(R.id.couple_fragment_cancel_request);
        TestApp.waitFor(() -> store.getRequestTo() == null);
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));
        assertTrue(TestApp.api(server).checkRequest(TestApp.B).execute().body().getError());
    }

    @Test
    public void receiverRejectsThenAcceptsThenBreaks() throws Exception {
        // The request is created through the API before launch, so the receiving user's screen has
        // to discover it by itself.
        TestApp.api(server).sendRequest(TestApp.A, TestApp.B).execute();
        SessionManager store = TestApp.signIn(server, TestApp.B);
        ActivityController<MainActivity> controller = TestApp.launch();
        activity = controller.get();
        TestApp.waitFor(() -> TestApp.A.equals(store.getRequestFrom()));
        assertTrue(shown(R.id.request_receiver_fragment_couple));
        assertEquals(TestApp.A, text(R.id.request_fragment_mateid_sender));

        click(R.id.couple_fragment_reject_request);
        TestApp.waitFor(() -> store.getRequestFrom() == null);
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));

        TestApp.api(server).sendRequest(TestApp.A, TestApp.B).execute();
        // Pausing and resuming lets the screen pick up the second request without a new launch.
        controller.pause().resume();
        TestApp.waitFor(() -> TestApp.A.equals(store.getRequestFrom()));
        click(R.id.couple_fragment_accept_request);
        TestApp.waitFor(() -> text(R.id.detail_couple_name).equals("Alice"));
        assertEquals(TestApp.A, store.getCoupleId());
        assertEquals("Female", text(R.id.detail_couple_gender));
        assertTrue(shown(R.id.scroll_fragment_couple));

        click(R.id.couple_detail_break);
        TestApp.waitFor(() -> store.getCoupleId() == null);
        // Breaking the couple must also empty the local database; a null profile name is what
        // getProfile returns when no row exists.
        CoupleDataManager database = new CoupleDataManager(activity);
        assertNull(database.getProfile().getName());
        database.close();
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));
    }

    @Test
    public void emptyAnswersChangeNothing() throws Exception {
        SessionManager store = TestApp.signIn(server, TestApp.A);
        store.setRequestTo(TestApp.B);
        store.setRequestFrom(TestApp.B);
        store.setCoupleId(TestApp.B);
        // From here on, as the test name says, every answer is empty; the server is stopped only
        // after the last settle.
        HttpServer empty = TestApp.answerEmpty();
        activity = TestApp.launch().get();

        ((EditText) activity.findViewById(R.id.couple_fragment_input_couple)).setText(TestApp.B);
        for (int id : new int[]{R.id.couple_fragment_add_couple, R.id.couple_fragment_cancel_request,
                R.id.couple_fragment_accept_request, R.id.couple_fragment_reject_request, R.id.couple_detail_break}) {
            click(id);
            TestApp.settle();
            // A button that is still visible means the empty answer switched no layout.
            assertTrue(shown(id));
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TAG_COUPLE").putExtra("ACT", "ACCEPT"));
        TestApp.settle();
        empty.stop(0);
        assertEquals(TestApp.B, store.getRequestTo());
        assertEquals(TestApp.B, store.getRequestFrom());
        assertEquals(TestApp.B, store.getCoupleId());
    }

    @Test
    public void requestCheckClearsStaleRequestsOrFlagsAFailure() throws Exception {
        SessionManager store = TestApp.signIn(server, TestApp.A);
        store.setRequestTo(TestApp.B);
        store.setRequestFrom("CCCC3333");
        activity = TestApp.launch().get();
        // The server knows of no such requests, so the check at start-up clears both stored values
        // and shows the no-couple layout.
        TestApp.waitFor(() -> store.getRequestTo() == null && store.getRequestFrom() == null);
        assertTrue(shown(R.id.no_couple_layout_fragment_couple));

        // With the server stopped the check fails. The test reads the failure flag straight from
        // the preferences file, and the stale requestTo must be kept and shown.
        server.stop();
        store.setRequestTo(TestApp.B);
        activity = TestApp.launch().get();
        TestApp.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME,
                Context.MODE_PRIVATE).getBoolean(SessionManager.KEY_REQUEST_CHECK_FAILED, false));
        assertEquals(TestApp.B, store.getRequestTo());
        assertTrue(shown(R.id.request_sender_fragment_couple));
    }
}
