/*
 * A fragment that shows the stored user's full name and sends three buttons to account details,
 * change password and logout. The name is read again from VariableModule on every onResume, so a
 * stored name that has changed shows when the fragment comes back into view. Logging out wipes the
 * stored user data, opens Login and finishes the host activity.
 */
package com.dorvezo.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;

/* Class showing the profile details and allowing the customer to edit them accordingly
 *
 */

public class Profile extends Fragment implements View.OnClickListener{

    TextView name;

    @Override
    @LogThis
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_profile, container, false);
        setup(view);
        return view;
    }

    @Override
    @LogThis
    public void onResume() {
        super.onResume();
        displayName();
    }

    @LogThis
    private void setup(View view) {
        view.findViewById(R.id.account_details_button).setOnClickListener(this);
        view.findViewById(R.id.change_password_button).setOnClickListener(this);
        view.findViewById(R.id.logout_button).setOnClickListener(this);

        // Assigned here during onCreateView, and read later by displayName on every resume.
        name = view.findViewById(R.id.name);
    }

    @LogThis
    private void displayName() {
        VariableModule module = VariableModule.getInstance(getActivity());
        // Each part is trimmed on its own and the two are joined by one space. For example, " Ann
        // " and "Lee " become "Ann Lee".
        name.setText(StringUtils.trim(module.first_name) + " " + StringUtils.trim(module.last_name));
    }

    @Override
    @LogThis
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.account_details_button:
                accountDetails();
                break;
            case R.id.change_password_button:
                changePassword();
                break;
            case R.id.logout_button:
                logOut();
                break;
        }
    }

    @LogThis
    public void accountDetails() {
        startActivity(new Intent(getContext(), AccountDetails.class));
    }

    @LogThis
    public void changePassword() {
        startActivity(new Intent(getContext(), ChangePassword.class));
    }

    @LogThis
    private void logOut() {
        // The stored user data is wiped before Login starts, so the login screen begins from an
        // empty store.
        VariableModule.wipeStoredUserData(getActivity());
        startActivity(new Intent(getContext(), Login.class));
        // Finishing the host activity takes it off the back stack, so pressing Back from Login
        // cannot return to the logged-in screens.
        getActivity().finish();
    }
}
