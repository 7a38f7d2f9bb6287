/*
 * Checks three simple screens under Robolectric without any server. PrivacyPolicy takes its action
 * bar title and web page from the PAGE extra, shows a progress bar until the page reports full
 * progress, and finishes on the home item. CallActivity and SmsActivity each open the same notice
 * dialog on start, and its OK button finishes the call screen.
 */
package com.alrania.trustmateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alrania.trustmateapp.activity.CallActivity;
import com.alrania.trustmateapp.activity.PrivacyPolicy;
import com.alrania.trustmateapp.activity.SmsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static PrivacyPolicy open(String page) {
        // PAGE selects the content: "TERM" and "PRIVACY" are the two values checked here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicy.class).putExtra("PAGE", page);
        // setup() takes the activity through create, start and resume, so the page load has
        // already been requested when open returns.
        return Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
    }

    @Test
    public void termsAndPrivacyPagesLoadTheirUrl() {
        PrivacyPolicy terms = open("TERM");
        assertEquals("Terms of Service", terms.getSupportActionBar().getTitle());
        WebView webView = (WebView) terms.findViewById(R.id.privacy_webview);
        assertEquals("http://www.coupleapp.example/terms-and-conditions/", shadowOf(webView).getLastLoadedUrl());
        View progress = terms.findViewById(R.id.privacy_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowWebView shadowWebView = shadowOf(webView);
        // At 60 the bar stays visible and at 100 it is gone, so hiding waits for complete
        // progress.
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The home menu item finishes the activity.
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());

        PrivacyPolicy privacy = open("PRIVACY");
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle());
        assertEquals("http://www.coupleapp.example/privacy-policy/",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
    }

    @Test
    public void callShowsComingSoonAndOkFinishes() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This feature is cooming soon.", shadowOf(dialog).getMessage());
        // The click's result is checked only after idling the main looper, which runs whatever the
        // click queued there.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
    }

    @Test
    public void smsShowsItsScreenWithTheSameNotice() {
        // For the SMS screen only the dialog's message is checked; its button is not clicked.
        Robolectric.buildActivity(SmsActivity.class).setup();
        assertEquals("This feature is cooming soon.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
