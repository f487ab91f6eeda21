/*
 * Collects an email address and asks the server to send password reset instructions. submit only
 * proceeds when the connectivity check passes and the email field is not empty; the reply in
 * handleResponse shows a check-your-email dialog and finishes the screen.
 */
package com.dorvezo.android.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;

public class ForgotPassword extends BaseActivity implements HttpRequests.ResponseHandler {

    EditText email;
    String email_input;
    String error_msg;

    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_forgot_password);
        setupToolBar();

        email = findViewById(R.id.email);
    }

    @LogThis
    public void submit(View view) {
        if (checkInternetConnectivity(true)) {

            email_input = email.getText().toString();
            // Reset on each submit so messages from an earlier attempt do not carry over; errors
            // are joined with newlines.
            error_msg = "";

            if (StringUtils.isEmpty(email_input))
                error_msg += getString(R.string.err_email_required) + "\n";

            if (!StringUtils.isEmpty(error_msg))
                displayDialog(error_msg);

            else
                (new HttpRequests(this, this)).forgotPassword(email_input);
        }
    }

    @Override
    @LogThis
    public void handleResponse(String result) {
        // The reply is not inspected; any reply delivered here ends the screen.
        displayDialogAndFinish(R.string.check_email_for_instructions);
    }
}
