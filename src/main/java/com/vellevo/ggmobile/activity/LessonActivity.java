/*
 * Shows a multi-page lesson inside a WebView and drives its page navigation, submission and
 * offline answer saving from a custom toolbar. A fresh start loads a local index page, and when
 * that page finishes loading the lesson details are requested; the reply, or saved details in
 * offline mode when complete, is turned into HTML and loaded into the WebView. The pageIndex and
 * numberOfPages fields are shared by the toolbar buttons, the JavaScript bridge and the
 * page-finished callback, and updateNavigation turns them into which buttons are shown. Submitting
 * runs form JavaScript; the server reply page is read back through the bridge and handed to a
 * result screen. Local broadcasts from the download service drive a progress dialog.
 */
package com.vellevo.ggmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.json.MessageResponseJson;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.lesson.DetailWrapper;
import com.vellevo.ggmobile.lesson.DownloadLessonService;
import com.vellevo.ggmobile.lesson.LessonSaveHelper;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.lesson.LessonUtils;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.LessonDetail;
import com.vellevo.ggmobile.service.NetworkConnectionBroadcastReceiver;
import com.vellevo.ggmobile.utils.BuildUtils;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.NetworkUtils;
import com.vellevo.ggmobile.utils.When;
import com.vellevo.ggmobile.view.webview.VideoEnabledWebChromeClient;
import com.vellevo.ggmobile.view.webview.VideoEnabledWebView;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Implements the Volley listeners for the lesson detail request, the toolbar click listener, and
 * the callback that supplies the video chrome client's loading view.
 */
@ContentView(R.layout.activity_lesson)
@SuppressLint("SetJavaScriptEnabled")
public class LessonActivity extends BaseChildActivity implements Response.ErrorListener, Response.Listener<LessonDetail>, View.OnClickListener, VideoEnabledWebChromeClient.OnLoadingViewNullCallback {

	@InjectView(R.id.lesson_video_view) private FrameLayout videoView;
	@InjectView(R.id.lesson_web_view_container) private FrameLayout webViewContainerView;
	/**
	 * Holds the normal page content; it is passed with videoView to the chrome client so it can
	 * switch between them for fullscreen video.
	 */
	@InjectView(R.id.lesson_non_video_view) private RelativeLayout nonViedeoView;
	@InjectView(R.id.lesson_loading_view) private FrameLayout loadingView;
	@InjectView(R.id.toolbar) protected Toolbar toolbar;

	protected VideoEnabledWebChromeClient webChromeClient;
	@InjectView(R.id.lesson_web_view) protected VideoEnabledWebView webView;

	@Inject private VellevoConfig config;
	@Inject private VellevoSettings settings;

	private ImageButton prevLeftBtn;
	/**
	 * Wired in setUpLessonNavigation; next starts disabled and is enabled after each page finishes
	 * loading, so it cannot fire before content exists.
	 */
	private ImageButton prevBtn, nextBtn, sendBtn;

	// lesson navigation bar: center container
	private LinearLayout actionContainer;
	private TextView titleTxt;

	/**
	 * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread
	 * even when posted from the JavaScript bridge.
	 */
	private Handler navigationHandler;

	/**
	 * Zero-based index of the page shown; the title shows it plus one.
	 */
	private int pageIndex = 0;
	private int numberOfPages = 0;

	// true until the first page load after onCreate has finished
	private boolean isStartLoadingFromCreate = false;

	private enum Nav {
		NEXT, PREV, SEND, UNKNOWN
	}

	/**
	 * Local broadcast actions handled by DownloadProgressReceiver; the progress action carries the
	 * int extras "current" and "total".
	 */
	public static final String ACTION_PROGRESS_RECEIVED = "com.vellevo.ggmobile.activity.PROGRESS_RECEIVED";
	public static final String ACTION_SHOW_PROGRESS = "com.vellevo.ggmobile.activity.SHOW_PROGRESS";
	public static final String ACTION_HIDE_PROGRESS = "com.vellevo.ggmobile.activity.HIDE_PROGRESS";
	/**
	 * Source URLs of the story images found by setUpGallery; a link whose URL is in this list
	 * opens the gallery instead of a browser.
	 */
	private ArrayList<String> urlsArray = new ArrayList<String>();
	private ProgressDialog downloadProgressDialog;

	private BroadcastReceiver downloadProgressReceiver = new DownloadProgressReceiver();
	private DetailWrapper wrapper;

	private Lesson lesson;
	private Context context;
	/**
	 * Registered in onResume and unregistered in onPause, so media reloads only happen while the
	 * activity is in the foreground.
	 */
	public BroadcastReceiver networkConnectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NetworkConnectionBroadcastReceiver.INTERNET_CONNECTION_RESTORED)) {
				// Asks the lesson page's script to reload the media elements that need it once the
				// connection is back.
				webView.loadUrl("javascript:a9.lesson.mediaelement.reloadMediaElementsRequiringIt();");
			}
		}
	};
	public static final String INDEX_URL = "file:///android_asset/www/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		wrapper = new DetailWrapper();
		// Both extras are read without checks, so the starting intent must carry the options and
		// the lesson.
		wrapper.setOptions(getIntent().getExtras().getParcelable("com.vellevo.ggmobile.lesson.OptWrapper"));
		lesson = getIntent().getExtras().getParcelable("com.gymglsih.ggmobile.module.LESSON");

		registerDownloadProgressReceiver();
		createDownloadProgressDialog();

		// In offline mode the saved details are read first so the lesson can be shown without a
		// network, and the download service is started to load the details again.
		if (settings.isOfflineMode()) {
			// A non-empty saved answers string means answers from getSerializedForm are still
			// waiting to be sent.
			if (!"".equals(settings.getLessonAnswersJson()))
				DialogUtils.alert(this, getString(R.string.lesson_already_completed));
			wrapper.setLessonDetail(LessonSaver.readLessonDetails(this, lesson, wrapper.getOptions()));
			Bundle downloadLesson = new Bundle();
			downloadLesson.putInt(DownloadLessonService.KEY_START_FLAG, DownloadLessonService.FLAG_LOAD_DETAILS);
			downloadLesson.putParcelable("com.gymglsih.ggmobile.module.LESSON", lesson);
			downloadLesson.putParcelable("com.vellevo.ggmobile.lesson.OptWrapper", wrapper.getOptions());

			Intent service = new Intent(this, DownloadLessonService.class);
			service.putExtras(downloadLesson);
			startService(service);
		}

		// Must exist before setUpWebView, since page loads can lead to posts on this handler.
		navigationHandler = new Handler();

		setSupportActionBar(toolbar);
		// Must run before the title and next button are used below, because it is the only place
		// those views are looked up.
		setUpLessonNavigation();

		titleTxt.setText(wrapper.getOptions().getType().asTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// hide next to avoid multiple clicks by the user
		// during load! (shown again on load complete)
		nextBtn.setVisibility(View.INVISIBLE);
		isStartLoadingFromCreate = true;

		setUpWebView(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register download progress and internet connection receivers
		registerDownloadProgressReceiver();
		registerNetworkConnectionBroadcastReceiver();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Both prev buttons share back(); the left one is the one shown in send mode.
		if (id == R.id.action_prev || id == R.id.action_prev_left) {
			back();
		}

		if (id == R.id.action_next) {
			next();
		}

		if (id == R.id.action_send) {
			submit();
		}

	}

	@Override
	public void onBackPressed() {
		try {
			// A visible loading view means a page is still loading, so that load is stopped before
			// the back press is handled.
			if (loadingView.getVisibility() == View.VISIBLE)
				webView.stopLoading();

			if (When.notNull(webChromeClient)) {
				// The chrome client may consume the press; then the activity stays open. Any
				// exception here is ignored so the default back handling still runs.
				if (webChromeClient.onBackPressed())
					return;
			}
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	private static final String KEY_PAGE_INDEX = "com.vellevo.ggmobile.LESSON.INDEX";
	private static final String KEY_PAGE_COUNT = "com.vellevo.ggmobile.LESSON.PAGES";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Index, page count, details, options and lesson are saved next to the WebView state, so
		// onRestoreInstanceState can rebuild the page without asking the server again.
		outState.putInt(KEY_PAGE_INDEX, pageIndex);
		outState.putInt(KEY_PAGE_COUNT, numberOfPages);
		outState.putParcelable("com.vellevo.ggmobile.module.LessonDetails", wrapper.getLessonDetail());
		outState.putParcelable("com.vellevo.ggmobile.lesson.OptWrapper", wrapper.getOptions());
		outState.putParcelable("com.gymglsih.ggmobile.module.LESSON", lesson);
		super.onSaveInstanceState(outState);

		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// setUpWebView loads nothing when a saved state exists, so the restored WebView state is
		// the page content.
		webView.restoreState(savedInstanceState);
		pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX);
		numberOfPages = savedInstanceState.getInt(KEY_PAGE_COUNT);
		lesson = savedInstanceState.getParcelable("com.gymglsih.ggmobile.module.LESSON");
		wrapper = new DetailWrapper();
		wrapper.setLessonDetail(savedInstanceState.getParcelable("com.vellevo.ggmobile.module.LessonDetails"));
		wrapper.setOptions(savedInstanceState.getParcelable("com.vellevo.ggmobile.lesson.OptWrapper"));

		setWebTitle(pageIndex);
		// UNKNOWN is used because pageIndex is already the page on screen, not a page being left.
		updateNavigation(Nav.UNKNOWN);
	}

	@Override
	protected void onDestroy() {
		if (downloadProgressReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadProgressReceiver);
		hideDownloadProgressDialog();
		webView.stopLoading();
		// The WebView is detached from its container and cleared before destroy, and after
		// stopLoading so no load continues into a destroyed view.
		webViewContainerView.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses playing media before the activity leaves the foreground.
		webChromeClient.pauseAllMedia();

		if (networkConnectionBroadcastReceiver != null)
			unregisterReceiver(networkConnectionBroadcastReceiver);
		super.onPause();

	}

	@Override
	public View getLoadingView() {
		// Inflated without a parent; a new view is made on each call.
		return getLayoutInflater().inflate(R.layout.video_loading_view, null);
	}

	@Override
	public void onResponse(final LessonDetail response) {
		// A null reply only hides the loading view and leaves the page as it is.
		if (When.notNull(response)) {
			if (!showWebContent(response)) {
				// retry? should not happen unless html is bad
			}
		} else {
			loadingView.setVisibility(View.GONE);
		}

	};

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		loadingView.setVisibility(View.GONE);

		// No dialog is shown once finishing; retry sends the same detail request again and the
		// other choice closes the lesson.
		if (!isFinishing())
			DialogUtils.networkError(this, new Runnable() {
				public void run() {
					requestLessonDetails();
				}
			}, new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
	}

	private void registerDownloadProgressReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_PROGRESS_RECEIVED);
		filter.addAction(ACTION_SHOW_PROGRESS);
		filter.addAction(ACTION_HIDE_PROGRESS);
		// Registered with the local broadcast manager, so only broadcasts sent inside this app
		// reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadProgressReceiver, filter);
	}

	private void registerNetworkConnectionBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(NetworkConnectionBroadcastReceiver.INTERNET_CONNECTION_RESTORED);
		registerReceiver(networkConnectionBroadcastReceiver, filter);
	}

	private void createDownloadProgressDialog() {
		if (downloadProgressDialog == null) {
			downloadProgressDialog = new ProgressDialog(this);
			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Progress is shown as a percentage, from 0 to 100.
			downloadProgressDialog.setMax(100);
			downloadProgressDialog.setCancelable(false);
		}
	}

	private void showDownloadProgressDialog() {
		createDownloadProgressDialog();
		// Creates the dialog again if a previous hide dropped it, and never shows it over a
		// finishing activity.
		if (downloadProgressDialog != null && !downloadProgressDialog.isShowing() && !isFinishing())
			downloadProgressDialog.show();
	}

	private void hideDownloadProgressDialog() {
		if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
			// The dialog is dropped once hidden. The next show broadcast creates a new one; progress
			// broadcasts before it do nothing.
			downloadProgressDialog.cancel();
			downloadProgressDialog = null;
		}
	}

	private void updateDownloadProgress(int current, int total) {
		if (downloadProgressDialog != null) {
			// Integer percentage, truncated: current 3 of total 12 gives 300 / 12 = 25.
			int progress = (current * 100) / total;
			downloadProgressDialog.setProgress(progress);
		}
	}

	private void setUpWebView(Bundle savedInstanceState) {
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Cached resources are used when present, even if stale, and the network only otherwise,
		// which helps offline lessons.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDomStorageEnabled(true);
		// Exposes the inner JavaScriptInterface to page scripts under the name
		// JavaScriptInterface.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "JavaScriptInterface");
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(getWebChromeClient());

		// With a saved state the restored WebView already holds the page, so nothing is loaded.
		if (When.isNull(savedInstanceState)) {
			// Only complete offline details are shown directly; otherwise the index page loads and
			// onPageFinished requests the details from the server.
			if (settings.isOfflineMode() && When.notNull(wrapper) && wrapper.isFull())
				showWebContent(wrapper.getLessonDetail());
			else
				webView.loadUrl(INDEX_URL);
		}
	}

	private VideoEnabledWebChromeClient getWebChromeClient() {
		webChromeClient = new VideoEnabledWebChromeClient(nonViedeoView, videoView, getLoadingView(), webView) {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				confirmSubmit(view, url, message, result);
				// Returning true means the page's confirm prompt is answered through JsResult by
				// the native dialog instead of the WebView's own.
				return true;
			}

		};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				videoView.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
				
				// Leaving fullscreen brings the toolbar back.
				if (!fullscreen) {
					getSupportActionBar().show();
				}
			}
		});

		webChromeClient.setOnLoadingViewNullCallback(this);
		return webChromeClient;
	}

	private void setUpLessonNavigation() {
		@SuppressLint("InflateParams")
		RelativeLayout actionBarView = (RelativeLayout) getLayoutInflater().inflate(R.layout.lesson_action_bar, null);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		actionContainer = (LinearLayout) actionBarView.findViewById(R.id.action_container);
		titleTxt = (TextView) actionBarView.findViewById(R.id.lesson_action_bar_title);

		prevLeftBtn = (ImageButton) actionBarView.findViewById(R.id.action_prev_left);
		prevBtn = (ImageButton) actionBarView.findViewById(R.id.action_prev);
		nextBtn = (ImageButton) actionBarView.findViewById(R.id.action_next);
		sendBtn = (ImageButton) actionBarView.findViewById(R.id.action_send);

		prevLeftBtn.setOnClickListener(this);
		prevBtn.setOnClickListener(this);
		// Prev stays hidden and disabled on the first page; updateNavigation and onPageFinished
		// change that later.
		prevBtn.setEnabled(false);
		prevBtn.setVisibility(View.INVISIBLE);
		nextBtn.setOnClickListener(this);
		nextBtn.setEnabled(false);
		sendBtn.setOnClickListener(this);

		// The custom bar is added into the toolbar set as the action bar, so its buttons sit
		// beside the up arrow.
		toolbar.addView(actionBarView);
	}

	/**
	 * Requests the {@link LessonDetail} and {@link #onResponse(LessonDetail)}
	 * will be called.
	 */
	private void requestLessonDetails() {
		// do the actual rpc
		RequestBuilder<LessonDetail> builder = new RequestBuilder<LessonDetail>(LessonDetail.class);
		// This activity is both listeners, so the reply arrives in onResponse and failures in
		// onErrorResponse.
		builder.setUrl(wrapper.getOptions().buildDetailUrl());
		builder.setErrorListener(this);
		builder.setResponseListener(this);
		API.getRequestQueue().add(builder.buildGET());

		// show loading
		loadingView.setVisibility(View.VISIBLE);
	}

	protected void next() {
		// Past the last page the next button acts as submit.
		if (LessonUtils.isPageAfterLast(wrapper, pageIndex)) {
			submit();
		} else {
			// Called before the increment, so the navigation update sees the page being left.
			updateNavigation(Nav.NEXT);

			pageIndex += 1;
			// The posted script reads pageIndex when it runs, so it uses the increased index.
			navigationHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:next('" + String.valueOf(pageIndex) + "');");
				}
			});
			setWebTitle(pageIndex);
		}
	}

	protected void back() {
		// Back from the first page closes the lesson.
		if (LessonUtils.isPageFirst(pageIndex)) {
			finish();
		} else {
			updateNavigation(Nav.PREV);

			pageIndex -= 1;
			navigationHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:previous('" + String.valueOf(pageIndex) + "');");
				}
			});
			setWebTitle(pageIndex);
		}
	}

	private void submit() {
		// Offline mode keeps the answers for later; otherwise the user gets a retry dialog whose
		// cancel choice does nothing.
		if (!NetworkUtils.hasNetworkConnection(getApplicationContext())) {
			if (settings.isOfflineMode())
				serializeForm();
			else
				DialogUtils.networkError(this, new Runnable() {
					public void run() {
						submit();
					}
				}, new Runnable() {
					@Override
					public void run() {
					}
				});
		} else {
			// The page submits its form itself; hiding the WebView keeps the form out of sight
			// until the reply page loads or a confirm prompt is cancelled.
			webView.loadUrl("javascript:submitForm();");
			loadingView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.GONE);
		}
	}

	private void confirmSubmit(WebView view, String url, String message, final JsResult result) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK lets the page go on with its confirmed action.
				result.confirm();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel and dismissing the dialog both reject the prompt and show the WebView
				// that submit had hidden.
				result.cancel();

				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();

				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

			}
		});

		builder.show();
	}

	/**
	 * Its methods are called by page scripts on a background thread, so UI work is moved to the UI
	 * thread with runOnUiThread or the navigation handler.
	 */
	class JavaScriptInterface {
		LessonActivity parentActivity;

		public JavaScriptInterface(LessonActivity parentActivity) {
			this.parentActivity = parentActivity;
		}

		@JavascriptInterface
		public void hideProgressDialog() {
			runOnUiThread(new Runnable() {
				public void run() {
					loadingView.setVisibility(View.GONE);
					
				}
			});
		}

		@JavascriptInterface
		public void submitResponse(String jsonToken) {
			// Called with the contents of the first pre element of the post reply page, as
			// injected in onPageFinished.
			MessageResponseJson response = GSONUtils.fromJson(jsonToken, MessageResponseJson.class);

			Bundle data = new Bundle();
			data.putParcelable("com.vellevo.ggmobile.api.MESSAGE.RESPONSE", response);
			data.putParcelable("com.gymglsih.ggmobile.module.LESSON", lesson);
			// The lesson type is sent as its enum ordinal, so the reader must use the same enum
			// order.
			data.putInt("submit-from", wrapper.getOptions().getType().ordinal());

			startActivity(LessonResultActivity.class, data);
			finish();
		}

		@JavascriptInterface
		public void getSerializedForm(final String serializedFormJson) {
			// Receives the form serialized by serializeForm; only when the user confirms are the
			// answers and post URL stored and the lesson closed.
			DialogUtils.confirm(context, getString(R.string.alert), getString(R.string.answers_will_be_sent_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveFormDataForFutureSending(serializedFormJson, wrapper.getOptions().buildPostUrl());
					finish();
				}
			});
		}

		@JavascriptInterface
		public void changeNavigationPage(final int pageIndex) {
			navigationHandler.post(new Runnable() {
				public void run() {
					parentActivity.changeNavigationPage(pageIndex);
				}
			});

		}
	}

	/**
	 * Sets the index directly and recomputes the buttons from it.
	 */
	public void changeNavigationPage(int pageIndex) {
		this.pageIndex = pageIndex;
		setWebTitle(this.pageIndex);
		updateNavigation(Nav.UNKNOWN);
	}

	private void setWebTitle(int pageIndex) {
		// Index 0 of 5 pages gives "1 of 5".
		titleTxt.setText(String.format("%d of %d", pageIndex + 1, numberOfPages));
	}

	/**
	 * Shows the content of the webview containing the {@link LessonDetail}.
	 * 
	 * @param lessonDetails
	 *            the received details
	 * @return <code>true</code>if it succeded, <code>false</code> if an
	 *         exception occured and a Dialog is propmpted to finish the
	 *         activity.
	 */
	private boolean showWebContent(LessonDetail lessonDetails) {
		wrapper.setLessonDetail(lessonDetails);
		// The page count is set before building the HTML, so later title and navigation updates
		// use the new value.
		numberOfPages = lessonDetails.getPages().size();
		try {
			// generate web page content
			String content = LessonUtils.buildLessonDetailHtml(wrapper);
			content = setUpGallery(content);
			// load it in the web view
			webView.loadDataWithBaseURL(config.getJsDomain(), content, "text/html", "utf-8", "");
		} catch (Exception e) {
			Crashlytics.logException(e);
			// Errors go to Crashlytics; the dialog's only button closes the activity, and the
			// title and navigation are left unchanged.
			if (!isFinishing())
				DialogUtils.confirm(this, getString(R.string.alert), getString(R.string.simple_notify_error), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			return false;
		}

		setWebTitle(0);

		// A single page lesson goes straight to send mode.
		if (wrapper.getLessonDetail().getPages().size() == 1) {
			updateNavigation(Nav.SEND);
		}

		return true;
	}

	private String setUpGallery(String content) {
		Document doc = Jsoup.parse(content);
		// Only images with the story-image class are turned into gallery links.
		Elements imgs = doc.select("img.story-image");

		for (Element imageNode : imgs) {
			String imgUrl = imageNode.attr("src");
			// Wrapping the image in a link to its own source lets shouldOverrideUrlLoading catch
			// the tap and open the gallery.
			imageNode.wrap("<a href=\"" + imgUrl + "\"></a>");

			urlsArray.add(imgUrl);
			// Saves the image under the lesson directory by its file name: for ".../img/a.png" the
			// part from the last slash is "/a.png", added to the directory path.
			LessonSaver.downloadBDImage(imgUrl, LessonSaveHelper.getLessonDirectory(context, lesson) + imgUrl.substring(imgUrl.lastIndexOf('/')));

			imageNode.after("<span class=\"story-image-fullscreen fa fa-arrows-alt fa-2x \"/>");
		}

		return doc.toString();
	}

	private void updateNavigation(Nav nav) {
		switch (nav) {
		case PREV:
			toggleNavigation(false);
			nextBtn.setVisibility(View.VISIBLE);
			// Uses the index before back() decrements it.
			if (LessonUtils.isPageAfterFirst(pageIndex))
				prevBtn.setVisibility(View.INVISIBLE);
			break;
		case NEXT:
			this.prevBtn.setVisibility(View.VISIBLE);
			// On the last page with no post URL next is hidden; with a post URL the bar switches
			// to send mode.
			if (LessonUtils.isPageLast(wrapper, this.pageIndex)) {
				if (When.isNull(wrapper.getOptions().getPostUrl()))
					this.nextBtn.setVisibility(View.INVISIBLE);
				else
					toggleNavigation(true);
			}
			break;
		case SEND:
			toggleNavigation(true);
			break;
		case UNKNOWN:
			// PREV and NEXT look at the index before a move; here pageIndex is the page already
			// shown: the first page hides prev, the last page (or a single one) is in send mode.
			toggleNavigation(pageIndex == numberOfPages - 1);
			nextBtn.setVisibility(View.VISIBLE);
			prevBtn.setVisibility(pageIndex == 0 ? View.INVISIBLE : View.VISIBLE);
			break;
		}
	}

	private void toggleNavigation(boolean tosend) {
		// Send mode hides the centre container and shows the left prev and send buttons; normal
		// mode is the reverse.
		actionContainer.setVisibility(tosend ? View.INVISIBLE : View.VISIBLE);
		prevLeftBtn.setVisibility(tosend ? View.VISIBLE : View.INVISIBLE);
		sendBtn.setVisibility(tosend ? View.VISIBLE : View.INVISIBLE);
	}

	private void serializeForm() {
		// jQuery serializes the lesson form in the page and passes the result to getSerializedForm
		// on the bridge.
		webView.loadUrl("javascript:JavaScriptInterface.getSerializedForm($(\"#lesson-form\").serialize());");
	}

	private void saveFormDataForFutureSending(String serializedFormJson, String formPostUrl) {
		// Both values are kept in settings; a non-empty answers string triggers the completed
		// alert at the next offline start.
		settings.setLessonAnswersJson(serializedFormJson);
		settings.setLessonAnswersPostUrl(formPostUrl);
	}

	public DetailOptions.Type getType() {
		return wrapper.getOptions().getType();
	}

	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PROGRESS_RECEIVED)) {
				Bundle data = intent.getExtras();

				// Missing extras read as 0.
				int current = data.getInt("current");
				int total = data.getInt("total");
				LessonActivity.this.updateDownloadProgress(current, total);
			} else if (intent.getAction().equals(ACTION_SHOW_PROGRESS)) {
				LessonActivity.this.showDownloadProgressDialog();
			} else if (intent.getAction().equals(ACTION_HIDE_PROGRESS)) {
				LessonActivity.this.hideDownloadProgressDialog();
			}
		}
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is handled here and the WebView never navigates by itself: gallery images
			// open GalleryActivity, http and https links open an outside viewer, and others are
			// ignored.
			if (urlsArray.contains(url)) {
				Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
				// Passes the whole image list plus the tapped one, so the gallery can start at
				// that image.
				intent.putExtra("urlsArray", urlsArray);
				intent.putExtra("clickedUrl", url);
				intent.putExtra("lesson", lesson);

				startActivity(intent);
			} else if (url.startsWith("http")) {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
				context.startActivity(i);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page load, including script URLs, shows the loading view until onPageFinished.
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (INDEX_URL.equalsIgnoreCase(url)) {
				// index page is ready: request the lesson details
				requestLessonDetails();

			} else {
				// When the form post reply loads, its pre content is read and passed to
				// submitResponse.
				if (When.notNull(url) && url.equalsIgnoreCase(wrapper.getOptions().buildPostUrl())) {
					view.loadUrl("javascript:window.JavaScriptInterface.submitResponse(document.getElementsByTagName('pre')[0].innerHTML);");
				}

				if (BuildUtils.isPreHoneycomb()) {
					view.requestLayout();
				}

				// A URL with a fragment is loaded again so the page jumps to that anchor.
				if (url.contains("#")) {
					view.loadUrl(url);
				}

				loadingView.setVisibility(View.GONE);

				// Only after the first load from onCreate is next shown again, and only on the
				// first page of a lesson with more than one page.
				if (isStartLoadingFromCreate) {
					isStartLoadingFromCreate = false;

					if (pageIndex == 0 && numberOfPages > 1) {
						nextBtn.setVisibility(View.VISIBLE);
					}
				}

				nextBtn.setEnabled(true);
				prevBtn.setEnabled(true);

				// Attaches the lesson script's media listeners after each finished load.
				webView.loadUrl("javascript:a9.lesson.mediaelement.addEventListenersToMediaElements();");
				
			}
		}
	};
}
