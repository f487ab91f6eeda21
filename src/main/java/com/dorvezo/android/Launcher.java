package com.dorvezo.android;

import android.content.Intent;
import android.os.Bundle;

import com.dorvezo.android.views.Login;
import com.dorvezo.android.views.Updates;
import com.lib.logthisannotations.annotation.LogThis;

/**
 * The app's start: Updates after an install or update, the main tabs when a card is stored (logged
 * in), else Login.
 */
public class Launcher extends BaseActivity {

    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stored_version = VariableModule.getInstance(this).version_number;
        VariableModule.storeVersion(this);

        if (!stored_version.equals(VariableModule.getInstance(this).version_number)) {
            VariableModule.wipeStoredUserData(this);
            startActivity(new Intent(this, Updates.class));
        } else if (VariableModule.getInstance(this).cardnumbers.length > 0) {
            startActivity(new Intent(this, ViewPagerActivity.class));
        } else {
            startActivity(new Intent(this, Login.class));
        }
        finish();
    }
}
