/*
 * Covers the profile tab and the screens it opens. It tests account details in read and edit
 * modes, the checks on names, phone and birthdate, editing only while online, changing the
 * password, the more tab's links, and the two info screens. Account details is built through
 * accountDetails and filled in through fillIn, which submits from the menu. Results are read from
 * dialogs, toasts and started intents, and from posts made straight to the server afterwards to
 * see what it kept.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dorvezo.android.views.AccountDetails;
import com.dorvezo.android.views.ChangePassword;
import com.dorvezo.android.views.HowItWorks;
import com.dorvezo.android.views.TermsAndConditions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * Runs pending main-looper work after setup, so fields filled in by posted tasks are there
     * before the test reads them.
     */
    private static AccountDetails accountDetails() {
        AccountDetails details = Robolectric.buildActivity(AccountDetails.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * Types all four fields, blank ones included, and submits through the submit menu item.
     * Callers open edit mode with edit_icon before the first call.
     */
    private static void fillIn(AccountDetails details, String first, String last, String birthdate, String phone) {
        setText(details, R.id.first_name, first);
        setText(details, R.id.last_name, last);
        setText(details, R.id.birthdate, birthdate);
        setText(details, R.id.cellphone_number, phone);
        shadowOf(details).clickMenuItem(R.id.submit_icon);
    }

    @Test
    public void profileTabShowsTheNameAndOpensItsScreens() throws Exception {
        logIn();
        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        assertEquals("Ann Lee", text(tabs.getWindow().getDecorView(), R.id.name));
        tabs.findViewById(R.id.account_details_button).performClick();
        assertEquals(AccountDetails.class, nextStarted(tabs));
        tabs.findViewById(R.id.change_password_button).performClick();
        assertEquals(ChangePassword.class, nextStarted(tabs));
    }

    @Test
    public void accountDetailsStoresAndShowsTheServersReply() throws Exception {
        logIn();
        AccountDetails details = accountDetails();
        View root = details.getWindow().getDecorView();
        assertEquals(EMAIL, text(root, R.id.read_email));
        // A phone that was never set is shown as the no-info string, not as an empty line.
        assertEquals(string(R.string.account_details_no_info_entered), text(root, R.id.read_cellphone_number));

        shadowOf(details).clickMenuItem(R.id.edit_icon);
        assertEquals(View.VISIBLE, details.findViewById(R.id.edit_layout).getVisibility());
        // Input is reshaped for display: the phone 4165550123 comes back as 416-555-0123, and the
        // birthdate 1990-1-5 as 1990-01-05, with month and day padded to two digits.
        fillIn(details, "Anna", "Lee", "1990-1-5", "4165550123");
        assertEquals(string(R.string.successfully_updated_profile), waitForDialog());
        assertEquals("416-555-0123", text(root, R.id.read_cellphone_number));
        assertEquals("1990-01-05", text(root, R.id.read_birthdate));
        // The new first name must also reach the shared VariableModule, not only the screen.
        assertEquals("Anna", VariableModule.getInstance(details).first_name);
        assertEquals(View.VISIBLE, details.findViewById(R.id.read_layout).getVisibility());
        // Asks the server directly for the profile of the account's card, to show the change was
        // stored there and not only on screen.
        assertTrue(post("profile", "cardnumber", "6000000000000001").contains("\"firstname\":\"Anna\""));
    }

    @Test
    public void accountDetailsChecksPhoneNamesAndBirthdate() throws Exception {
        logIn();
        AccountDetails details = accountDetails();
        shadowOf(details).clickMenuItem(R.id.edit_icon);
        // One submit with three faults gives one dialog with the phone, name and birthdate lines
        // in that order. The faults are a ten-digit phone that begins with 1, an empty first name,
        // and 1900-02-29, which does not exist because 1900 was not a leap year.
        fillIn(details, "", "Lee", "1900-02-29", "1416555012");
        assertEquals(string(R.string.err_cellphone_number_invalid) + "\n" + string(R.string.err_must_provide_first_and_last_name)
                + "\n" + string(R.string.err_must_provide_valid_birthdate), waitForDialog());

        // Each of these is refused as a birthdate: 19900231 has no 31 February, 1990/13/01 has
        // month 13, 2099-01-01 lies in the future, 1990-01 lacks a day, and 1990a0101 holds a
        // letter. The blank phone passes, so only the birthdate line is expected.
        String[] refused = {"19900231", "1990/13/01", "2099-01-01", "1990-01", "1990a0101"};
        for (String birthdate : refused) {
            // The dialog shadow is reset before each try, so the previous try's dialog is not read
            // again.
            ShadowAlertDialog.reset();
            fillIn(details, "Ann", "Lee", birthdate, "");
            assertEquals(birthdate, string(R.string.err_must_provide_valid_birthdate), waitForDialog());
        }
        ShadowAlertDialog.reset();
        // A leap-day birthdate in 2000 with dots as separators is accepted. An eleven-digit phone
        // with a leading 1 is shown as 1-416-555-0123.
        fillIn(details, "Ann", "Lee", "2000.02.29", "14165550123");
        assertEquals(string(R.string.successfully_updated_profile), waitForDialog());
        assertEquals("1-416-555-0123", text(details.getWindow().getDecorView(), R.id.read_cellphone_number));
    }

    @Test
    public void accountDetailsEditsOnlyOnlineAndBackLeavesEditMode() throws Exception {
        logIn();
        AccountDetails details = accountDetails();
        shadowOf(details).clickMenuItem(R.id.edit_icon);
        // Back in edit mode returns to read mode instead of closing the screen.
        details.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, details.findViewById(R.id.edit_layout).getVisibility());
        assertFalse(details.isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the edit icon shows the connect message and the edit layout
        // stays hidden.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(details).clickMenuItem(R.id.edit_icon);
        assertEquals(string(R.string.err_connect_internet), waitForDialog());
        assertEquals(View.GONE, details.findViewById(R.id.edit_layout).getVisibility());
    }

    @Test
    public void changePasswordRefusesMissingOrMismatchedFieldsThenChangesIt() throws Exception {
        logIn();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        setText(change, R.id.current_password, PASSWORD);
        setText(change, R.id.new_password, "newpass456");
        // submit is called directly with a null View. The confirm field is still empty, so the
        // missing-fields message comes first.
        change.submit(null);
        assertEquals(string(R.string.err_missing_fields), waitForDialog());
        // A confirmation that differs by one character gives the mismatch message instead.
        setText(change, R.id.confirm_new_password, "newpass457");
        change.submit(null);
        assertEquals(string(R.string.err_passwords_dont_match), waitForDialog());

        setText(change, R.id.confirm_new_password, "newpass456");
        change.submit(null);
        // Success is shown as a toast, not a dialog, so the test polls the latest toast text.
        waitFor(() -> string(R.string.successfully_updated_password).equals(ShadowToast.getTextOfLatestToast()));
        // A login posted straight to the server with the new password returns the card number, so
        // the password was changed there.
        assertTrue(post("login", "email", EMAIL, "password", "newpass456").contains("6000000000000001"));
    }

    @Test
    public void moreTabShowsTheVersionAndOpensItsLinks() throws Exception {
        logIn();
        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // The version text is the version string, a space and the app's version name.
        assertEquals(string(R.string.version) + " 1.0.3", text(tabs.getWindow().getDecorView(), R.id.version_number));
        tabs.findViewById(R.id.how_it_works_button).performClick();
        assertEquals(HowItWorks.class, nextStarted(tabs));
        tabs.findViewById(R.id.terms_and_conditions_button).performClick();
        assertEquals(TermsAndConditions.class, nextStarted(tabs));

        ResolveInfo mail_app = new ResolveInfo();
        mail_app.activityInfo = new ActivityInfo();
        mail_app.activityInfo.packageName = "mail.app";
        mail_app.activityInfo.name = "Compose";
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")), mail_app);
        tabs.findViewById(R.id.support_button).performClick();
        Intent mail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries the support address as a one-element EXTRA_EMAIL array.
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The custom link opens as ACTION_VIEW with the custom_link_ref string as its data.
        tabs.findViewById(R.id.custom_link_button).performClick();
        Intent link = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(string(R.string.custom_link_ref), link.getDataString());
    }

    @Test
    public void infoScreensShowTheirToolbarAndContent() {
        HowItWorks how = Robolectric.buildActivity(HowItWorks.class).setup().get();
        assertEquals(string(R.string.how_it_works), how.getSupportActionBar().getTitle());
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window, so this checks the PDF view is really on screen.
        assertTrue(terms.findViewById(R.id.pdfView).isShown());
    }
}
