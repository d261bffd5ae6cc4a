/*
 * Shows either the home lesson or a previously chosen one: its title, image, a random fact and
 * three buttons that open LessonActivity on the lesson, correction or vocabulary page, plus stats
 * and, on extra-large screens, reception days and FAQ buttons. The lesson lives in the fragment
 * arguments under one of two keys picked by KEY_IS_PREVIOUS; getLesson reads it and initViews
 * draws from it. queryHomeDatas builds a listener and startLoadingLesson queues a home request
 * through it; the response replaces the stored lesson, redraws, saves it and fills the stats.
 * onResume posts a delayed updateViews that reloads the saved lesson, cancels any pending request
 * and queries again, while onPause removes that delayed call and, for the home lesson, drops the
 * listener and request. Footer views come from the host activity and are wired in
 * onActivityCreated, before the first response can use them.
 */
package com.vellevo.ggmobile.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.LessonActivity;
import com.vellevo.ggmobile.activity.WelcomeActivity;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.RequestBuilder;
import com.vellevo.ggmobile.api.VolleyListener;
import com.vellevo.ggmobile.api.VolleyRequest;
import com.vellevo.ggmobile.api.json.ReceptionDaysJson;
import com.vellevo.ggmobile.api.json.StatCacheJson;
import com.vellevo.ggmobile.fragment.dialog.DialogBoxSelectedLessonFragment;
import com.vellevo.ggmobile.fragment.dialog.ErrorDialogFragment;
import com.vellevo.ggmobile.lesson.DetailOptions;
import com.vellevo.ggmobile.lesson.LessonSaver;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.reception.ReceptionViewHandler;
import com.vellevo.ggmobile.utils.JSONUtils;
import com.vellevo.ggmobile.utils.When;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

/**
 * Acts as the click, long-click and pull-to-refresh listener for its own views; initButton hands
 * this instance to each of the three lesson buttons.
 */
public class SelectedLessonFragment extends GenericVellevoFragment implements View.OnClickListener,
    View.OnLongClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

  /**
   * Argument flag read by isPreviousLesson; when true the lesson comes from the LESSON key,
   * pull-to-refresh is disabled and the response is neither stored nor saved.
   */
  public final static String KEY_IS_PREVIOUS = "com.gygmlish.ggmobile.LESSON.IS_PREVIOUS";
  /**
   * Caps retries when the server returns a lesson with no lesson URL for a user with an active
   * offer: three URL-less responses raise mReloadCounter to 3, each queuing another request, and
   * the fourth shows the error dialog.
   */
  private final static int MAXRELOADTHRESHOLD = 3;
  /**
   * Black with alpha 0xDD (221 of 255), used as the tutorial mask so the page shows faintly behind
   * it.
   */
  private static final int SEMITRANSPARENT_BLACK_COLOR = 0xDD000000;
  @Inject
  private VellevoConfig config;
  @InjectView(R.id.lesson_image)
  private ImageView imageView;
  @InjectView(R.id.lesson_title)
  private TextView titleView;
  @InjectView(R.id.lesson_desc)
  private TextView descView;
  /**
   * Found in the activity only on extra-large screens; every use is behind an isXLargeScreen
   * check.
   */
  private TextView subtitleView;
  @InjectView(R.id.lesson_btn)
  private Button lessonBtn;
  @InjectView(R.id.lesson_correction_btn)
  private Button correctionBtn;
  @InjectView(R.id.lesson_vocabulary_btn)
  private Button vocabularyBtn;
  @InjectView(R.id.lesson_progress)
  private ProgressBar progressView;
  @InjectView(R.id.lesson_buttons)
  private LinearLayout buttonsView;
  /**
   * The request in flight, or null; endLoadingLesson clears it, and onPause and updateViews cancel
   * it first.
   */
  private VolleyRequest<Lesson> lessonRequest;
  /**
   * Set to null in onPause for the home lesson, which is how onResume knows it must rebuild the
   * listener and query again.
   */
  private VolleyListener<Lesson> lessonListener;
  /**
   * Built once in the constructor and reused for every image load in initViews.
   */
  private final DisplayImageOptions options;
  @InjectView(R.id.lesson_pull_to_refresh_view)
  private PullToRefreshScrollView scrollView;
  /**
   * Retries made so far; reset only in onActivityCreated, so it counts across refreshes for the
   * life of the activity.
   */
  private int mReloadCounter;
  @Inject
  private VellevoSettings settings;
  private Button aboutLevelParticipation;
  private Button aboutReceptionDays;
  private ReceptionViewHandler receptionViewHandler;
  private ViewGroup receptionDays;
  private LinearLayout footerView;
  @InjectView(R.id.lesson_linear_layout)
  private LinearLayout lessonLinearLayout;
  @InjectView(R.id.main)
  private RelativeLayout main;
  @InjectView(R.id.title_and_image)
  private LinearLayout titleAndImage;

  /**
   * True when this view creation showed the tutorial; updateLesson passes it to initViews, so a
   * server response picks a new fact only in that case.
   */
  private boolean postLogin = false;
  /**
   * Posted 2s after each onResume and removed in onPause; the runnable skips updateViews while the
   * fragment is being removed.
   */
  private Handler updateLessonHandler;
  private Runnable updateLessonRunnable;

  /**
   * Each tag serves both as the fragment-manager tag, keeping at most one dialog of a kind, and as
   * the switch case choosing title and message.
   */
  private final String DESCRIPTION_DIALOG_TAG = "desc_dialog";
  private final String MINI_FAQ_DIALOG_TAG = "mini_faq_dialog";
  private final String RECEPTION_FAQ_DIALOG_TAG = "reception_faq_dialog";
  private final String LEVEL_FAQ_DIALOG_TAG = "level_faq_dialog";

  public SelectedLessonFragment() {
    super();

    // Transparent placeholder while loading and on failure, memory and disc caching, full-colour
    // bitmaps and no scaling.
    options =
        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent_image)
            .showImageOnFail(R.drawable.transparent_image).cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.NONE).build();
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.fragment_selected_lesson;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Create handler for lesson update
    updateLessonHandler = new Handler();
    updateLessonRunnable = new Runnable() {
      @Override
      public void run() {
        if (!isRemoving()) {
          updateViews();
        }
      }
    };

    // The toolbar belongs to the host activity; the title reads today_lesson for the home lesson
    // and lesson for a previous one.
    Toolbar tool = (Toolbar) getActivity().findViewById(R.id.toolbar);
    if (getHostActivity() != null && getHostActivity().getSupportActionBar() != null) {
      getHostActivity().getSupportActionBar().setTitle(isPreviousLesson() ? R.string.lesson : R.string.today_lesson);
    }
    // remove the save button from the toolbar, if present
    if (tool.findViewById(R.id.save) != null) {
      RelativeLayout parent = (RelativeLayout) tool.findViewById(R.id.save).getParent();
      tool.removeViewInLayout(parent);
    }
    // remove the account logout button from the toolbar, if present
    if (tool.findViewById(R.id.account_logout) != null) {
      RelativeLayout parent = (RelativeLayout) tool.findViewById(R.id.account_logout).getParent();
      tool.removeViewInLayout(parent);
    }

    // Registers a one-shot layout listener; the height is applied only after the first layout
    // pass.
    setLayoutHeight();

    // Runs before layout, so the sizes read from buttonsView here may still be 0.
    createTutorial();
  }

  /**
   * After the first global layout, writes main's height into lessonLinearLayout's layout params
   * and then unregisters, so it runs once; removeOnGlobalLayoutListener exists only from API 16,
   * hence the branch.
   */
  private void setLayoutHeight() {
    ViewTreeObserver vto = main.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ViewGroup.LayoutParams params = lessonLinearLayout.getLayoutParams();
        params.height = main.getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
      }
    });
  }

  /**
   * Shows the tutorial at most once per stored flag: the flag is written false before the sequence
   * is built, so later view creations skip it even if the sequence is not finished.
   */
  private void createTutorial() {
    postLogin = needToShowTutorial();

    if (postLogin) {
      putNeedToShowTutorial(getActivity(), false);

      ShowcaseConfig config = new ShowcaseConfig();
      config.setShape(new RectangleShape(buttonsView.getWidth(), buttonsView.getHeight()));
      config.setMaskColor(SEMITRANSPARENT_BLACK_COLOR);
      config.setFadeDuration(250);
      MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
      sequence.setConfig(config);
      sequence.addSequenceItem(buttonsView, getString(R.string.tip_1), "GOT IT");
      sequence.addSequenceItem(titleAndImage, getString(R.string.tip_2), "GOT IT");
      // The toolbar's child at index 1 is taken as the home button target.
      View homeButton = ((ViewGroup) getActivity().findViewById(R.id.toolbar)).getChildAt(1);
      sequence.addSequenceItem(homeButton, getString(R.string.tip_3), "GOT IT", -10);
      sequence.start();

      sequence.addSequenceItem(descView, "", getString(R.string.tip_4), "GOT IT", true);
    }
  }

  /**
   * Default true means the tutorial appears when the flag has never been written.
   */
  private boolean needToShowTutorial() {
    // A private preferences file. The default of true means a fresh install shows the
    // tutorial.
    SharedPreferences prefs = getActivity().getSharedPreferences("vellevo_pref", Context.MODE_PRIVATE);
    return prefs.getBoolean("need_tutorial", true);
  }

  /**
   * Public and static so other code can set the flag without a fragment; it writes the same file
   * and key needToShowTutorial reads, and apply() saves in the background.
   */
  public static void putNeedToShowTutorial(Context context, boolean needToShowTutorial) {
    SharedPreferences prefs = context.getSharedPreferences("vellevo_pref", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("need_tutorial", needToShowTutorial).apply();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Starts the retry budget afresh each time the activity is created.
    mReloadCounter = 0;

    // Retrieve saved lesson
    if (!isPreviousLesson()) {
      Lesson savedLesson =
          LessonSaver.readHomeLesson(getHostActivity());
      if (When.notNull(savedLesson)) {
        getArguments().putParcelable("com.gymglsih.ggmobile.module.LESSON_HOME", savedLesson);
      }
    }

    // Initiate the pull-to-refresh listener
    scrollView.setOnRefreshListener(this);
    // Only the home lesson can be pulled to refresh; onClick also uses this mode to tell the two
    // cases apart.
    scrollView.setMode(isPreviousLesson() ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
    scrollView.setPullToRefreshOverScrollEnabled(false);

    // Load the icon font used by the FAQ buttons
    Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/MaterialIcons-Regular.ttf");

    // Initialize help component
    imageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The description dialog reads the lesson's title and description, so the tap does nothing
        // until a lesson is known.
        if (When.notNull(getLesson())) {
          displayFAQDialogs(DESCRIPTION_DIALOG_TAG);
        }
      }

    });

    // Initialize footer components according to screen size
    if (isXLargeScreen()) { // extra large screen
      // Extra-large layouts show reception days, a subtitle and two FAQ buttons, all looked up in
      // the activity.
      receptionDays = (ViewGroup) getActivity().findViewById(R.id.reception_days);
      subtitleView =
          (TextView) getActivity().findViewById(R.id.home_lesson_description);
      aboutLevelParticipation = (Button) getActivity().findViewById(R.id.faq_level_participation);
      aboutLevelParticipation.setTypeface(font);
      aboutLevelParticipation.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // displayFAQDialogs uses the activity and resources, so the tap is ignored once the
          // fragment is detached.
          if (isAdded()) {
            displayFAQDialogs(LEVEL_FAQ_DIALOG_TAG);
          }
        }
      });
      aboutReceptionDays = (Button) getActivity().findViewById(R.id.faq_reception_days);
      aboutReceptionDays.setTypeface(font);
      aboutReceptionDays.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (isAdded()) {
            displayFAQDialogs(RECEPTION_FAQ_DIALOG_TAG);
          }
        }
      });

      // The reception view is left disabled here and again after every update in
      // updateReceptionDays.
      receptionViewHandler = new ReceptionViewHandler(receptionDays);
      receptionViewHandler.disableView();
    } else { // smaller device
      // Smaller layouts have only a footer, and tapping it anywhere opens the short FAQ.
      footerView = (LinearLayout) getActivity().findViewById(R.id.home_footer);
      footerView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (isAdded()) {
            displayFAQDialogs(MINI_FAQ_DIALOG_TAG);
          }
        }
      });

    }

    // The request is queued first, then the saved lesson is drawn with a fresh random fact while
    // the answer is awaited.
    queryHomeDatas();
    /* update information on view */
    initViews(true);
  }

  /**
   * Each call builds a new listener and queues a new request through it.
   */
  private void queryHomeDatas() {
    lessonListener = new VolleyListener<Lesson>() {
      @Override
      public void onResponse(Lesson response) {
        // Runs first so the spinner hides and lessonRequest is cleared before any retry below sets
        // a new one.
        endLoadingLesson();

        if (!isRemoving() && isAdded()) {
          if (!isPreviousLesson()) {
            updateLesson(response);
            /* Saving new lesson from network */
            if (When.notNull(getHostActivity()) && When.notNull(response)) {
              /* Saving received lesson */
              if ((When.notNull(response.getLessonUrl()))) {
                LessonSaver.saveHomeLesson(
                    getHostActivity(), response);
                /* Without an active offer, the lesson views are disabled */
              } else if (!settings.getUserHasAnActiveOffer()) {
                disableViews();
              } else {
                if (mReloadCounter < MAXRELOADTHRESHOLD) {
                  mReloadCounter++;
                  startLoadingLesson();
                } else {
                  Crashlytics.setString("ChangeImageURL() bug handler:", "Lesson not found.");
                  FragmentManager fm = getActivity().getFragmentManager();
                  ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
                  dialog.show(fm, "errorDialogFragment");
                }
              }
            }
          }
          // Runs for both home and previous lessons, after the home branch has redrawn.
          updateStats(response.getStatCache());
          if (isXLargeScreen()) {
            updateReceptionDays(response.getReceptionDays());
          }
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        endLoadingLesson();

        // A login error clears the stored login, opens WelcomeActivity and finishes the host; any
        // other error only stops the spinner.
        if (When.not(API.isLogedIn(error))) {
          settings.clearLogin();
          if (getHostActivity() != null) {
            getHostActivity().startActivity(WelcomeActivity.class);
            getHostActivity().finish();
          }
        }
      }
    };

    startLoadingLesson();
  }

  @Override
  public void onResume() {
    // The listener is cleared in onPause; recreate it and reload the lesson if needed.
    if (When.isNull(lessonListener)) {
      // After onPause cleared the listener, this rebuilds it and queries again; on the first
      // resume the listener from onActivityCreated is still set, so no second query starts here.
      queryHomeDatas();
    }
    super.onResume();

    // Call first update, delayed by 2s to allow the views to be correctly
    // inflated
    updateLessonHandler.postDelayed(updateLessonRunnable, 2000);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Drops the delayed update so it cannot fire while paused.
    updateLessonHandler.removeCallbacks(updateLessonRunnable);

    // Only the home lesson request is cancelled; a previous lesson's request keeps running through
    // the pause.
    if (!isPreviousLesson()) {
      lessonListener = null;
      if (When.notNull(lessonRequest)) {
        lessonRequest.cancel();
        lessonRequest = null;
        endLoadingLesson();
      }
    }
  }

  /**
   * With a lesson, builds DetailOptions from its HTML host and the configured post URL, picks
   * detail URL, type and ripple view by button id, and opens LessonActivity once that ripple
   * finishes. Without a lesson, a click on the home screen shows the spinner and queries again.
   */
  @Override
  public void onClick(View v) {
    final int id = v.getId();

    if (When.notNull(getLesson())) {
      DetailOptions.Builder builder = new DetailOptions.Builder(getLesson().getHtmlHost());
      builder.setPostUrl(config.getPostUrl());

      RippleView view = null;

      if (id == R.id.lesson_btn) {
        builder.setDetailUrl(getLesson().getLessonUrl());
        builder.setType(DetailOptions.Type.LESSON);
        view = (RippleView) buttonsView.findViewById(R.id.lessonRippleView);
      } else if (id == R.id.lesson_correction_btn) {
        builder.setDetailUrl(getLesson().getCorrectionUrl());
        builder.setType(DetailOptions.Type.CORRECTION);
        view = (RippleView) buttonsView.findViewById(R.id.correctionRippleView);
      } else if (id == R.id.lesson_vocabulary_btn) {
        builder.setDetailUrl(getLesson().getVocabularyUrl());
        builder.setType(DetailOptions.Type.VOCABULARY);
        view = (RippleView) buttonsView.findViewById(R.id.vocabularyRippleView);
      }

      // Records the lesson id so crash reports show which lesson was open.
      Crashlytics.setString("lesson Id", getLesson().getId());

      final Intent intent = new Intent(getActivity(), LessonActivity.class);
      final Bundle bundle = new Bundle();
      bundle.putParcelable("com.vellevo.ggmobile.lesson.OptWrapper", builder.build());
      bundle.putParcelable("com.gymglsih.ggmobile.module.LESSON", getLesson());
      intent.putExtras(bundle);
      // The activity starts from the ripple's completion callback, so the animation plays out
      // before the screen changes.
      view.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
          getHostActivity().startActivity(intent);
        }
      });
    } else {
      // PULL_FROM_START is set only for the home lesson, so previous lessons never reload here.
      if (scrollView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
        progressView.setVisibility(View.VISIBLE);
        startLoadingLesson();
      }
    }
  }

  @Override
  public boolean onLongClick(View view) {
    // Returns false so the long press is not consumed.
    onClick(view);
    return false;
  }

  @Override
  public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
    // A pull runs the same reload as the delayed update from onResume.
    updateViews();
  }

  /**
   * Reloads the saved lesson into the arguments, cancels any request in flight, queries again and
   * redraws without choosing a new fact.
   */
  private void updateViews() {
    if (!isPreviousLesson()) {
      Lesson savedLesson =
          LessonSaver.readHomeLesson(getHostActivity());
      if (When.notNull(savedLesson)) {
        getArguments().putParcelable("com.gymglsih.ggmobile.module.LESSON_HOME", savedLesson);
      }
    }
    // Cancel any other pending request, then load new data
    lessonListener = null;
    if (When.notNull(lessonRequest)) {
      lessonRequest.cancel();
      lessonRequest = null;
      endLoadingLesson();
    }
    queryHomeDatas();
    initViews(false);
    scrollView.invalidate();
  }

  /**
   * Returns null when nothing is stored under the key for the current mode.
   */
  private Lesson getLesson() {
    return getArguments().getParcelable(isPreviousLesson() ? "com.gymglsih.ggmobile.module.LESSON"
        : "com.gymglsih.ggmobile.module.LESSON_HOME");
  }

  public boolean isPreviousLesson() {
    return getArguments().getBoolean(KEY_IS_PREVIOUS, false);
  }

  /**
   * Draws only for a full lesson while attached; the spinner shows during drawing and is hidden at
   * the end either way. When isClickedOnNavigation is true a new random fact is read from the
   * home_en raw resource.
   */
  private void initViews(boolean isClickedOnNavigation) {

    if (When.notNull(getLesson()) && getLesson().isFullLesson() && isAdded()) {
      progressView.setVisibility(View.VISIBLE);

      titleView.setText(getLesson().getTitle());
      if (isClickedOnNavigation) {
        // Update lesson Description
        String textFromJson = null;
        try {
          textFromJson = JSONUtils.convertJSONtoString(getResources().openRawResource(R.raw.home_en));
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }

        descView.setText(getRandomFact(textFromJson));
      }

      /*
       * Store referral and shop links from the lesson data if not already set
       */
      if (!When.notNull(settings.getReferralLink())) {
        settings.setReferralLink(getLesson().getReferralLink());
      }
      if (!When.notNull(settings.getShopLink())) {
        settings.setShopLink(getLesson().getShopLink());
      }

      // Each button is enabled only when the lesson is stored and has that part.
      initButton(lessonBtn, getLesson().isStored() && getLesson().isFullLesson());
      initButton(correctionBtn, getLesson().isStored() && getLesson().hasCorrection());
      initButton(vocabularyBtn, getLesson().isStored() && getLesson().hasVocabulary());

      // Update image url
      final String url = getLesson().getImageUrl();
      final ImageAware imageAware = new ImageViewAware(imageView, false);
      ImageLoader.getInstance().displayImage(url, imageAware, options);
      if (isXLargeScreen()) { // extra large screen
        // Clears the subtitle when there is no description, so text from an earlier lesson does
        // not remain.
        if (When.notNull(getLesson().getDescription()) && !getLesson().getDescription().isEmpty()) {
          subtitleView.setText(getLesson().getDescription());
        } else {
          subtitleView.setText("");
        }
      }
    }
    progressView.setVisibility(View.GONE);
  }

  /**
   * Re-registers this fragment as listener on each call, so the buttons keep working after every
   * redraw.
   */
  private void initButton(Button button, boolean activate) {
    button.setOnClickListener(this);
    button.setOnLongClickListener(this);
    button.setEnabled(activate);
    button.refreshDrawableState();
  }

  /**
   * Public so the lesson can be pushed in from outside; the redraw happens only for a non-null
   * lesson while the fragment is attached, and postLogin decides whether a new fact is shown.
   */
  public void updateLesson(Lesson lesson) {
    // The lesson the server just returned replaces the one stored under the key, so the views
    // show it at once.
    getArguments().putParcelable(isPreviousLesson() ? "com.gymglsih.ggmobile.module.LESSON"
        : "com.gymglsih.ggmobile.module.LESSON_HOME", lesson);

    if (When.notNull(lesson) && !isDetached() && !isRemoving()) {
      initViews(postLogin);
    }
  }

  /**
   * Overwrites lessonRequest with the new request, so callers cancel the old one first where
   * needed.
   */
  private void startLoadingLesson() {
    lessonRequest = RequestBuilder.buildHomeRequest(lessonListener);
    lessonRequest.setTag("lessonRequest");
    API.getRequestQueue().add(lessonRequest);

    /* Hide content and display spinner only if no lesson is displayed */
    if (When.isNull(getLesson())) {
      scrollView.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Called on response, on error and after a cancel; onRefreshComplete ends any pull-to-refresh
   * indicator.
   */
  private void endLoadingLesson() {
    progressView.setVisibility(View.GONE);
    scrollView.setVisibility(View.VISIBLE);
    scrollView.onRefreshComplete();
    lessonRequest = null;
  }

  /**
   * Does nothing if a dialog with this tag is already in the fragment manager.
   * commitAllowingStateLoss lets the dialog be added even after state was saved, and nothing is
   * added while the host is finishing or isLegalState returns false.
   */
  private void displayFAQDialogs(String faqType) {
    FragmentManager fm = getActivity().getFragmentManager();
    String title = "";
    String message = "";
    if (!When.notNull(fm.findFragmentByTag(faqType))) {
      switch (faqType) {
        case DESCRIPTION_DIALOG_TAG:
          title = getLesson().getTitle();
          message = getLesson().getDescription();
          break;
        case RECEPTION_FAQ_DIALOG_TAG:
          title =
              getResources().getString(R.string.home_faq_reception_title);
          message = getResources().getString(R.string.home_faq_reception);
          break;
        case LEVEL_FAQ_DIALOG_TAG:
          title =
              getResources().getString(R.string.home_faq_level_title);
          message = getResources().getString(R.string.home_faq_level);
          break;
        // The short FAQ reuses the level title with the minimalist message.
        case MINI_FAQ_DIALOG_TAG:
          title = getResources().getString(R.string.home_faq_level_title);
          message = getResources().getString(R.string.home_faq_minimalist);
          break;
        default:
          break;
      }
      DialogFragment featureDialog = DialogBoxSelectedLessonFragment.newInstance(title, message);
      if (!getHostActivity().isFinishing() && isLegalState()) {

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(featureDialog, faqType);
        ft.commitAllowingStateLoss();
      }
    }
  }

  /**
   * Expects a JSON object with a "messages" array and returns an empty string for null input or an
   * empty array. With 5 messages, nextInt(5) returns 0 to 4 and that index is returned, each
   * equally likely.
   */
  private String getRandomFact(String homeFacts) {
    ArrayList<String> facts = new ArrayList<String>();
    String randomFact = "";
    if (When.isNull(homeFacts)) {
      // No Facts to display
    } else {
      // Initialize a JSON object and take message array
      try {
        // parse out the information we need
        JSONObject jObject = new JSONObject(homeFacts);
        JSONArray factsArray = jObject.getJSONArray("messages");
        if (factsArray.length() <= 0) {
          return randomFact;
        }
        // create facts array
        for (int i = 0; i < factsArray.length(); i++) {
          // toString keeps strings as they are and turns any other entry into its JSON text.
          facts.add(factsArray.get(i).toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // get random fact among facts
      Random randomGenerator = new Random();
      int rand = randomGenerator.nextInt(facts.size());
      randomFact = facts.get(rand);
    }
    return randomFact;
  }

  /**
   * Searches only main, so the stats views must be inside the fragment layout.
   */
  protected TextView getTextView(int id) {
    return (TextView) main.findViewById(id);
  }

  private TextView getParticipationValueView() {
    return getTextView(R.id.participation_rate_value);
  }

  private TextView getLessonsCompletedView() {
    return getTextView(R.id.lessons_completed_value);
  }

  private TextView getGeneralLevelView() {
    return getTextView(R.id.general_level_value);
  }

  private TextView getProgressionView() {
    return getTextView(R.id.progression_value);
  }

  /**
   * Each field is set only when present, trimmed, so a missing field leaves the earlier text;
   * progression is written only on extra-large screens.
   */
  private void updateStats(StatCacheJson stats) {
    if (stats.getParticipationRate() != null) {
      getParticipationValueView().setText(stats.getParticipationRate().trim());
    }
    if (stats.getLessonsCompleted() != null) {
      getLessonsCompletedView().setText(stats.getLessonsCompleted().trim());
    }

    if (stats.getLevel() != null) {
      getGeneralLevelView().setText(stats.getLevel().trim());
    }
    if (isXLargeScreen()) {
      if (stats.getProgression() != null) {
        getProgressionView().setText(stats.getProgression().trim());
      }
    }
  }

  private void updateReceptionDays(ReceptionDaysJson reception) {
    // The view is updated and then disabled again.
    receptionViewHandler.updateViews(reception);
    receptionViewHandler.disableView();
  }

  /**
   * Returns false while detached, so the callers' screen-size branches are skipped. The size bits
   * of screenLayout are masked out and compared with XLARGE.
   */
  private boolean isXLargeScreen() {
    return isAdded()
        && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_XLARGE);
  }

  /**
   * Shown when the server sends no lesson URL and the user has no active offer: title cleared, a
   * random fact shown, all three buttons disabled. On extra-large screens the subtitle is cleared
   * and descView moved up by the buttons' height, so buttons at y=800 with height 120 put the
   * description at y=680.
   */
  private void disableViews() {
    progressView.setVisibility(View.VISIBLE);
    titleView.setText("");

    // Update lesson Description
    String textFromJson = "";
    try {
      textFromJson = JSONUtils.convertJSONtoString(getResources().openRawResource(R.raw.home_en));
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }

    descView.setText(getRandomFact(textFromJson));

    initButton(lessonBtn, false);
    initButton(correctionBtn, false);
    initButton(vocabularyBtn, false);

    if (isXLargeScreen()) { // extra large screen
      subtitleView.setText("");
      // Place the description just above the buttons
      descView.setY(buttonsView.getY() - buttonsView.getHeight());
    }

    progressView.setVisibility(View.GONE);
  }
}
