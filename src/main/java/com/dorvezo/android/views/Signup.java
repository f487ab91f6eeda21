/*
 * Collects a new account's names, email, password, its confirmation and two checkbox choices,
 * checks them on the device, and sends them with HttpRequests.signup only when every check passes.
 * The toolbar submit icon and the public submit(View) both lead to the private submit, which does
 * nothing unless checkInternetConnectivity(true) returns true. All failed checks are gathered into
 * one dialog message, not shown one at a time. The server's reply comes back to handleResponse,
 * which shows a verify-your-email dialog through displayDialogAndFinish. The terms link opens
 * SignupTermsAndConditions on top of this screen.
 */
package com.dorvezo.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;

public class Signup extends BaseActivity implements HttpRequests.ResponseHandler {
    /**
     * The *_input fields and the two booleans are a snapshot of the form, taken again at the start
     * of every submit attempt.
     */
    String first_name_input;
    String last_name_input;
    String email_input;
    String password_input;
    String confirm_password_input;
    /**
     * Reset to empty on each submit, then grows by one newline-terminated line for each failed
     * check.
     */
    String error_msg;
    boolean is_contactable_by_email;
    boolean is_terms_and_conditions_checked;

    EditText first_name;
    EditText last_name;
    EditText email;
    EditText password;
    EditText confirm_password;
    Button terms_and_conditions_link;
    CheckBox terms_and_conditions_checkbox;
    CheckBox may_contact_by_email_checkbox;

    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide-in animation pair for this screen as it opens.
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_signup);
        setupToolBar();

        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.confirm_password);
        terms_and_conditions_link = findViewById(R.id.terms_and_conditions_link);
        may_contact_by_email_checkbox = findViewById(R.id.may_contact_by_email_checkbox);
        terms_and_conditions_checkbox = findViewById(R.id.terms_and_conditions_checkbox);

        // Opens the terms PDF screen; the form keeps its contents underneath.
        terms_and_conditions_link.setOnClickListener((view) -> {
            Intent intent = new Intent(Signup.this, SignupTermsAndConditions.class);
            startActivity(intent);
        });
    }

    @Override
    @LogThis
    public void onNewIntent(Intent intent) {
        // Only plays the slide-out animation pair; the new intent itself is not read or stored.
        overridePendingTransition(R.anim.push_out_right2, R.anim.push_out_right1);
    }

    @Override
    @LogThis
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar item clicks.
        int id = item.getItemId();
        // The submit icon runs the full validation and send; any other item goes only to the
        // superclass handler.
        if (id == R.id.submit_icon) {
            submit();
        }
        // The superclass result is returned even after submit has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @LogThis
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sign_up_menu, menu);
        // Returning true lets the inflated sign_up_menu be shown.
        return true;
    }

    /**
     * Its View parameter gives it the signature a layout onClick attribute needs; the view is
     * ignored.
     */
    @LogThis
    public void submit(View view) {
        submit();
    }

    @LogThis
    private void submit() {
        if (checkInternetConnectivity(true)) {
            first_name_input = first_name.getText().toString();
            last_name_input = last_name.getText().toString();
            email_input = email.getText().toString();
            password_input = password.getText().toString();
            confirm_password_input = confirm_password.getText().toString();
            is_contactable_by_email = may_contact_by_email_checkbox.isChecked();
            is_terms_and_conditions_checked = terms_and_conditions_checkbox.isChecked();
            // Cleared so messages from an earlier failed attempt do not carry over.
            error_msg = "";

            if (StringUtils.isEmpty(first_name_input)) {
                error_msg = error_msg + getString(R.string.err_first_name_required) + "\n";
            }
            if (StringUtils.isEmpty(last_name_input)) {
                error_msg = error_msg + getString(R.string.err_last_name_required) + "\n";
            }
            if (StringUtils.isEmpty(email_input)) {
                error_msg = error_msg + getString(R.string.err_email_required) + "\n";
            }
            if (StringUtils.isEmpty(password_input)) {
                error_msg = error_msg + getString(R.string.err_password_required) + "\n";
            }
            // Exact, case-sensitive comparison: "abc" against "abd" adds the mismatch line, while
            // two empty fields pass here because the empty-password check already covers them.
            if (!password_input.equals(confirm_password_input)) {
                error_msg = error_msg + getString(R.string.err_passwords_dont_match) + "\n";
            }
            if (!is_terms_and_conditions_checked) {
                error_msg = error_msg + getString(R.string.err_must_accept_terms_conditions) + "\n";
            }

            if (!StringUtils.isEmpty(error_msg)) {
                // chomp drops the last trailing newline, so two missing names, "A\nB\n", are shown
                // as "A\nB" with no blank line at the end.
                error_msg = StringUtils.chomp(error_msg);
                displayDialog(error_msg);
            }
            else {
                HttpRequests httpRequests = new HttpRequests(this, this);
                // The contact choice is sent as 1 or 0, not as a boolean.
                int is_contactable_by_email_for_server = is_contactable_by_email ? 1 : 0;
                httpRequests.signup(first_name_input, last_name_input, email_input, password_input, is_contactable_by_email_for_server);
            }
        }
    }

    @Override
    @LogThis
    public void handleResponse(String response) {
        // The response text is not read; any call here shows the check-your-email message and
        // finishes the screen.
        displayDialogAndFinish(R.string.check_email_to_verify_account);
    }
}
