package com.dorvezo.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.dorvezo.android.ViewPagerActivity;
import com.lib.logthisannotations.annotation.LogThis;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Class that handles all the user interaction for when the customer wants to login and access the app
 *
 */

public class Login extends BaseActivity {
    Button login_button, signup_button, forgot_password_button;
    EditText email, password;
    String email_input, password_input, error_msg;

    @Override
    @LogThis
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        login_button =  findViewById(R.id.login_button);
        signup_button =  findViewById(R.id.signup_button);
        forgot_password_button =  findViewById(R.id.forgot_password_button);

        email =  findViewById(R.id.email);
        password =  findViewById(R.id.password);

        forgot_password_button.setOnClickListener(v -> startActivity(new Intent(this, ForgotPassword.class)));

        signup_button.setOnClickListener(v -> startActivity(new Intent(this, Signup.class)));
    }


    /* Activated when the login button is pressed and handles server interaction and validation of fields. */
    @LogThis
    public void login(View v){
            // The true argument's effect is defined in BaseActivity. Nothing is read or validated
            // when this check fails.
            if (checkInternetConnectivity(true)) {
                email_input = email.getText().toString();
                password_input = password.getText().toString();
                error_msg = "";

                // Both checks always run, so an empty email and an empty password together give
                // two messages, one per line.
                if (StringUtils.isEmpty(email_input))
                    error_msg = error_msg + getString(R.string.err_email_required) + "\n";
                if (StringUtils.isEmpty(password_input))
                    error_msg = error_msg + getString(R.string.err_password_required) + "\n";
                if (!StringUtils.isEmpty(error_msg)){
                    // This removes the newline added after the last message. For example, "A\nB\n"
                    // becomes "A\nB" before the dialog shows it.
                    error_msg = StringUtils.chomp(error_msg);
                    displayDialog(error_msg);
                }
                else{
                    // The reply goes to handleLoginResponse, which parses it as a JSON array for
                    // login_user_response.
                    new HttpRequests(this, this::handleLoginResponse).loginUser(email_input, password_input);
                }
            }
    }

    /* Activated when the login reply arrives; stores the linked cards and requests the profile of the first one. */
    @LogThis
    public void login_user_response(JSONArray rep) {
        try {
            // An empty array does nothing: no cards are stored, no toast is shown and no profile
            // is requested.
            if (rep.length() > 0) {
                String cardnumbers[] = new String[rep.length()];
                String dorvezo_ids[] = new String[rep.length()];

                // Every element needs both "cardnumber" and "dorvezo_id". A missing key throws
                // before storeLoginInfo, so nothing is stored. The two arrays share an index.
                for (int i = 0; i < rep.length(); i++) {
                    cardnumbers[i] = (rep.getJSONObject(i).getString("cardnumber"));
                    dorvezo_ids[i] = (rep.getJSONObject(i).getString("dorvezo_id"));
                }

                VariableModule.storeLoginInfo(this, cardnumbers, dorvezo_ids, email_input);

                displayToast(R.string.login_successful);

                // The profile is fetched for the first card, in the order the server listed them.
                HttpRequests httpRequests = new HttpRequests(this, this::handleProfileResponse);
                httpRequests.getProfile(cardnumbers[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Activated when the profile info arrives from the server.
    @LogThis
    public void get_profile_response(JSONObject rep){
        storeDataFromResponse(rep);

        //Successfully logged in => send to main app activity
        startActivity(new Intent(this, ViewPagerActivity.class));
        // Finishing removes Login from the back stack, so Back from the main activity does not
        // return here.
        this.finish();
    }

    // Stores the users profile data from the backend server
    @LogThis
    private void storeDataFromResponse(JSONObject reply) {
        try {
            // All arguments are read before each call. A missing profile key stores neither block.
            // A missing address key stores the profile but not the address. The main activity
            // opens in every case.
            VariableModule.storeProfile(this, reply.getString("firstname"),
                    reply.getString("lastname"), reply.getString("email"), reply.getString("cellphone"),
                    reply.getString("birthdate"), reply.getBoolean("contactable"));

            VariableModule.storeAddress(this, reply.getString("line1"), reply.getString("line2"),
                    reply.getString("city"), reply.getString("zipcode"),
                    reply.getString("province_state"), reply.getString("country"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void handleProfileResponse(String rep) {
        try {
            get_profile_response(new JSONObject(rep));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleLoginResponse(String rep) {
        try {
            // A reply that is not a JSON array is only logged, and the user sees nothing.
            login_user_response(new JSONArray(rep));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
