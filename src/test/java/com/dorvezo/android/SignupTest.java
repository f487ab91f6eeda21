/*
 * Exercises sign-up and forgot-password. It covers a good sign-up that ends after its confirmation
 * dialog is dismissed, every input fault listed in one dialog, an email already in use, the terms
 * link, and a forgot-password request. Sign-ups go through signup, which fills all five fields,
 * sets the terms checkbox and calls submit directly.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dorvezo.android.views.ForgotPassword;
import com.dorvezo.android.views.Signup;
import com.dorvezo.android.views.SignupTermsAndConditions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignupTest extends AppTest {

    private static Signup signup(String first, String last, String email, String password, String confirm, boolean terms) {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        setText(signup, R.id.first_name, first);
        setText(signup, R.id.last_name, last);
        setText(signup, R.id.email, email);
        setText(signup, R.id.password, password);
        setText(signup, R.id.confirm_password, confirm);
        ((CheckBox) signup.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(terms);
        signup.submit(null);
        return signup;
    }

    @Test
    public void goodInputSignsUpAndAsksToCheckTheEmail() throws Exception {
        Signup signup = signup("Ann", "Lee", EMAIL, PASSWORD, PASSWORD, true);
        assertEquals(string(R.string.check_email_to_verify_account), waitForDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Finishing follows the dismissal, so the test waits for isFinishing only after dismissing
        // the dialog.
        waitFor(signup::isFinishing);
        // A login posted straight to the server returns a cardnumber field, so the account exists
        // there with a card.
        assertTrue(post("login", "email", EMAIL, "password", PASSWORD).contains("\"cardnumber\""));
    }

    @Test
    public void everyProblemIsListedInOneDialog() {
        // Five faults in one submit: two empty names, an empty email, the differing passwords a
        // and b, and unchecked terms. Each gives one line, in form order, and the one-letter
        // passwords add no further line.
        signup("", "", "", "a", "b", false);
        assertEquals(string(R.string.err_first_name_required) + "\n" + string(R.string.err_last_name_required) + "\n"
                + string(R.string.err_email_required) + "\n" + string(R.string.err_passwords_dont_match) + "\n"
                + string(R.string.err_must_accept_terms_conditions), waitForDialog());
    }

    @Test
    public void takenEmailShowsItsMessage() throws Exception {
        // The email is registered straight through the server, so the screen's own sign-up runs
        // into the taken case.
        post("signup", "firstname", "Ann", "lastname", "Lee", "email", EMAIL, "password", PASSWORD, "contactable", "0");
        Signup signup = signup("Bob", "Lee", EMAIL, PASSWORD, PASSWORD, true);
        assertEquals(string(R.string.err_email_taken), waitForDialog());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void termsLinkOpensTheTermsScreen() {
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        signup.findViewById(R.id.terms_and_conditions_link).performClick();
        assertEquals(SignupTermsAndConditions.class, nextStarted(signup));
        SignupTermsAndConditions terms = Robolectric.buildActivity(SignupTermsAndConditions.class).setup().get();
        assertEquals(string(R.string.terms_and_conditions), terms.getSupportActionBar().getTitle());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailAndClosesAfterSending() throws Exception {
        post("signup", "firstname", "Ann", "lastname", "Lee", "email", EMAIL, "password", PASSWORD, "contactable", "0");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        forgot.submit(null);
        // An empty email gives the required line followed by a newline. On the login screen, by
        // contrast, the last line has no trailing newline.
        assertEquals(string(R.string.err_email_required) + "\n", waitForDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The dialog is dismissed and the shadow reset, so the next waitForDialog finds the new
        // dialog.
        ShadowAlertDialog.reset();

        setText(forgot, R.id.email, EMAIL);
        forgot.submit(null);
        assertEquals(string(R.string.check_email_for_instructions), waitForDialog());
        // The screen stays open while the instructions dialog is up and finishes after it is
        // dismissed.
        assertFalse(forgot.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(forgot::isFinishing);
    }
}
