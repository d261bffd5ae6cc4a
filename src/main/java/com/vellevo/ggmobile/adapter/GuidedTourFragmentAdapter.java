package com.vellevo.ggmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vellevo.ggmobile.fragment.GuidedTourFragment;

/**
 * Pages of the guided tour: one GuidedTourFragment per GuidedTourFragment.Page, in declaration
 * order (5 pages, which GuidedTourActivity's last position assumes).
 */
public class GuidedTourFragmentAdapter extends FragmentPagerAdapter {

    public GuidedTourFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GuidedTourFragment.newInstance(GuidedTourFragment.Page.values()[position]);
    }

    @Override
    public int getCount() {
        return GuidedTourFragment.Page.values().length;
    }
}
