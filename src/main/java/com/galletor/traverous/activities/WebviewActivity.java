/*
 * Loads one URL into a WebView with scripts and DOM storage on, a progress bar that hides once
 * loading completes, and an optional action-bar title with an Up button. The intent extras are
 * read once in onCreate, and Back and Up differ: Back steps through the WebView's history before
 * leaving, while Up always closes the screen.
 */
package com.galletor.traverous.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.traverous.R;

/**
 * Shows a web page in the app: EXTRA_URL (the privacy policy when absent) under the title
 * EXTRA_TITLE; EXTRA_SHOW_TITLE false hides the title bar. Links open in the same view and Back
 * goes back through the pages first.
 */
public class WebviewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_TITLE = "showTitle";

    static final String PRIVACY_POLICY_URL = "https://app.example/privacy";

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The privacy title is supplied only when the URL is missing too; a URL given without a
        // title leaves title null, shown below as an empty title.
        if (url == null) {
            url = PRIVACY_POLICY_URL;
            if (title == null) {
                title = getString(R.string.webview_privacy_title);
            }
        }

        if (getSupportActionBar() != null) {
            // The title bar shows unless the extra is given as false.
            if (getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(title == null ? "" : title);
            } else {
                getSupportActionBar().hide();
            }
        }

        progressBar = findViewById(R.id.progress_webview);
        webView = findViewById(R.id.webview);
        // Feedback forms and FAQ pages need scripts and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar shows while below 100 and goes away at 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen outright, without stepping back through visited pages as Back
            // does.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView; webView is always set in onCreate, which has no early return.
        webView.destroy();
        super.onDestroy();
    }
}
