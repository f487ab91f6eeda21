/*
 * An activity that requests up to 100 recent transactions for the current card every time it
 * resumes. When there is no connection, it shows a dialog and finishes instead. The reply is a
 * JSON array, which is parsed into rows of amount, type and date and handed to RecentTransAdapter
 * for the list. When the array is empty, a "no transactions" label is shown in place of the list.
 * Every view change goes through runOnUiThread, so it runs on the main thread whichever thread
 * delivers the reply.
 */
package com.dorvezo.android.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.RecentTransAdapter;
import com.dorvezo.android.VariableModule;
import com.lib.logthisannotations.annotation.LogThis;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Class displays the recent transactions (up to 100) of a particular card. */

public class RecentTrans extends BaseActivity implements HttpRequests.ResponseHandler {
    ListView listview;
    String[][] recent_trans;
    RecentTransAdapter transAdapter;
    TextView no_trans_found;

    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_recent_trans);
        setupToolBar();
        listview = findViewById(R.id.listview);
        no_trans_found = findViewById(R.id.no_trans_found);
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        VariableModule variableModule = VariableModule.getInstance(this);

        if (checkInternetConnectivity(false)) {
            // Passing 100 as the limit caps the list. Because this runs in onResume, the list is
            // fetched again each time the screen returns.
            new HttpRequests(this, this).getRecentTransactions(variableModule.cardnumber(), 100);
        } else {
            displayDialogAndFinish(R.string.err_connect_internet);
        }
    }

    @Override
    @LogThis
    public void handleResponse(String resp) {
        try {
            handleValidRecentTransRequest(resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @LogThis
    private void handleValidRecentTransRequest(String jsonString) throws JSONException {
        JSONArray array = new JSONArray(jsonString);
        JSONObject transaction;
        String[][] rows;
        ArrayList<String> amounts;
        ArrayList<String> transaction_types;
        ArrayList<String> dates;

        // With an empty array only the label changes. An adapter set by an earlier reply stays
        // attached to the list.
        if (array.length() == 0) {
            runOnUiThread(() -> no_trans_found.setVisibility(View.VISIBLE));
        } else {
            runOnUiThread(() -> no_trans_found.setVisibility(View.INVISIBLE));

            amounts = new ArrayList<>();
            transaction_types = new ArrayList<>();
            dates = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                transaction = array.getJSONObject(i);

                // getString throws when a key is missing. That aborts the whole batch before any
                // row reaches the adapter.
                String amount = transaction.getString("transaction_amount");
                String type = transaction.getString("transaction_type");
                String date = transaction.getString("created_at");

                amounts.add(amount);
                transaction_types.add(type);
                dates.add(date);
            }

            // Each row has column 0 for the amount, 1 for the type and 2 for the date. For
            // example, two transactions give a 2×3 array.
            rows = new String[amounts.size()][3];
            for (int i = 0; i < amounts.size(); i++) {
                rows[i][0] = amounts.get(i);
                rows[i][1] = transaction_types.get(i);
                rows[i][2] = dates.get(i);
            }


            // The field keeps the latest rows, and a fresh adapter replaces the previous one on
            // each reply.
            recent_trans = rows;
            transAdapter = new RecentTransAdapter(recent_trans, this);
            runOnUiThread(() -> listview.setAdapter(transAdapter));
        }
    }
}
