/*
 * Shows the selected card's number and its gift and loyalty balances, with buttons to pay, open
 * recent transactions, refresh balances and step between cards. Each resume or card switch runs
 * onResumeOrCardChange, which redraws the number, the arrow buttons and the dot indicators from
 * VariableModule, then either asks refreshBalances for new balances or shows the stored ones. A
 * balance reply comes back through handleResponse, which parses it into VariableModule and redraws
 * from there, so VariableModule is the state shared between request and display. The options menu
 * opens the add-card and manage-card screens.
 */
package com.dorvezo.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.dorvezo.android.ViewHelper;
import com.lib.logthisannotations.annotation.LogThis;

import org.json.JSONException;

public class Card extends Fragment implements View.OnClickListener, HttpRequests.ResponseHandler {

    private ImageButton next_card;
    private ImageButton previous_card;
    private TextView gift_balance;
    private TextView loyalty_balance;
    private TextView last_updated_date_view;
    private TextView cardnumber_view;
    /**
     * Assigned in onResume rather than at view creation, so the connectivity checks and HTTP
     * requests that use it only work once the fragment has resumed.
     */
    private BaseActivity base_activity;

    @Override
    @LogThis
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_card, container, false);
        setup(view);
        return view;
    }

    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    @LogThis
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.card_menu, menu);
    }

    @Override
    @LogThis
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_card_icon:
                startActivity(new Intent(getContext(), AddCard.class));
                break;
            case R.id.manage_card_icon:
                startActivity(new Intent(getContext(), Manage.class));
                break;
        }

        // The superclass result is returned even when one of the two menu items was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        // Must come before onResumeOrCardChange, which calls methods on this field.
        base_activity = (BaseActivity) getActivity();
        onResumeOrCardChange();
    }

    @LogThis
    private void onResumeOrCardChange() {
        displayCardnumber();
        setupCardSelectors();
        setupIndicators();

        // Even when connected, refreshBalances(false) only fetches if the stored balances are
        // outdated, and it runs its own connectivity check again with true.
        if (this.base_activity.checkInternetConnectivity(false))
            refreshBalances(false);

        else
            displayBalances();
    }

    /**
     * Called from onCreateView, so all view fields are set before onResume needs them; all six
     * buttons share this fragment's onClick.
     */
    @LogThis
    private void setup(View view) {
        ImageButton pay_button = view.findViewById(R.id.pay_button);
        pay_button.setOnClickListener(this);

        ImageButton recent_trans_button = view.findViewById(R.id.recent_trans_button);
        recent_trans_button.setOnClickListener(this);

        ImageButton gift_button = view.findViewById(R.id.gift_button);
        gift_button.setOnClickListener(this);

        ImageButton loyalty_button = view.findViewById(R.id.loyalty_button);
        loyalty_button.setOnClickListener(this);

        previous_card = view.findViewById(R.id.previous_card);
        previous_card.setOnClickListener(this);

        next_card = view.findViewById(R.id.next_card);
        next_card.setOnClickListener(this);

        this.gift_balance = view.findViewById(R.id.gift_balance);
        this.loyalty_balance = view.findViewById(R.id.loyalty_balance);
        this.last_updated_date_view = view.findViewById(R.id.last_updated_date);
        this.cardnumber_view = view.findViewById(R.id.cardnumber);
    }

    @LogThis
    private void displayBalances() {
        final VariableModule variables = VariableModule.getInstance(getActivity());

        // Posted to the UI thread so the text can also be set when this runs from the HTTP reply
        // in handleResponse.
        getActivity().runOnUiThread(() -> {
            last_updated_date_view.setText(String.format(getString(R.string.last_updated), variables.balanceUpdateTime()));
            // The "$" prefix is added here; VariableModule supplies only the amount.
            gift_balance.setText("$" + variables.giftBalance());
            loyalty_balance.setText("$" + variables.loyaltyBalance());
        });
    }

    @LogThis
    private void displayCardnumber() {
        String cardnumber = VariableModule.getInstance(getActivity()).cardnumber();
        cardnumber_view.setText(ViewHelper.cardnumberPrettify(cardnumber));
    }

    @Override
    @LogThis
    public void onClick(View view) {
        // Gift and loyalty buttons both force a refresh, so tapping either fetches balances even
        // if the stored ones are still current.
        if (view.getId() == R.id.pay_button)
            startActivity(new Intent(getContext(), Pay.class));

        else if (view.getId() == R.id.gift_button || view.getId() == R.id.loyalty_button)
            refreshBalances(true);

        else if (view.getId() == R.id.recent_trans_button)
            startActivity(new Intent(getContext(), RecentTrans.class));

        else if (view.getId() == R.id.next_card)
            changeSelectedCard(true);

        else if (view.getId() == R.id.previous_card)
            changeSelectedCard(false);
    }

    @LogThis
    private void refreshBalances(boolean force_update) {
        VariableModule variables = VariableModule.getInstance(getActivity());

        // A request needs a passing connectivity check and either outdated balances or
        // force_update; for example, onResume passes false with fresh balances, so the stored
        // values are shown instead.
        if (this.base_activity.checkInternetConnectivity(true) && (variables.isBalanceOutdated() || force_update))
            new HttpRequests(this.base_activity, this).getBalances(variables.cardnumber());

        else
            displayBalances();
    }

    @LogThis
    private void changeSelectedCard(boolean isNext) {
        VariableModule variables = VariableModule.getInstance(getActivity());

        if (isNext)
            variables.selectNextCard();

        else
            variables.selectPreviousCard();

        // Re-runs the full redraw so number, arrows, dots and balances all match the newly
        // selected card.
        onResumeOrCardChange();
    }

    @LogThis
    private void setupCardSelectors() {
        VariableModule variables = VariableModule.getInstance(getActivity());

        // INVISIBLE rather than GONE keeps the arrow's space in the layout, so the card number
        // does not shift when the first or last card is reached.
        if (variables.isFirstCard())
            this.previous_card.setVisibility(View.INVISIBLE);

        else
            this.previous_card.setVisibility(View.VISIBLE);

        if (variables.isLastCard())
            this.next_card.setVisibility(View.INVISIBLE);

        else
            this.next_card.setVisibility(View.VISIBLE);
    }

    @LogThis
    private void setupIndicators() {
        VariableModule variables = VariableModule.getInstance(getActivity());
        // Looked up in the activity's view hierarchy, not in this fragment's own view.
        LinearLayout indicatorHolder = getActivity().findViewById(R.id.card_selection_indicator);

        // Cleared on every call so repeated resumes or card switches do not stack extra dots; with
        // fewer than two cards it stays empty.
        indicatorHolder.removeAllViews();

        if (variables.cardnumbers.length < 2)
            return;

        for (String cardnumber : variables.cardnumbers) {
            ImageView imageView = new ImageView(getActivity());

            // One dot per card, filled only for the one equal to the selected number; with three
            // cards and the second selected, the dots read empty, filled, empty.
            if (cardnumber.equals(variables.cardnumber()))
                imageView.setImageResource(R.drawable.indicator_circle_selected);

            else
                imageView.setImageResource(R.drawable.indicator_circle_not_selected);

            // Padding values are in pixels, giving 8 px on each side of every dot.
            imageView.setPadding(8, 0, 8, 0);
            indicatorHolder.addView(imageView);
        }
    }

    @Override
    @LogThis
    public void handleResponse(String response) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null)
            return;

        try {
            // Parsing stores the balances in VariableModule, which displayBalances then reads; a
            // JSONException prints a stack trace and leaves the shown balances unchanged.
            ViewHelper.parseBalanceResponse(getActivity(), response);
            displayBalances();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
