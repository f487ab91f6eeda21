package com.dorvezo.android.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.NavUtils;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers a card to the logged-in email. The dorvezo id field appears only when the card number
 * starts with one of the two prefixes below.
 */
public class AddCard extends BaseActivity implements HttpRequests.ResponseHandler {
    private EditText cardnumber_input, dorvezo_id_input;
    private String cardnumber, dorvezo_id;
    /**
     * Compared against the first six characters of the card number as typed.
     */
    private static final String DORVEZO_BIN1 = "637738", DORVEZO_BIN2 = "612571";


    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_add_card);

        // When offline, the error dialog is shown, yet the views below are still set up.
        if (checkInternetConnectivity(false)) {
            checkIfEmailIsBlank();
        } else {
            displayDialogAndFinish(R.string.err_connect_internet);
        }

        cardnumber_input = findViewById(R.id.cardnumber);
        dorvezo_id_input = findViewById(R.id.dorvezo_id);

        cardnumber_input.addTextChangedListener(cardnumberTextWatcher());

        setupToolBar();
    }


    @LogThis
    public void submit(View view)
    {
        cardnumber = String.valueOf(cardnumber_input.getText()).trim();
        // Whitespace and dash runs between word characters collapse to one dash, so "AB - CD"
        // becomes "AB-CD".
        dorvezo_id = dorvezoIdFormat(String.valueOf(dorvezo_id_input.getText()).trim());

        String error = "";
        if (StringUtils.isEmpty(cardnumber)) {
            error += (getString(R.string.err_cardnumber_required) + "\n");
        }

        //if the dorvezo id field is shown and empty, give error message
        if (dorvezo_id_input.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dorvezo_id)) {
                error += (getString(R.string.err_dorvezo_id_required) + "\n");
            }
        } else {
            // The id is asked only for the BINs above, so a hidden field's stale id is not sent.
            dorvezo_id = "";
        }

        if (!StringUtils.isEmpty(error)) {
            displayDialog(error);
        } else {
            VariableModule vm = VariableModule.getInstance(this);
            HttpRequests httpRequests = new HttpRequests(this, this);
            httpRequests.registerAddCard(cardnumber, dorvezo_id, vm.login_email);
        }
    }


    @Override
    @LogThis
    public void handleResponse(String response)
    {
        // Stores the values captured at submit; the response body is not examined.
        VariableModule.storeAddedCard(this, cardnumber, dorvezo_id);
        displayToast(R.string.success_add_card);
        NavUtils.navigateUpFromSameTask(this);
    }


    @LogThis
    private TextWatcher cardnumberTextWatcher() {
        return new TextWatcher()
        {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String bin;
                try {
                    // subSequence throws IndexOutOfBoundsException when fewer than six characters
                    // are present, and the catch below handles that case.
                    bin = s.subSequence(0, 6).toString();

                    if (bin.equals(DORVEZO_BIN1) || bin.equals(DORVEZO_BIN2)) {
                        dorvezo_id_input.setVisibility(View.VISIBLE);
                    } else {
                        dorvezo_id_input.setVisibility(View.GONE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    //text is less than 6 characters (cardnumber BIN), hide dorvezo_id field
                    dorvezo_id_input.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * ensures that session is still active - and users email is loaded in to VariableModule from SharedPreferences
     */
    @LogThis
    private void checkIfEmailIsBlank() {
        VariableModule vm = VariableModule.getInstance(this);
        // An empty login email means no session data is loaded. The dialog offers logging out or
        // going back up.
        if (vm.login_email.isEmpty()) {
            runOnUiThread(() -> new AlertDialog.Builder(this)
                    .setMessage(R.string.relogin_dialog_text)
                    .setPositiveButton(R.string.logout, (dialog, which) -> logOut())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        NavUtils.navigateUpFromSameTask(this);
                        overridePendingTransition(R.anim.push_out_right2, R.anim.push_out_right1);
                    }).show());
        }
    }


    @LogThis
    private void logOut() {
        // Stored user data is wiped before Login starts, and finish removes this screen from the
        // back stack.
        VariableModule.wipeStoredUserData(this);
        startActivity(new Intent(this, Login.class));
        finish();
    }


    @LogThis
    private String dorvezoIdFormat(String dorvezo_id) {
        return dorvezo_id.replaceAll("\\b[-\\s]+\\b", "-"); //any number of whitespace and dashes within the string is replaced with a single dash
    }
}
