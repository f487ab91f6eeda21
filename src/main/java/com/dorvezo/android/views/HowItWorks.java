/*
 * Static screen: sets a slide-in transition, shows its layout and sets up the toolbar, with no
 * other behaviour.
 */
package com.dorvezo.android.views;

import android.os.Bundle;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.R;
import com.lib.logthisannotations.annotation.LogThis;

public class HowItWorks extends BaseActivity {

    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_how_it_works);
        setupToolBar();

    }

}
