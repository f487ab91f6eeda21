/*
 * Shows a tabbed screen whose pages come from ViewPagerAdapter and keeps the tabs, the visible
 * page and the action bar title in step. onCreate wires the pager and tabs, then sets the title
 * for the first page; swipes update the tab and title, and tab taps move the pager.
 */
package com.dorvezo.android;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lib.logthisannotations.annotation.LogThis;

public class ViewPagerActivity extends BaseActivity {

    private ViewPager view_pager;
    private TabLayout tab_layout;

    @LogThis
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_and_view_pager);
        setupToolBar();

        // Tab Layout Setup
        view_pager = findViewById(R.id.viewpager);
        tab_layout = findViewById(R.id.tab_layout);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        view_pager.setAdapter(pagerAdapter);
        view_pager.setOffscreenPageLimit(3);// keep up to 3 pages on each side of the current one

        setupListeners();

        // No page-change callback has run for the first page, so its title is set directly.
        pageSelected(0);
    }

    @LogThis
    public void pageSelected(int position) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(view_pager.getAdapter().getPageTitle(position));
        }
    }

    @LogThis
    private void setupListeners() {
        view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout) {
            @Override
            public void onPageSelected(int position) {
                // The super call moves the tab selection to the swiped page; without it the tabs
                // would fall out of step.
                super.onPageSelected(position);
                pageSelected(position);
            }
        });
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab selected_tab) {
                // When the page changes, setCurrentItem triggers onPageSelected above, which sets
                // the title.
                view_pager.setCurrentItem(selected_tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
