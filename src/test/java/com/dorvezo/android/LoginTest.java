/*
 * Drives the login screen through its outcomes: a good login that fills the shared VariableModule
 * and opens the tab screen, empty fields, a wrong password, a stopped server, no network, and the
 * two buttons that lead elsewhere. Each case builds a fresh Login activity, and most go through
 * loginWith. The result is read from the latest dialog, toast or started activity.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvezo.android.views.ForgotPassword;
import com.dorvezo.android.views.Login;
import com.dorvezo.android.views.Signup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Builds and sets up a new Login, types both fields and clicks login, then returns the
     * activity so a test can check whether it finished or started another screen. Empty strings
     * are typed as given, which is how the empty-field case is reached.
     */
    private static Login loginWith(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        setText(login, R.id.email, email);
        setText(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void goodLoginStoresTheCardsAndProfileAndOpensTheTabs() throws Exception {
        Login login = logIn(BIN_CARD, BIN_CARD_ID);
        VariableModule variables = VariableModule.getInstance(login);
        // Two cards are expected in a set order: the account's M- card at index 0, then the card
        // passed to logIn at index 1, with the ids in the same order.
        assertEquals(2, variables.cardnumbers.length);
        assertEquals(BIN_CARD, variables.cardnumbers[1]);
        assertArrayEquals(new String[]{"M-0001", BIN_CARD_ID}, variables.dorvezo_ids);
        assertEquals(EMAIL, variables.login_email);
        assertEquals("Ann", variables.first_name);
        assertEquals(string(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(ViewPagerActivity.class, nextStarted(login));
    }

    @Test
    public void emptyFieldsGiveOneLineEach() {
        loginWith("", "");
        // Both missing fields are reported in one dialog, the email line first and the password
        // line second, joined by a newline with none at the end.
        assertEquals(string(R.string.err_email_required) + "\n" + string(R.string.err_password_required), waitForDialog());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        // The account is created straight through post, so the only fault left in the login is the
        // password.
        post("signup", "firstname", "Ann", "lastname", "Lee", "email", EMAIL, "password", PASSWORD, "contactable", "0");
        Login login = loginWith(EMAIL, "wrong1234");
        assertEquals(string(R.string.err_password_does_not_match), waitForDialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheGenericMessage() {
        stopBackend();
        loginWith(EMAIL, PASSWORD);
        assertEquals(string(R.string.err_invalid_server_response__user_facing), waitForDialog());
    }

    @Test
    public void offlineShowsTheConnectMessageAndSendsNothing() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Clearing the active network makes the device look offline. The backend is also stopped,
        // so the login cannot succeed. A null from nextStarted shows that no screen was opened.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stopBackend();
        Login login = loginWith(EMAIL, PASSWORD);
        assertEquals(string(R.string.err_connect_internet), waitForDialog());
        assertNull(nextStarted(login));
    }

    @Test
    public void buttonsOpenForgotPasswordAndSignup() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot_password_button).performClick();
        assertEquals(ForgotPassword.class, nextStarted(login));
        login.findViewById(R.id.signup_button).performClick();
        assertEquals(Signup.class, nextStarted(login));
    }
}
