/*
 * Shows either the terms of service or the privacy policy in a WebView, chosen by the PAGE extra
 * in the starting intent, with a matching toolbar title. A WebChromeClient subclass feeds load
 * progress into a progress bar and hides the bar when loading reaches 100. The toolbar's up arrow
 * acts as back.
 */
package com.alrania.trustmateapp.activity;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alrania.trustmateapp.R;

public class
PrivacyPolicy extends AppCompatActivity {

    protected String privacyPolicyUrl = "http://www.coupleapp.example/privacy-policy/";
    protected String termsUrl = "http://www.coupleapp.example/terms-and-conditions/";
    ContentLoadingProgressBar progressBar;
    WebView webView;
    private ActionBar actionBar;
    private String pageType;

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }


    public void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setupToolbar();

        progressBar = (ContentLoadingProgressBar) findViewById(R.id.privacy_progress_bar);
        // WebView reports progress from 0 to 100, so this maximum lets the reported values be used
        // directly.
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.privacy_webview);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // getExtras is null when the intent carries no extras, so callers must supply PAGE. A
        // value of TERM loads the terms, and any other value, such as PRIVACY, loads the privacy
        // page.
        pageType = getIntent().getExtras().getString("PAGE");

        if (pageType.equals("TERM")) {
            actionBar.setTitle(R.string.term_of_service);
            webView.loadUrl(termsUrl);
        } else {
            actionBar.setTitle(R.string.privacy_policy);
            webView.loadUrl(privacyPolicyUrl);
        }
        // loadUrl returns before the page loads, so the bar is reset and shown here; the client's
        // callbacks then advance it and hide it.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key and closes this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
