package com.renlera.track.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments with their tab titles.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;
    private String[] titles;

    /**
     * icons: tab icons, null for text tabs (the tab layout shows only the titles).
     */
    public CommonFragmentPagerAdapter(FragmentManager fm, Context context, Fragment[] fragments,
                                      int[] icons, String[] titles) {
        // FragmentPagerAdapter keeps created pages in the manager, so getItem runs only when a
        // page is first made.
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments array alone.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must be at least as long as the fragments array.
        return titles[position];
    }
}
