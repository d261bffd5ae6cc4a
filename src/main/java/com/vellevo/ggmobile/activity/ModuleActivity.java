/*
 * Fetches a module by GET from the configured domain plus the link passed in the intent. Its HTML
 * is rendered in a video-capable WebView, with the JavaScript domain as base URL. The WebView
 * client blocks all link navigation, opens GalleryActivity only for URLs held in urlsArray, and
 * calls page script once loading ends. Download progress arrives as local broadcasts that drive a
 * horizontal progress dialog, and a system broadcast about restored connectivity asks the page to
 * reload its media. Receivers are registered in onCreate and onResume; the network one is dropped
 * in onPause, and the download one in onDestroy along with the WebView.
 */
package com.vellevo.ggmobile.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.module.Module;
import com.vellevo.ggmobile.service.NetworkConnectionBroadcastReceiver;
import com.vellevo.ggmobile.utils.BuildUtils;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;
import com.vellevo.ggmobile.view.webview.VideoEnabledWebChromeClient;
import com.vellevo.ggmobile.view.webview.VideoEnabledWebView;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity showing a module's HTML content in a web view that supports video.
 */
@ContentView(R.layout.activity_lesson)
@SuppressLint("SetJavaScriptEnabled")
public class ModuleActivity extends BaseChildActivity implements
        Response.Listener<Module>, Response.ErrorListener, VideoEnabledWebChromeClient.OnLoadingViewNullCallback {
	
	public static final String INDEX_URL = "file:///android_asset/www/index.html";

    /**
     * Local broadcast actions read by DownloadProgressReceiver. The progress action carries
     * "current" and "total" int extras.
     */
    public static final String ACTION_PROGRESS_RECEIVED = "com.vellevo.ggmobile.activity.PROGRESS_RECEIVED";
    public static final String ACTION_SHOW_PROGRESS = "com.vellevo.ggmobile.activity.SHOW_PROGRESS";
    public static final String ACTION_HIDE_PROGRESS = "com.vellevo.ggmobile.activity.HIDE_PROGRESS";

    @Inject private VellevoConfig config;
    @Inject private VellevoSettings settings;

    private Context context;

    @InjectView(R.id.lesson_web_view_container) private FrameLayout webViewContainerView;
    @InjectView(R.id.lesson_web_view) protected VideoEnabledWebView webView;

    @InjectView(R.id.lesson_non_video_view) private RelativeLayout nonViedeoView;
    @InjectView(R.id.lesson_video_view) private FrameLayout videoView;

    /**
     * Loading view, show above {@link #webViewContainerView} while loading and
     * hide when finish loading
     */
    @InjectView(R.id.lesson_loading_view) private FrameLayout loadingView;
    protected Toolbar toolbar;

    private Module module;
    private String url;

    /**
     * URLs that open the gallery when tapped. The whole list goes to GalleryActivity along with
     * the tapped URL.
     */
    private ArrayList<String> urlsArray = new ArrayList<String>();

    /**
     * Custom built client handle state change event and provide some
     * correspond behavior
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for every URL keeps the WebView on the module page. Only URLs in
            // urlsArray lead anywhere, and they lead to the gallery.
            if (urlsArray.contains(url)) {
                Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
                i.putExtra("urlsArray", urlsArray);
                i.putExtra("clickedUrl", url);
                i.putExtra("module", module);
                startActivity(i);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Pre-Honeycomb devices get an explicit layout pass after loading.
            if (BuildUtils.isPreHoneycomb()) {
                view.requestLayout();
            }
            loadingView.setVisibility(View.GONE);
            // Page script attaches listeners to media elements once the HTML has loaded. The call
            // needs JavaScript, which setUpWebView enables.
            webView.loadUrl("javascript:a9.lesson.mediaelement.addEventListenersToMediaElements();");
        }
    };

    /**
     * Handle broadcasts about download progress and show, update or hide the
     * progress dialog
     */
    private BroadcastReceiver downloadProgressReceiver = new DownloadProgressReceiver();
    private ProgressDialog downloadProgressDialog;
    
    public BroadcastReceiver networkConnectionBroadcastReceiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	            // Only the restored-connection action reaches here, through the filter set in
	            // registerNetworkConnectionBroadcastReceiver. The page script then reloads the
	            // media that need it.
	            if (action.equals(NetworkConnectionBroadcastReceiver.INTERNET_CONNECTION_RESTORED)){
	    			webView.loadUrl("javascript:a9.lesson.mediaelement.reloadMediaElementsRequiringIt();");
	            }
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Bundle extra = getIntent().getExtras();
        // With no intent extras, the saved state bundle is read with the same title and URL keys.
        if (When.isNull(extra) && When.notNull(savedInstanceState)) {
            extra = savedInstanceState;
        }
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (When.notNull(extra)) {
            final String title = extra.getString("com.vellevo.MODULE.TITLE");
            final String link = extra.getString("com.vellevo.MODULE.URL");
            getSupportActionBar().setTitle(title);

            // The link is appended to the domain with no separator. The full URL is kept for the
            // retry in onErrorResponse.
            url = config.getDomain() + link;
            loadModule(url);

        } else {
            shortToast("Sorry! Internal Error!");
            // finish() does not return, so the receiver registration and WebView setup below still
            // run.
            finish();
        }

        // Registered here and again in onResume; onDestroy unregisters it.
        registerDownloadProgressReceiver();

        createDownloadProgressDialog();

        setUpWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network receiver is registered only here and unregistered in onPause, so it listens
        // only while the activity is in the foreground.
        registerDownloadProgressReceiver();
        registerNetworkConnectionBroadcastReceiver();
    }

    @Override
    public void onBackPressed() {
        try {
            // A visible loading view means a page load is still running, so it is stopped before
            // leaving.
            if (loadingView.getVisibility() == View.VISIBLE) {
                webView.stopLoading();
            }

            // Notify the VideoEnabledWebChromeClient, and stop here if it handles it
            if (When.notNull(webChromeClient) && webChromeClient.onBackPressed()) {
                return;
            }
        } catch (Exception e) {
            // -- IGNORE MEDIA EXCEPTIONS
        }
        // Reached when the chrome client does not handle back, or when it threw. The ignored
        // exception still lets the activity close.
        super.onBackPressed();
    }

    /**
     * save all when go to home screen
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the module and the WebView's own state; onRestoreInstanceState reads both back.
        outState.putParcelable("com.vellevo.ggmobile.module.Module", module);
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
        module = savedInstanceState.getParcelable("com.vellevo.ggmobile.module.Module");
    }

    @Override
    protected void onDestroy() {
        if (downloadProgressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadProgressReceiver);
        }

        // Stops loading and detaches the WebView before destroying it, and calls super last.
        webView.stopLoading();
        // Make sure you remove the WebView from its parent view before doing anything.
        webViewContainerView.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // Pauses page media before leaving the foreground. webChromeClient is set by setUpWebView
        // during onCreate.
        webChromeClient.pauseAllMedia();
        if (networkConnectionBroadcastReceiver != null) {
        	unregisterReceiver(networkConnectionBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public View getLoadingView() {
        // Inflates a new view on each call. It serves as the chrome client's loading view and as
        // the answer to its null-loading-view callback.
        return getLayoutInflater().inflate(R.layout.video_loading_view, null);
    }

    /**
     * Receive module data on request completed*
     */
    @Override
    public void onResponse(Module response) {
        // A null module (an empty answer) is handled as a failed request, with the retry dialog.
        if (When.notNull(response)) {
            this.module = response;

            showWebContent(response);
        } else {
            onErrorResponse(null);
        }
    }

    /**
     * Handle in case of response error*
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The loading view is hidden first. The dialog appears only while the activity is not
        // finishing; its retry action repeats the same GET and its other action closes the screen.
        loadingView.setVisibility(View.GONE);
        if (!isFinishing()) {
            DialogUtils.networkError(this, new Runnable() {
                @Override
                public void run() {
                    loadModule(url);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Track download progress then update.*
     */
    private void registerDownloadProgressReceiver() {
        // One filter covers all three actions, so a single receiver handles progress, show and
        // hide.
        IntentFilter filter = new IntentFilter(ACTION_PROGRESS_RECEIVED);
        filter.addAction(ACTION_SHOW_PROGRESS);
        filter.addAction(ACTION_HIDE_PROGRESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadProgressReceiver, filter);
    }
    
    private void registerNetworkConnectionBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(NetworkConnectionBroadcastReceiver.INTERNET_CONNECTION_RESTORED);
        registerReceiver(networkConnectionBroadcastReceiver, filter);
    }

    /**
     * Create new dialog to display download progress*
     */
    private void createDownloadProgressDialog() {
        // Created once and reused. The max of 100 matches the percentage computed in
        // updateDownloadProgress, and the user cannot cancel it; only the hide broadcast closes
        // it.
        if (downloadProgressDialog == null) {
            downloadProgressDialog = new ProgressDialog(this);
            downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDialog.setMax(100);
            downloadProgressDialog.setCancelable(false);
        }
    }

    /**
     * Show download dialog*
     */
    private void showDownloadProgressDialog() {
        // Recreates the dialog if a hide dropped it, and shows it only if it is not already
        // showing.
        createDownloadProgressDialog();
        if (downloadProgressDialog != null && !downloadProgressDialog.isShowing()) {
            downloadProgressDialog.show();
        }
    }

    /**
     * Hide download dialog*
     */
    private void hideDownloadProgressDialog() {
        // The dialog is dropped after hiding. The next show broadcast creates a new one; progress
        // broadcasts before it do nothing.
        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
            downloadProgressDialog.cancel();
            downloadProgressDialog = null;
        }
    }

    /**
     * Update download progress on tracked receive event on {
     * {@code #downloadProgressReceiver}}
     */
    private void updateDownloadProgress(int current, int totalCount) {
        if (downloadProgressDialog != null) {
            // Percent done, using integer division: 3 of 8 gives 300 / 8 = 37. A total of zero
            // throws ArithmeticException.
            int progress = (current * 100) / totalCount;
            downloadProgressDialog.setProgress(progress);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Cached content is used whenever present, whatever its age; the network is used only
        // otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(getWebChromeClient());
    }

    private boolean showWebContent(Module module) {
        try {
            // Relative links and scripts in the module HTML resolve against the JavaScript domain.
            // The last argument is the empty history URL.
            webView.loadDataWithBaseURL(config.getJsDomain(), module.getHtml(), "text/html", "utf-8", "");
        }catch (Exception e) {
            // A load failure is logged, and a confirm dialog then closes the screen. The false
            // return reports the failure to the caller.
            Crashlytics.logException(e);
            if (!isFinishing()) {
                DialogUtils.confirm(ModuleActivity.this,
                        getString(R.string.alert),
                        getString(R.string.simple_notify_error),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
            return false;
        }
        
        return true;
    }

    /**
     * Load module*
     */
    private void loadModule(String url) {
        RequestBuilder<Module> builder = new RequestBuilder<Module>(Module.class);
        builder.setUrl(url);
        builder.setErrorListener(this);
        builder.setResponseListener(this);
        // Both callbacks go to this activity: onResponse for a module, onErrorResponse for
        // failures.
        API.getRequestQueue().add(builder.buildGET());
    }

    /**
     * Customize to handle some action not overridden*
     */
    protected VideoEnabledWebChromeClient webChromeClient;
    private VideoEnabledWebChromeClient getWebChromeClient() {
        // Keeps the client in the field so onBackPressed and onPause can reach it.
        webChromeClient = new VideoEnabledWebChromeClient(nonViedeoView, videoView, getLoadingView(), webView) {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Returning true marks every JavaScript confirm as handled here, so no default
                // dialog is shown. The confirm is answered as cancelled, so the page script goes on.
                result.cancel();
                return true;
            }
        };
        webChromeClient.setOnLoadingViewNullCallback(this);
        return webChromeClient;
    }
    
    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; any other action does nothing.
            if (intent.getAction().equals(ACTION_PROGRESS_RECEIVED)) {
                Bundle b = intent.getExtras();
                // Missing extras read as 0. A missing total makes the percentage divide by zero.
                int current = b.getInt("current");
                int total = b.getInt("total");
                updateDownloadProgress(current, total);
            } else if (intent.getAction().equals(ACTION_SHOW_PROGRESS)) {
                showDownloadProgressDialog();
            } else if (intent.getAction().equals(ACTION_HIDE_PROGRESS)) {
                hideDownloadProgressDialog();
            }
        }
    }
}
