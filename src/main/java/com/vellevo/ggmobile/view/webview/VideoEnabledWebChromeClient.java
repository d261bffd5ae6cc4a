package com.vellevo.ggmobile.view.webview;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays the page's HTML5 videos fullscreen: the video view the page hands over
 * goes into the activity's video container, and the rest of the screen is hidden until the video
 * leaves fullscreen (by the page, or by Back through onBackPressed).
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when a video enters or leaves fullscreen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Gives a new loading view when there is none free (the first one is already shown in the
     * page, or was null).
     */
    public interface OnLoadingViewNullCallback {
        View getLoadingView();
    }

    /** Pauses every audio and video element of the page. */
    private static final String PAUSE_ALL_MEDIA_JS =
            "(function(){var m=document.querySelectorAll('video,audio');"
                    + "for(var i=0;i<m.length;i++){m[i].pause();}})()";

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final VideoEnabledWebView webView;
    private View loadingView;

    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;

    private ToggledFullscreenCallback toggledFullscreenCallback;
    private OnLoadingViewNullCallback onLoadingViewNullCallback;

    /**
     * @param activityNonVideoView Content of the screen, hidden while a video is fullscreen.
     * @param activityVideoView    Empty container that receives the fullscreen video.
     * @param loadingView          View shown while a video loads, may be null.
     * @param webView              The web view this client serves.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
            View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        toggledFullscreenCallback = callback;
    }

    public void setOnLoadingViewNullCallback(OnLoadingViewNullCallback callback) {
        onLoadingViewNullCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (isVideoFullscreen) {
            // Only one video at a time.
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);

        // Tells the page the video left fullscreen.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A view can have one parent only, so a loading view already in the page cannot serve again.
        if ((loadingView == null || loadingView.getParent() != null) && onLoadingViewNullCallback != null) {
            loadingView = onLoadingViewNullCallback.getLoadingView();
        }
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    /**
     * Leaves fullscreen video, if one is playing.
     *
     * @return True when Back was used to leave fullscreen, so the screen must not go back.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * Pauses every audio and video element of the page, e.g. when the screen is paused.
     */
    public void pauseAllMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(PAUSE_ALL_MEDIA_JS, null);
        } else {
            webView.loadUrl("javascript:" + PAUSE_ALL_MEDIA_JS);
        }
    }
}
