/*
 * Shows the user stories page from the configured URL in a WebView with JavaScript and DOM storage
 * enabled and cached content preferred over the network. The web view client reports each page
 * start and finish to the fragment's progress listener. When the main page fails, a network-error
 * dialog appears: retry re-runs the whole setup and reload, and the other choice sends the host
 * activity back.
 */
package com.vellevo.ggmobile.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.InjectView;

/**
 * Fragment showing user stories in a web view.
 */
public class UserStoriesFragment extends GenericVellevoFragment {

    /**
     * Whole app settings.
     */
    @Inject
    private VellevoConfig config;

    /**
     * Web view showing the user stories page.
     */
    @InjectView(R.id.user_stories_web_view)
    protected WebView webView;

    /**
     * {@inheritDoc}.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_user_stories;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set action bar title.
        if ((getHostActivity() != null) && (getHostActivity().getSupportActionBar() != null)) {
            getHostActivity().getSupportActionBar().setTitle(getString(R.string.user_stories_title));
        }

        // Set up web view and load the stories page.
        setUpWebView();
    }

    /**
     * Web view routine.
     */
    private void setUpWebView() {

        // Don't save form data.
        webView
                .getSettings()
                .setSaveFormData(false);

        // Fix encoding and enable JS.
        webView
                .getSettings()
                .setDefaultTextEncodingName("utf-8");

        // Lets scripts on the loaded page run; DOM storage is enabled below for the same page.
        webView
                .getSettings()
                .setJavaScriptEnabled(true);

        // Prefer cached content.
        webView
                .getSettings()
                .setAppCacheEnabled(true);

        // LOAD_CACHE_ELSE_NETWORK uses any cached copy even if it is stale and goes to the network
        // only when no copy exists.
        webView
                .getSettings()
                .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView
                .getSettings()
                .setDomStorageEnabled(true);

        webView
                .setHorizontalScrollBarEnabled(false);

        // Track page loading and errors.
        webView.setWebViewClient(new WebViewClient() {

            /**
             * {@inheritDoc}.
             */
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Fires for every finished load, including pages reached through links inside the
                // web view.
                getFragmentProgressListener().onFinishProgress();
            }

            /**
             * {@inheritDoc}.
             */
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Paired with onPageFinished, so each navigation starts progress again.
                getFragmentProgressListener().onStartProgress();
            }

            /**
             * {@inheritDoc}.
             */
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // This older callback fires for any load error, so each one opens the error
                // dialog.
                showError();
            }

            /**
             * {@inheritDoc}.
             */
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // From API 23 this fires for any failing resource; only the main page's failure
                // shows the error dialog.
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });

        // Loading begins here; each retry from the error dialog reapplies all settings and a new
        // client before loading again.
        webView.loadUrl(config.getStoriesURL());
    }

    /**
     * Show network error dialog.
     */
    private void showError() {
        // Progress is closed first so the indicator does not stay over the dialog; the listener
        // may be null.
        if (When.notNull(getFragmentProgressListener())) {
            getFragmentProgressListener().onFinishProgress();
        }

        DialogUtils.networkError(
                getHostActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        // Retry runs setUpWebView again, which sets a new client and reloads the
                        // stories URL.
                        setUpWebView();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The host may be gone by the time the dialog is answered, so going back
                        // is skipped then.
                        if (When.notNull(getHostActivity())) {
                            getHostActivity().onBackPressed();
                        }
                    }
                }
        );
    }
}
