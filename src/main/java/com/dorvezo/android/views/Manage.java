package com.dorvezo.android.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.dorvezo.android.ViewHelper;
import com.lib.logthisannotations.annotation.LogThis;

/* Class that handles the transfer of funds between cards and also the removal of cards */

public class Manage extends BaseActivity implements HttpRequests.ResponseHandler {
    /**
     * This code identifies the TransferFunds result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    private String cardnumber;

    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_manage);
        setupToolBar();
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        // Runs on every resume so the card number and button states are read again after returning
        // from another screen.
        setup();
    }

    // Handles the code that navigates back when a successful transfer and/or remove of card has been completed.
    @Override
    @LogThis
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result delivered without an Intent, for example a plain cancel, is ignored.
        if (data == null) {
            return;
        }

        // Navigates up only when TransferFunds finished with RESULT_OK and set the "FINISH" extra.
        if (data.hasExtra("FINISH")) {
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
                NavUtils.navigateUpFromSameTask(this);
            }
        }
    }

    // Does the initial set up of the activity
    @LogThis
    private void setup() {
        VariableModule variableModule = VariableModule.getInstance(this);
        TextView manage_card_text = findViewById(R.id.manage_card_text);
        cardnumber = variableModule.cardnumber();
        manage_card_text.setText(ViewHelper.cardnumberPrettify(cardnumber));

        ImageButton transfer_funds_button = findViewById(R.id.transfer_funds_button);
        TextView transfer_funds_label = findViewById(R.id.transfer_funds_label);

        ImageButton remove_card_button = findViewById(R.id.remove_card_button);
        TextView remove_card_label = findViewById(R.id.remove_card_label);

        // Both start enabled on every setup, so a rule that no longer holds doesn't keep one blocked.
        transfer_funds_button.setEnabled(true);
        transfer_funds_label.setTextColor(ContextCompat.getColor(this, R.color.text));
        remove_card_button.setEnabled(true);
        remove_card_label.setTextColor(ContextCompat.getColor(this, R.color.text));
        // if there is only one card linked to that account it will not be possible to transfer funds
        if (variableModule.isSingleCard()) {
            transfer_funds_button.setEnabled(false);
            transfer_funds_label.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }
        // if the card selected is the main or primary card, it will not be possible to remove that card
        if (variableModule.isPrimaryCard()) {
            remove_card_button.setEnabled(false);
            remove_card_label.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }
        // if the balance is zero, there are no funds to transfer
        if (variableModule.isBalanceZero()) {
            transfer_funds_button.setEnabled(false);
            transfer_funds_label.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }
        // if the balance is not zero, the user won't be able to remove the card.
        if (variableModule.isBalanceZero() == false) {
            remove_card_button.setEnabled(false);
            remove_card_label.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }
    }


    @LogThis
    public void transferFunds(View v) {
        Intent i = new Intent(this, TransferFunds.class);
        startActivityForResult(i, REQUEST_CODE);
    }

    @LogThis
    public void removeCard(View v) {
        if (checkInternetConnectivity(true)) {
            runOnUiThread(() -> {
                new AlertDialog.Builder(Manage.this)
                        .setMessage(R.string.are_you_sure_remove)
                        .setPositiveButton(R.string.remove_card, (dialog, which) -> new HttpRequests(this, this).removeCard(cardnumber))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {/* Do nothing. */})
                        .show();
            });
        }
    }

    @Override
    @LogThis
    public void handleResponse(String rep) {
        // The card is dropped from local storage before navigating up, since this screen shows
        // only that card.
        VariableModule.removeCard(this, cardnumber);
        displayToast(R.string.success_remove_card);
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    @LogThis
    public void handleError(String errorMsg) {
        // If the card is not active, we can still remove it from the app.
        if ("CardNotActive".equals(errorMsg)) {
            // handleResponse ignores its argument, so null is passed here.
            handleResponse(null);
            return;
        }

        super.handleError(errorMsg);
    }
}
