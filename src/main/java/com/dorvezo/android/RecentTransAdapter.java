/*
 * Adapts an array of string rows to a list view, inflating recent_trans_row when the list offers
 * no view to reuse and refilling the same three text views either way.
 */
package com.dorvezo.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per transaction: column 0 is the amount, 1 the type and 2 the date.
 */
public class RecentTransAdapter extends BaseAdapter {
    /**
     * Held as given; each inner array needs at least three entries, or getView throws.
     */
    private final String[][] recent_trans;
    private final Context context;

    public RecentTransAdapter(String[][] recent_trans, Context context) {
        this.recent_trans = recent_trans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return recent_trans.length;
    }

    @Override
    public Object getItem(int position) {
        return recent_trans[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row already holds the three text views, so only their text is replaced.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.recent_trans_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.transaction_amount)).setText(recent_trans[position][0]);
        ((TextView) row.findViewById(R.id.transaction_type)).setText(recent_trans[position][1]);
        ((TextView) row.findViewById(R.id.transaction_date)).setText(recent_trans[position][2]);
        return row;
    }
}
