/*
 * Steps through a guided tour in a ViewPager, treating position POSITION_MAX as the last page. The
 * Before value in the launching extras records which screen opened the tour, and decides where
 * Previous on the first page, Next on the last page, Up and Back lead, as well as the first and
 * last button labels. The page listener changes those labels as pages are selected. before must be
 * present, because every switch on it throws a NullPointerException when it is null, starting with
 * setTextBegin in initPager.
 */
package com.vellevo.ggmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.GuidedTourFragmentAdapter;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.When;
import com.vellevo.ggmobile.view.pager.IconPageIndicator;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_guided_tour)
public class GuidedTourActivity extends BaseActivity {

    /**
     * Extra keys: GET_LESSON carries the lesson passed on to MainActivity, and GET_BEFORE carries
     * the Before origin.
     */
    public static final String GET_LESSON = "GET_LESSON";
    public static final String GET_BEFORE = "GET_BEFORE";
    ViewPager pager;
    private GuidedTourFragmentAdapter adaptor;
    Button previousButton;
    Button nextButton;
    private Lesson mLesson;
    protected Toolbar toolbar;

    /**
     * Index of the last tour page; Next on this page leaves the tour.
     */
    private final static int POSITION_MAX = 4;

    /**
     * Screen the tour was opened from, used by every exit path to pick its target.
     */
    public static enum Before
    {
        SIGNUP,
        HELP,
        LOGIN,
        BUILDINGLESSON
    }
    private Before before;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.app_name);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Both values are cast from the extras, so missing extras fail here and a missing origin
        // fails in initPager.
        before = (Before) bundle.get(GET_BEFORE);
        mLesson = (Lesson) bundle.get(GET_LESSON);

        initPager();
    }

    @Override
    public void onBackPressed() {
        // From Help, Back returns to the app as Up and Previous do.
        if (before != Before.HELP) {
            // For every other origin, Back always opens WelcomeActivity, whatever screen came
            // before.
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }

    private void initPager(){
        pager = (ViewPager)findViewById(R.id.pager1);
        pager.setAdapter(getAdapter());
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        previousButton=(Button) findViewById(R.id.previousButton);
        nextButton=(Button) findViewById(R.id.nextButton);
        setTextBegin();
        IconPageIndicator indicator = (IconPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 4 shows the end label on Next and "Previous" on the
                // other button; page 0 shows the begin label and "Next"; page 2 shows "Previous"
                // and "Next".
                if (position == POSITION_MAX){
                    setTextEnd();
                }
                if (position == 0){
                    setTextBegin();
                }
                if (position>0) {
                    previousButton.setText("Previous");
                }
                if (position<POSITION_MAX) {
                    nextButton.setText("Next");
                }
            }
        });
    }

    /**
     * The adapter is created lazily once and reused afterwards.
     */
    private GuidedTourFragmentAdapter getAdapter(){
        if (When.isNull(adaptor)) {
            adaptor = new GuidedTourFragmentAdapter(getSupportFragmentManager());
        }
        return adaptor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        if (menuItem.getItemId() == android.R.id.home){
            Intent activity = null;
            // Except for HELP, which finishes, Up starts the target screen without finishing this
            // one.
            switch (before){
                case SIGNUP : 
                    activity = new Intent(this, 
                            BuildingLessonActivity.class);
                    break;
                case HELP : 
                    finish();
                    return super.onOptionsItemSelected(menuItem);
                case LOGIN : 
                    activity = new Intent(this, LoginActivity.class);
                    break;
                case BUILDINGLESSON : 
                    activity = new Intent(this, MainActivity.class);
                    activity.putExtra("com.gymglsih.ggmobile.module.LESSON", mLesson);
                    activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default: 
                    break;
            }
            startActivity(activity);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * On the first page this leaves the tour the way Up does; on any other page it steps back one
     * page.
     */
    public void previousClicked(View v){
        if (pager.getCurrentItem()==0){
            Intent activity = null;
            switch (before){
                case SIGNUP : 
                    activity = new Intent(this, 
                            BuildingLessonActivity.class);
                    break;
                case HELP : 
                    finish();
                    return;
                case LOGIN : 
                    activity = new Intent(this, LoginActivity.class);
                    break;
                case BUILDINGLESSON : 
                    activity = new Intent(this, MainActivity.class);
                    activity.putExtra("com.gymglsih.ggmobile.module.LESSON", mLesson);
                    activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default: 
                    break;
            }
            startActivity(activity);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
    
    /**
     * On the last page this opens the target and finishes. HELP goes to MainActivity without a
     * lesson extra, while BUILDINGLESSON passes mLesson.
     */
    public void nextClicked(View v) {
        if (pager.getCurrentItem() == POSITION_MAX) {
            Intent activity = null;
            switch (before) {
                case SIGNUP:
                    activity = new Intent(this,
                            BuildingLessonActivity.class);
                    break;
                case HELP:
                    activity = new Intent(this, MainActivity.class);
                    break;
                case LOGIN:
                    activity = new Intent(this, LoginActivity.class);
                    break;
                case BUILDINGLESSON:
                    activity = new Intent(this, MainActivity.class);
                    activity.putExtra("com.gymglsih.ggmobile.module.LESSON", mLesson);
                    activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    break;
            }
            startActivity(activity);
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * Labels already set are not refreshed here; only later page changes and navigation read the
     * new value.
     */
    public void setBefore(Before name) {
        this.before = name;
    }
    
    /**
     * Only LOGIN gets a different first-page label; every other origin shows "Close".
     */
    private void setTextBegin() {
        switch (before) {
            case LOGIN:
                previousButton.setText(R.string.login);
                break;
            case SIGNUP:
            case HELP:
            case BUILDINGLESSON:
            default:
                previousButton.setText("Close");
                break;
        }
    }

    /**
     * The end label is the login string for LOGIN, "Home" for HELP and "Close" for SIGNUP and
     * BUILDINGLESSON.
     */
    private void setTextEnd() {
        switch (before) {
            case LOGIN:
                nextButton.setText(R.string.login);
                break;
            case BUILDINGLESSON:
            case SIGNUP:
                nextButton.setText("Close");
                break;
            case HELP:
                nextButton.setText("Home");
                break;
            default:
                break;
        }
    }

}
