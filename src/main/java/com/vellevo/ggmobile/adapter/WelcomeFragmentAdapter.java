/*
 * Feeds the welcome carousel's pager. Each position maps to the Page constant at that index, and
 * the count follows the enum, so adding or reordering constants changes the carousel without any
 * change here.
 */
package com.vellevo.ggmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vellevo.ggmobile.fragment.WelcomePageFragment;

/**
 * Pages of the welcome carousel: one WelcomePageFragment per WelcomePageFragment.Page, in
 * declaration order (5 pages).
 */
public class WelcomeFragmentAdapter extends FragmentPagerAdapter {

    public WelcomeFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions 0 to getCount() - 1, so this index always falls inside
        // values().
        return WelcomePageFragment.newInstance(WelcomePageFragment.Page.values()[position]);
    }

    @Override
    public int getCount() {
        return WelcomePageFragment.Page.values().length;
    }
}
