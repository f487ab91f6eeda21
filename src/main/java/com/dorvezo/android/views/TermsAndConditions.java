/*
 * Shows the terms and conditions document, loading the Terms.pdf asset into the layout's PDFView
 * after the toolbar is set up.
 */
package com.dorvezo.android.views;

import android.os.Bundle;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.lib.logthisannotations.annotation.LogThis;

public class TermsAndConditions extends BaseActivity {
    private static final String terms_and_conditions_file_name = "Terms.pdf";

    @LogThis
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_terms_and_conditions);
        setupToolBar();

        PDFView pdfView = findViewById(R.id.pdfView);
        // The asset name is looked up as given, so it must match the file in the assets folder
        // exactly.
        pdfView.fromAsset(terms_and_conditions_file_name).load();
    }
}
