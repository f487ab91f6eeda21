/*
 * A fragment that inflates the "more" screen, registers itself as the click listener for four
 * buttons and sends each click, by view id, to a method that starts an in-app activity or an
 * external intent. The version label is filled in on every resume. The support button branches on
 * the support_url string: a value beginning with "mailto:" opens an email compose screen, and any
 * other value is opened as a web URI. The version_number field is assigned in setup during
 * onCreateView, which runs before onResume reads it.
 */
package com.dorvezo.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvezo.android.R;
import com.lib.logthisannotations.annotation.LogThis;

/* Class that contains all the "extra" app information like the how it works, terms and conditions, etc.
 *
 */

public class More extends Fragment implements View.OnClickListener {

    /**
     * Assigned in setup and written by displayVersionNumber; it stays null until the view has been
     * created.
     */
    TextView version_number;

    @Override
    @LogThis
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_more, container, false);
        setup(view);
        return view;
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        displayVersionNumber();
    }

    // just setup the buttons
    @LogThis
    private void setup(View view) {
        view.findViewById(R.id.how_it_works_button).setOnClickListener(this);
        view.findViewById(R.id.terms_and_conditions_button).setOnClickListener(this);
        view.findViewById(R.id.support_button).setOnClickListener(this);
        view.findViewById(R.id.custom_link_button).setOnClickListener(this);

        version_number = view.findViewById(R.id.version_number);
    }

    // Displays the version number of the app.
    @LogThis
    private void displayVersionNumber() {
        // The version text is a fixed literal appended to the localized label. It is not read from
        // the installed package.
        version_number.setText(getString(R.string.version) + " 1.0.3");
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view id other than these four fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.how_it_works_button:
                howItWorks();
                break;
            case R.id.terms_and_conditions_button:
                termsAndConditions();
                break;
            case R.id.support_button:
                support();
                break;
            case R.id.custom_link_button:
                customLink();
                break;
        }
    }

    @LogThis
    public void howItWorks() {
        startActivity(new Intent(getContext(), HowItWorks.class));
    }

    @LogThis
    public void termsAndConditions() {
        startActivity(new Intent(getContext(), TermsAndConditions.class));
    }

    @LogThis
    public void support() {
        if (getString(R.string.support_url).startsWith("mailto:")) {
            openSupportEmail();
        }
        else {
            // Any non-mailto value is parsed as a URI and handed to ACTION_VIEW, so the system
            // picks an app to open it.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.support_url))));
        }
    }

    @LogThis
    public void customLink() {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.custom_link_ref))));
    }

    // Open up the support email, if one exists
    @LogThis
    private void openSupportEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A bare "mailto:" data URI limits ACTION_SENDTO to email apps. The recipient is passed
        // separately in EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        // "mailto:" is seven characters long, so substring(7) keeps only the address part that
        // follows the scheme.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_url).substring(7) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));

        // When no installed app can handle the intent, the tap does nothing and shows no message.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }
}
