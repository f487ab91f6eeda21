/*
 * Supplies the main tab pager with its pages and titles. The page count comes from the title
 * array, and getItem builds a new fragment for whatever position the pager asks for.
 */
package com.dorvezo.android;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorvezo.android.views.Card;
import com.dorvezo.android.views.Location;
import com.dorvezo.android.views.More;
import com.dorvezo.android.views.Profile;

/**
 * The four pages of the main tabs. Built with the one-argument constructor, so each page is told
 * through setUserVisibleHint when it is shown.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its order must match the cases in getItem, and its length sets how many pages exist.
     */
    private static final int[] PAGE_TITLES = {R.string.tab_card, R.string.tab_location, R.string.tab_profile, R.string.tab_more};
    private final Context context;

    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position above 2 yields More, so the fourth page comes from the default branch.
        switch (position) {
            case 0:
                return new Card();
            case 1:
                return new Location();
            case 2:
                return new Profile();
            default:
                return new More();
        }
    }

    @Override
    public int getCount() {
        return PAGE_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up on each call through the stored context.
        return context.getString(PAGE_TITLES[position]);
    }
}
