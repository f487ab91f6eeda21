/*
 * Moves funds from the current card, as held by VariableModule, to another card the user picks
 * from a spinner. Creation shows the current card with its balances and fills the spinner with
 * every other card. Each resume requests fresh balances for stale cards, and the spinner is
 * rebuilt once the last card's balance is known. Submit sends transferFunds with the chosen card
 * and a 0/1 deactivate flag. handleResponse then removes the source card if asked, requests new
 * balances, shows a toast and goes up to the parent. Spinner positions must line up with
 * to_cardnumbers.
 */
package com.dorvezo.android.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.NavUtils;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.dorvezo.android.ViewHelper;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class TransferFunds extends BaseActivity implements HttpRequests.ResponseHandler {
    private AppCompatSpinner to_card_selector;
    private CheckBox deactivate_from_card_checkbox;
    private String to_cardnumber;
    /**
     * Spinner position captured at submit; it indexes to_cardnumbers, not vm.cardnumbers.
     */
    private int selected_index;
    /**
     * Captured at submit and read again in handleResponse and updateBalancesAfterTransfer.
     */
    private boolean deactivate_from_card;
    /**
     * vm.cardnumbers without the current card, in the same order as the spinner labels: cards
     * [A,B,C] with current index 1 give [A,C], so spinner position 1 means C.
     */
    private String[] to_cardnumbers;

    @LogThis
    @Override
    public void onCreate(Bundle savedInstanceInfo) {
        super.onCreate(savedInstanceInfo);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_transfer_funds);
        setupToolBar();
        setup();
        populateSpinner();
    }

    @LogThis
    @Override
    public void onResume() {
        super.onResume();
        if (!checkInternetConnectivity(false)) {
            displayDialogAndFinish(R.string.err_connect_internet);
            // don't return - we can still display the data in VariableModule.
        }
        updateBalances();
    }

    @LogThis
    private void setup() {
        VariableModule vm = VariableModule.getInstance(this);

        to_card_selector = findViewById(R.id.card_selector);
        deactivate_from_card_checkbox = findViewById(R.id.deactivate_card_checkbox);
        if (vm.isPrimaryCard()) {
            // A primary card cannot be deactivated from here, so the checkbox is disabled and
            // hidden.
            deactivate_from_card_checkbox.setEnabled(false);
            deactivate_from_card_checkbox.setVisibility(View.GONE);
        }
        TextView from_card_details = findViewById(R.id.from_card_details);
        from_card_details.setText(ViewHelper.prettifyWithBalances(
                this, vm.cardnumber(), vm.giftBalance(), vm.loyaltyBalance()));
    }

    @LogThis
    private void populateSpinner() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.spinner_text, getArrayOfToCards());
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // populateSpinner is also reached from balance response handlers; runOnUiThread makes the
        // adapter change run on the UI thread in every case.
        runOnUiThread(() -> to_card_selector.setAdapter(adapter));
    }

    @LogThis
    private void updateBalances() {
        VariableModule vm = VariableModule.getInstance(this);

        // Each stale card gets its own request whose handler carries that card's index. A fresh
        // card needs no request, but if it is the last card the spinner is rebuilt at once.
        // Otherwise the rebuild waits for the last card's response in updateBalanceResponse, so
        // only the last card's state decides when it happens.
        for (int i = 0; i < vm.cardnumbers.length; i++) {
            if (vm.isBalanceOutdated(i)) {
                HttpRequests httpRequests = new HttpRequests(
                        this, new balanceResponseHandler(i));
                httpRequests.getBalances(vm.cardnumbers[i]);
            }
            else {
                if (i == vm.cardnumbers.length - 1) {
                    populateSpinner();
                }
            }
        }
    }

    @LogThis
    private void updateBalancesAfterTransfer() {
        VariableModule vm = VariableModule.getInstance(this);
        // update to card
        int to_index = ArrayUtils.indexOf(vm.cardnumbers, to_cardnumbers[selected_index]);
        HttpRequests httpRequestsTo = new HttpRequests(this, new balanceResponseHandler(to_index));
        httpRequestsTo.getBalances(to_cardnumbers[selected_index]);
        // update from card, unless it was deactivated and removed
        if (!deactivate_from_card) {
            // The from card is still the current card, so its index is vm.current_card_index.
            HttpRequests httpRequestsFrom = new HttpRequests(this, new balanceResponseHandler(vm.current_card_index));
            httpRequestsFrom.getBalances(vm.cardnumber());
        }
    }

    @LogThis
    public void submit(View view) {
        selected_index = to_card_selector.getSelectedItemPosition();
        // Trimmed so a number made only of spaces counts as empty below.
        to_cardnumber = to_cardnumbers[selected_index].trim();
        deactivate_from_card = deactivate_from_card_checkbox.isChecked();
        String error_msg = "";

        if (StringUtils.isEmpty(to_cardnumber)) {
            error_msg = error_msg + getString(R.string.err_cardnumber_required) +
                    "\n";
        }

        if (!StringUtils.isEmpty(error_msg)) {
            displayDialog(error_msg);
        }
        else {
            VariableModule vm = VariableModule.getInstance(this);
            HttpRequests httpRequests = new HttpRequests(this, this);
            // The deactivate choice is sent as 1 or 0, not as a boolean.
            int deactivate_from_card_for_server = deactivate_from_card ? 1 : 0;
            // Sends the current card, its dorvezoId, the target card and the deactivate flag.
            httpRequests.transferFunds(
                vm.cardnumber(), vm.dorvezoId(), to_cardnumber,
                    deactivate_from_card_for_server);
        }
    }

    @LogThis
    public void handleResponse(String response) {
        // A deactivated card is removed first, so the refreshed balances are stored at the cards'
        // indexes after the removal.
        if (deactivate_from_card) {
            removeCard();
        }
        // Balance requests are only started here; their responses may arrive after navigating up.
        updateBalancesAfterTransfer();
        displayToast(R.string.success_transfer_funds);
        // Returns to the parent activity declared for this screen.
        NavUtils.navigateUpFromSameTask(this);
    }

    @LogThis
    private void removeCard() {
        VariableModule.removeCard(this,
                VariableModule.getInstance(this).cardnumber());
        // Tell the parent activity to finish.
        Intent intent = new Intent();
        // setResult is set before navigateUpFromSameTask runs, so the parent receives FINISH with
        // RESULT_OK.
        intent.putExtra("FINISH", true);
        this.setResult(Activity.RESULT_OK, intent);
    }

    @LogThis
    private String[] getArrayOfToCards() {
        VariableModule vm = VariableModule.getInstance(this);
        // One label per card, holding the card number and its gift and loyalty balances.
        String[] cardnumbers_with_balances = new String[vm.cardnumbers.length];

        for (int i = 0; i < vm.cardnumbers.length; i++) {
            cardnumbers_with_balances[i] = ViewHelper.prettifyWithBalances(
                    this, vm.cardnumbers[i], vm.gift_balances[i], vm.loyalty_balances[i]);
        }

        // the current card can't be a transfer target
        String[] array_of_to_cards = ArrayUtils.remove(
                cardnumbers_with_balances, vm.current_card_index);
        // The same index is removed from both arrays, which keeps each label at the same position
        // as its card number.
        to_cardnumbers = ArrayUtils.remove(vm.cardnumbers, vm.current_card_index);
        return array_of_to_cards;
    }

    @LogThis
    private void updateBalanceResponse(String response, int card_index) {
        try {
            // The index passed is the one the handler was created with, so each response is
            // applied to its own card.
            ViewHelper.parseBalanceResponse(this, response, card_index);

            // only last card balance update will trigger populateSpinner
            if (card_index == VariableModule.getInstance(this).cardnumbers.length - 1) {
                populateSpinner();
            }
        }
        catch (JSONException e) {
            // A JSON parse error is only printed; for the last card this also means the spinner is
            // not rebuilt.
            e.printStackTrace();
        }
    }

    /**
     * Binds a card index to one balance request, since several requests can be outstanding at once
     * and each response must reach the right card.
     */
    public class balanceResponseHandler implements HttpRequests.ResponseHandler {
        private int card_index;

        balanceResponseHandler(int card_index) {
            this.card_index = card_index;
        }

        public void handleResponse(String response) {
            updateBalanceResponse(response, card_index);
        }
    }
}
