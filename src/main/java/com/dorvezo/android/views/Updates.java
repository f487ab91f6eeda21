/*
 * Shows the updates screen; its got-it button opens Login and finishes this activity, so pressing
 * back from Login does not return here.
 */
package com.dorvezo.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.R;
import com.lib.logthisannotations.annotation.LogThis;

public class Updates extends BaseActivity {
    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_updates);
        Button gotItButton = findViewById(R.id.gotItButton);
        gotItButton.setOnClickListener((view) -> {
            Intent intent = new Intent(Updates.this, Login.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack once Login has been started.
            finish();
        });
    }
}
