/*
 * Holds a ViewPager's pages as two parallel lists, so index i gives both the fragment and its tab
 * title. addFragment appends to both at once, which keeps the lists the same length; the page
 * count is read from the fragment list.
 */
package com.garrazo.quickserve.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, in the order they are added, each with its tab title.
 */
public class ServiceProviderRequestPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ServiceProviderRequestPageAdapter(FragmentManager fm) {
        // With this behavior only the page on screen reaches the resumed state; the other pages
        // stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
