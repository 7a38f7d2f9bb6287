package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alrania.trustmateapp.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void mainScreenShowsTheStoredUser() throws Exception {
        TestApp.signIn(server, TestApp.A);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
