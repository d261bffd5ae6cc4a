/*
 * Runs the swipeable welcome pager and leads the user to sign-up. onCreate builds the pager and
 * wires either the skip button or the free-test button, depending on screen size. It also
 * registers a receiver for a login broadcast that closes this screen, and onDestroy unregisters
 * it, so the two calls must stay paired. While the user pages, a circle image shifts horizontally
 * with the scroll offset. Releasing a drag on the last page opens SignUpActivity, and so does
 * either button.
 */
package com.vellevo.ggmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.WelcomeFragmentAdapter;
import com.vellevo.ggmobile.utils.When;
import com.vellevo.ggmobile.view.pager.IconPageIndicator;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private WelcomeFragmentAdapter adapter;

    /**
     * Closes the welcome screen when the login action broadcast arrives; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate with zero animation resources, so the screen appears without
        // an entry transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        initPager();


        /*
            restore the welcome activity for all the screen's phones except the screen
            with the x-large layout, we use the "free_btn"
         */
        if(!isXLargeScreen()){
            Button skipButton = (Button) findViewById(R.id.btn_skip);
            skipButton.setOnClickListener(this);
        }
        else {
            Button freeTestButton = (Button) findViewById(R.id.btn_free_test);
            freeTestButton.setOnClickListener(this);
        }



        //set the intent filter
        final IntentFilter intentFilter = new IntentFilter("com.gymglsih.action.LOGIN");

        //register the receiver
        registerReceiver(finishReceiver, intentFilter);

    }

    private boolean isXLargeScreen() {
        // Keeps only the size bits of screenLayout; small, normal and large screens all take the
        // skip-button branch in onCreate, and only xlarge wires the free-test button.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //when the activity is destroyed, unregister the receiver
        unregisterReceiver(finishReceiver);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id)
        {
            case R.id.btn_skip:
                startActivity(SignUpActivity.class);
                break;
            case R.id.btn_free_test:
                startActivity(SignUpActivity.class);
                break;
        }
    }

    private void initPager(){
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final ImageView circleView = (ImageView) findViewById(R.id.circle_view);

        pager.setAdapter(getAdapter());
        pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        final IconPageIndicator indicator = (IconPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at -1, a value no scroll state has, so the first move to idle cannot count as
            // the end of a drag.
            int oldState = -1;

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Worked example on a 1080-pixel-wide display: on page 0 with offsetPixels 270 the
                // circle sits at 1080 - 270 = 810, sliding in from the right as the next page
                // arrives; on page count-2 with offsetPixels 300 it moves to -300, leaving with
                // the page; any other page resets it to 0.
                float xTranslation = 0.f;
                if(position == 0 && !"gg".contains("fr")) {
                    final Point p = new Point();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
                        getWindowManager().getDefaultDisplay().getSize(p);
                        xTranslation = p.x - offsetPixels;
                    }
                    else
                        xTranslation = getWindowManager().getDefaultDisplay().getWidth() - offsetPixels;
                }
                // With only two pages, position 0 is also count-2, so this assignment replaces the
                // first-page value.
                if(position == (pager.getAdapter().getCount() - 2))
                    xTranslation = -offsetPixels;

                // While the last page is being scrolled the circle keeps the translation it
                // already had.
                if (position != (pager.getAdapter().getCount() - 1))
                    circleView.setTranslationX(xTranslation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Fires when the user drags on the last page and lets go without the pager moving
                // to another page, so a swipe past the end opens sign-up.
                if (pager.getCurrentItem() == (pager.getAdapter().getCount() - 1) &&
                        oldState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE)
                    startActivity(SignUpActivity.class);

                if (state != oldState)
                    oldState = state;
            }
        });
    }

    private WelcomeFragmentAdapter getAdapter(){
        // Builds the adapter on first use and returns that same instance on every later call.
        if (When.isNull(adapter))
            adapter = new WelcomeFragmentAdapter(getSupportFragmentManager());
        return adapter;
    }

}
