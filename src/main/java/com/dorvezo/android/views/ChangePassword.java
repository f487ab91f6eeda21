/*
 * Lets the user change the password for the selected card. submit reads the three inputs, rejects
 * empty fields or a mismatched confirmation with a dialog, and otherwise sends changePassword with
 * the card number from VariableModule. A reply arrives in handleResponse, which shows a success
 * toast and navigates up. When the connectivity check fails on resume, a dialog is shown and the
 * screen finishes.
 */
package com.dorvezo.android.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;

public class ChangePassword extends BaseActivity implements HttpRequests.ResponseHandler {

    /**
     * Hold the text from the latest submit; each submit overwrites all three.
     */
    String current_password = "";
    String new_password = "";
    String confirm_new_password = "";
    EditText current_password_input;
    EditText new_password_input;
    EditText confirm_new_password_input;

    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter transition for this screen before its layout is shown.
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_change_password);
        setupToolBar();

        this.current_password_input = findViewById(R.id.current_password);
        this.new_password_input = findViewById(R.id.new_password);
        this.confirm_new_password_input = findViewById(R.id.confirm_new_password);
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only on creation, so losing the connection while away
        // closes the screen on return.
        if (!checkInternetConnectivity(false))
            displayDialogAndFinish(R.string.err_connect_internet);
    }

    /**
     * Has the public (View) signature an XML onClick handler needs; the View argument is not used.
     */
    @LogThis
    public void submit(View view) {
        VariableModule variables = VariableModule.getInstance(this);
        
        this.current_password = String.valueOf(this.current_password_input.getText());
        this.new_password = String.valueOf(this.new_password_input.getText());
        this.confirm_new_password = String.valueOf(this.confirm_new_password_input.getText());

        // StringUtils.isEmpty treats null and "" as empty, so whitespace-only input passes; the
        // missing-field dialog takes priority over the mismatch dialog.
        if (StringUtils.isEmpty(this.current_password) || StringUtils.isEmpty(this.new_password) || StringUtils.isEmpty(this.confirm_new_password))
            displayDialog(R.string.err_missing_fields);

        else if (!StringUtils.equals(this.new_password, this.confirm_new_password))
            displayDialog(R.string.err_passwords_dont_match);

        else
            new HttpRequests(this, this)
                    .changePassword(this.current_password, this.new_password, variables.cardnumber());
    }

    @Override
    @LogThis
    public void handleResponse(String result) {
        // The reply text is not inspected; any reply delivered here is treated as success.
        displayToast(R.string.successfully_updated_password);
        NavUtils.navigateUpFromSameTask(this);
    }
}
