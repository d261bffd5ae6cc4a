/*
 * Loads an HTML badges page from the server and shows it in a WebView. Each resume configures the
 * WebView, starts the host's progress indicator and sends a GET request whose JSON body is parsed
 * into Badges. The html_content field is then loaded into the WebView, whose page-finished
 * callback stops the progress indicator. On a network error the progress is stopped and a dialog
 * offers to retry or to leave the screen.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.InjectView;

public class BadgesFragment extends GenericVolleyFragment<BadgesFragment.Badges> {

    @InjectView(R.id.badges_web_view)
    protected WebView webView;

    @Inject
    private VellevoConfig config;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_badges;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the title only when both the host activity and its support action bar exist.
        if (When.notNull(getHostActivity()) && When.notNull(getHostActivity().getSupportActionBar())) {
            getHostActivity().getSupportActionBar().setTitle(getString(R.string.badges_title));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume, which creates the request listener that loadBadges attaches
        // to the request.
        setUpWebView();
    }

    private void setUpWebView() {
        getFragmentProgressListener().onStartProgress();
        webView.getSettings().setSaveFormData(false); // no form data
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        // Cached content is used whenever present, and the network only when the cache has
        // nothing.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Progress ends when the page finishes rendering, not when the request returns.
                getFragmentProgressListener().onFinishProgress();
            }
        });

        loadBadges();
    }

    protected void loadBadges() {
        // The response is parsed into Badges and delivered through the listener from
        // GenericVolleyFragment.
        final RequestBuilder<Badges> builder = new RequestBuilder<>(Badges.class);
        builder.setUrl(config.getBadgesURL());
        builder.setVolleyListener(getRequestListener());

        API.getRequestQueue().add(builder.buildGET());
    }

    @Override
    protected void onRequestResponse(Badges response) {
        // No base URL is given, so the HTML is rendered straight from the string as utf-8.
        webView.loadDataWithBaseURL(null, response.getHtmlContent(), "text/html", "utf-8", null);
    }

    @Override
    protected void onRequestError(VolleyError error) {
        if (When.notNull(getFragmentProgressListener())) {
            getFragmentProgressListener().onFinishProgress();
        }
        // Two callbacks are given: one repeats loadBadges, the other backs out of the host
        // activity if it still exists.
        DialogUtils.networkError(getHostActivity(), new Runnable() {
            @Override
            public void run() {
                loadBadges();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (When.notNull(getHostActivity())) {
                    getHostActivity().onBackPressed();
                }
            }
        });
    }


    // ---------------------------------
    // Parsers
    // ---------------------------------

    /**
     * Badges json object representation.
     */
    public class Badges {
        /**
         * The JSON key html_content maps onto this field.
         */
        @SerializedName("html_content")
        private String htmlContent;

        public String getHtmlContent() {
            return htmlContent;
        }


    }
}
