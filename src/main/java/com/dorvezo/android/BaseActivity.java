package com.dorvezo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.lib.logthisannotations.annotation.LogThis;

/**
 * The base of every screen: its toolbar, the connectivity check, dialogs, toasts and the display of
 * server error codes.
 */
public class BaseActivity extends AppCompatActivity {

    /* Makes the layout's toolbar the action bar. Screens with a parent in the manifest show the up arrow. */
    @LogThis
    public void setupToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(NavUtils.getParentActivityName(this) != null);
    }

    @Override
    @LogThis
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back as the back key does, so a screen's own onBackPressed applies to both.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Whether a network is connected; when it is not and show_error is true, the user is told to connect. */
    @LogThis
    public boolean checkInternetConnectivity(boolean show_error) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (!connected && show_error) {
            displayDialog(R.string.err_connect_internet);
        }
        return connected;
    }

    @LogThis
    public void displayDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    @LogThis
    public void displayDialog(int message_id) {
        displayDialog(getString(message_id));
    }

    /* The screen closes when the dialog is dismissed. */
    @LogThis
    public void displayDialogAndFinish(int message_id) {
        new AlertDialog.Builder(this).setMessage(message_id).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish()).show();
    }

    @LogThis
    public void displayToast(int message_id) {
        Toast.makeText(this, message_id, Toast.LENGTH_SHORT).show();
    }

    /* Shows the message for an error code from the server. */
    @LogThis
    public void handleError(String code) {
        displayDialog(ViewHelper.getAPIErrorMessage(code));
    }
}
