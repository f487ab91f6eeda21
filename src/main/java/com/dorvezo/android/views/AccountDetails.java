/*
 * Shows the signed-in user's profile in a read-only layout and lets the user edit and resubmit it
 * in a second layout, swapping the two with the edit and submit toolbar items. On every resume the
 * views are looked up again and both layouts are filled from the VariableModule singleton.
 * Submitting copies the input text into the String fields, validates phone, names and birthdate,
 * zero-pads the birthdate where needed and dashes the phone number. It then sends the update
 * through HttpRequests with this activity as the response handler. A parsed reply is stored back
 * through VariableModule and the read layout is refreshed before returning to read mode; the menu
 * must be inflated before read_mode or edit_mode run, since both use the edit and submit items.
 */
package com.dorvezo.android.views;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvezo.android.BaseActivity;
import com.dorvezo.android.HttpRequests;
import com.dorvezo.android.R;
import com.dorvezo.android.VariableModule;
import com.lib.logthisannotations.annotation.LogThis;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HttpRequests.ResponseHandler, so handleResponse receives the reply to the
 * profile update sent from submit.
 */
public class AccountDetails extends BaseActivity implements HttpRequests.ResponseHandler
{
    /**
     * Edit-layout views, bound in grabDataFields on each resume; submit reads their text through
     * getUserDataFromUI.
     */
    private EditText cellphone_number_input, birthdate_input, last_name_input, first_name_input;
    /**
     * Read-layout views that populateReadFields fills from VariableModule, with a placeholder for
     * empty values.
     */
    private TextView read_email, read_first_name, read_last_name,
            read_birthdate, read_cellphone_number;
    /**
     * The editable checkbox supplies the 1 or 0 contact flag sent on submit; the read copy only
     * mirrors the stored value.
     */
    private CheckBox may_contact_by_email_checkbox, read_may_contact_by_email_checkbox;
    /**
     * Set in onCreateOptionsMenu; read_mode and edit_mode use them without a null check, so they
     * must not run before the menu exists.
     */
    private MenuItem edit, submit;

    /**
     * Working copy of the form, filled by getUserDataFromUI; validateBirthdate may replace
     * birthdate with its zero-padded form before it is sent.
     */
    private String first_name = "",
            last_name = "",
            birthdate = "",
            cellphone_number = "";
    /**
     * True while the edit layout is shown; onBackPressed uses it to leave edit mode instead of
     * closing the activity.
     */
    private boolean isEditMode = false;


    /**
     * Month lengths drive the day check in validateBirthdate, the two phone sizes are the only
     * non-empty lengths accepted, and the ages are in years, compared against the current year
     * only.
     */
    public static final int LENGTH_OF_JANUARY = 31, LENGTH_OF_FEBRUARY_ON_COMMON_YEAR = 28, LENGTH_OF_FEBRUARY_ON_LEAP_YEAR = 29,
    LENGTH_OF_MARCH = 31, LENGTH_OF_APRIL = 30, LENGTH_OF_MAY = 31, LENGTH_OF_JUNE = 30,
    LENGTH_OF_JULY = 31, LENGTH_OF_AUGUST = 31, LENGTH_OF_SEPTEMBER = 30, LENGTH_OF_OCTOBER = 31,
    LENGTH_OF_NOVEMBER = 30, LENGTH_OF_DECEMBER = 31, VALID_PHONE_NUMBER_SIZE_10 = 10, VALID_PHONE_NUMBER_SIZE_11 = 11,
    MAX_DAYS_IN_A_MONTH = 31, MONTHS_IN_A_YEAR = 12, MONTHS_IN_A_YEAR_MINUS_ONE = MONTHS_IN_A_YEAR - 1,
    MAXIMUM_ALLOWED_AGE = 200, MINIMUM_ALLOWED_AGE = 2;

    /**
     * Tested against each of the three birthdate parts after any split; one character from it
     * rejects the date. Digits and whitespace are not in it.
     */
    public static final String ALL_CHARS_INVALID_IN_DATES = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+={}[]|<>,.~`?;:\"'";




    @Override
    @LogThis
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_in_right2, R.anim.push_in_right1);
        setContentView(R.layout.layout_account_details);
        setupToolBar();
    }

    @Override
    @LogThis
    public void onResume()
    {
        super.onResume();
        // Views are rebound before they are filled, and both layouts are refilled from
        // VariableModule each time the activity returns to the foreground.
        grabDataFields();
        populateReadFields();
        populateInputFields();
    }

    @Override
    @LogThis
    public void onBackPressed()
    {
        // Back from the edit layout returns to the read layout and hides the keyboard; unsaved
        // input stays in the fields until the next onResume refills them.
        if(isEditMode) {
            cancelAccountEdit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @LogThis
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.edit_icon:
                edit_mode();
                break;
            case R.id.submit_icon:
                this.submit();
                break;
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @LogThis
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.account_details_menu, menu);
        this.submit = menu.findItem(R.id.submit_icon);
        this.edit = menu.findItem(R.id.edit_icon);

        return true;
    }

    @LogThis
    public void read_mode()
    {
        this.isEditMode = false;
        // isEditMode changes at once, while the layout swap is posted to the UI thread, so callers
        // on any thread may use this method.
        runOnUiThread(()->{
            RelativeLayout edit_layout = findViewById(R.id.edit_layout),
                    read_layout = findViewById(R.id.read_layout);

            edit_layout.setVisibility(View.GONE);
            read_layout.setVisibility(View.VISIBLE);
            edit.setVisible(true);
            edit.setEnabled(true);
            submit.setVisible(false);
            submit.setVisible(false);
        });
    }


    @LogThis
    public void edit_mode()
    {
        // Edit mode is entered only when checkInternetConnectivity(true) returns true; otherwise
        // the read layout and isEditMode stay unchanged.
        if(checkInternetConnectivity(true))
        {
            this.isEditMode = true;
            runOnUiThread(()->{
            RelativeLayout edit_layout = findViewById(R.id.edit_layout),
                   read_layout = findViewById(R.id.read_layout);
            edit_layout.setVisibility(View.VISIBLE);
            read_layout.setVisibility(View.GONE);
            edit.setVisible(false);
            edit.setEnabled(false);
            submit.setVisible(true);
            submit.setEnabled(true);
            });
        }
    }


    @LogThis
    private void grabDataFields()
    {
        // Must run before either populate method, since both write to these views.
        first_name_input = findViewById(R.id.first_name);
        last_name_input = findViewById(R.id.last_name);
        cellphone_number_input = findViewById(R.id.cellphone_number);
        birthdate_input = findViewById(R.id.birthdate);
        may_contact_by_email_checkbox = findViewById(R.id.may_contact_by_email_checkbox);

        read_first_name = findViewById(R.id.read_first_name);
        read_last_name = findViewById(R.id.read_last_name);
        read_email = findViewById(R.id.read_email);
        read_cellphone_number = findViewById(R.id.read_cellphone_number);
        read_birthdate = findViewById(R.id.read_birthdate);
        read_may_contact_by_email_checkbox = findViewById(R.id.read_may_contact_by_email_checkbox);
    }

    @LogThis
    private void populateReadFields()
    {
        VariableModule vm = VariableModule.getInstance(this);

        runOnUiThread(()->{
            // The email shown comes from login_email and cannot be edited in this activity.
            read_email.setText(vm.login_email);
            // A missing value or the literal text null is shown as empty, then replaced below with
            // the no-info placeholder.
            read_first_name.setText(vm.first_name != null && !StringUtils.equals(vm.first_name, "null") ? vm.first_name : "");
            read_last_name.setText(vm.last_name != null && !StringUtils.equals(vm.last_name, "null") ? vm.last_name : "");
            read_birthdate.setText(vm.birthdate != null && !StringUtils.equals(vm.birthdate, "null") ? vm.birthdate : "");
            // cellphoneNumberDecorator returns empty for any length other than 10 or 11, so such
            // numbers fall to the placeholder too.
            read_cellphone_number.setText(cellphoneNumberDecorator(vm.cellphone_number));

            if(StringUtils.isEmpty(read_first_name.getText())) {
                read_first_name.setText(R.string.account_details_no_info_entered);
            }
            if(StringUtils.isEmpty(read_last_name.getText())) {
                read_last_name.setText(R.string.account_details_no_info_entered);
            }
            if(StringUtils.isEmpty(read_birthdate.getText())) {
                read_birthdate.setText(R.string.account_details_no_info_entered);
            }
            if(StringUtils.isEmpty(read_cellphone_number.getText())) {
                read_cellphone_number.setText(R.string.account_details_no_info_entered);
            }

            read_may_contact_by_email_checkbox.setChecked(vm.contactable);
        });

    }


    @LogThis
    private void populateInputFields()
    {
        VariableModule vm = VariableModule.getInstance(this);
        runOnUiThread(()->{
            may_contact_by_email_checkbox.setChecked(vm.contactable);
            // Same null and literal-null handling as the read layout, but empty fields stay empty
            // instead of showing the placeholder, and the phone number goes in undecorated.
            last_name_input.setText(vm.last_name != null &&
                    !StringUtils.equals(vm.last_name, "null") ? vm.last_name : "");
            first_name_input.setText(vm.first_name != null && !StringUtils.equals(vm.first_name, "null") ? vm.first_name : "");
            birthdate_input.setText(vm.birthdate != null && !StringUtils.equals(vm.birthdate, "null") ? vm.birthdate : "");
            cellphone_number_input.setText((isNullString(vm.cellphone_number)) ? "" : vm.cellphone_number);

        });
    }

    @LogThis
    private boolean isNullString(String string)
    {
        // Treats null, empty and the four letters null alike as no value.
        return string == null || StringUtils.isEmpty(string) || StringUtils.equals(string, "null");
    }


    @LogThis
    public void submit(View view) {
        // The View-taking signature lets this be bound as a click handler; the view is ignored and
        // the same path as the toolbar item runs.
        submit();
    }


    @LogThis
    private void submit()
    {
        VariableModule vm = VariableModule.getInstance(this);

        // Reads the inputs first so validation sees the current text and not what the previous
        // submit read.
        getUserDataFromUI();

        // An empty result means every check passed; validateBirthdate has then already stored the
        // padded birthdate in this.birthdate.
        String error = clientSideValidate();
        if(!StringUtils.isEmpty(error)) {
            displayDialog(error);
        } else {
            try {
                // Validation lets only lengths 0, 10 and 11 reach here, so the Error branch of
                // prepCellNumberForSubmit is not hit on this path; the catch only prints it and
                // sends nothing.
                String cellnumber = prepCellNumberForSubmit(cellphone_number);

                this.first_name = this.first_name != null && !StringUtils.equals(this.first_name, "null") ? this.first_name : "";
                this.last_name = this.last_name != null && !StringUtils.equals(this.last_name, "null") ? this.last_name : "";
                this.birthdate = this.birthdate != null && !StringUtils.equals(this.birthdate, "null") ? this.birthdate : "";

                HttpRequests httpRequests = new HttpRequests(this, this);
                // The contact checkbox is sent as 1 or 0, and the card number comes from
                // VariableModule rather than the form; the reply arrives in handleResponse.
                httpRequests.updateUserProfile(this.first_name, this.last_name, vm.cardnumber(),
                        this.birthdate, cellnumber, (may_contact_by_email_checkbox.isChecked() ? 1 : 0));
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Ensures the values entered at the client side are valid.
     *
     * @return String error message
     */
    @LogThis
    private String clientSideValidate()
    {
        String error_message = "";

        // An empty phone passes; otherwise only 10 or 11 characters pass. Example: 5551234567
        // passes, 1555123456 fails the leading-1 rule below, and 123 fails here.
        if(cellphone_number.length() == 0 || cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_10
                || cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_11)
        {
            if(cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_10 &&
                    StringUtils.equals(cellphone_number.substring(0, 1), "1"))
            {
                error_message += (getString(R.string.err_cellphone_number_invalid) + "\n");
            }
        } else {
            error_message += (getString(R.string.err_cellphone_number_invalid) + "\n");
        }

        // Both names are required, and since they were trimmed, whitespace alone counts as empty.
        if(StringUtils.isEmpty(this.first_name) || StringUtils.isEmpty(this.last_name))
        {
            error_message += (getString(R.string.err_must_provide_first_and_last_name) + "\n");
        }

        /* validate birthdate */
        error_message = validateBirthdate(error_message, this.birthdate);

        // Each phone or name message ends in a newline and the birthdate message does not; chomp
        // drops one trailing newline, so the dialog text never ends in a blank line.
        return StringUtils.chomp(error_message);
    }


    @LogThis
    private String validateBirthdate(String error, String birthdate)
    {
        // Kept as typed unless a part is one digit: 2000-1-5 is stored as 20000105, while
        // 2000-01-05 keeps its separators and an unsplit 20000105 is stored unchanged.
        String properly_formatted_birthdate = birthdate;

                    /* birthdate VALIDATION */
        /* check if they provided either a 4 digit year, or separated 4 digit year */
        if(birthdate.length() > 10 || birthdate.length() < 8)
        {
            // Only 8 to 10 characters are accepted, so an empty birthdate always fails and the
            // field is in effect required.
            return error + getString(R.string.err_must_provide_valid_birthdate);
        }
                        /* a 9 or 10 character birthdate must contain separator characters */
        else if((birthdate.length() == 9 || birthdate.length() == 10) &&
                remove_birthdate_separators(birthdate).length() == birthdate.length())
        {
            // A 9 or 10 character date must contain a separator, so 200001015 is rejected here.
            return error + getString(R.string.err_must_provide_valid_birthdate);
        }
                        /* check if they provided invalid characters, or characters of proper type (integer) but unacceptable values */
        else
        {
            // True means separators are present and the date is split instead of sliced.
            boolean contains_invalid_separator_char = StringUtils.containsAny(birthdate, ",", "-", "+", ",", "/", "\\", "|", ".");

            // The slices are taken before the separator test; every input reaching here has at
            // least 8 characters, so they stay in range. Unsplit, 20000105 gives 2000, 01 and 05.
            String[] birthdate_date_month_year_array = {birthdate.substring(0, 4), birthdate.substring(4, 6), birthdate.substring(6, 8)};
            if (contains_invalid_separator_char)
            {
                // The split honours only dot, dash, comma and slash, so a date using a backslash,
                // pipe or plus stays in one piece and fails the three-part check: 2000|1|5 gives
                // one part.
                birthdate_date_month_year_array = birthdate.split("\\.|-|,|/");
            }

            if (birthdate_date_month_year_array.length != 3) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            }

            boolean contains_alpha_char = false;
            for(String date_month_year : birthdate_date_month_year_array)
            {
                contains_alpha_char = contains_alpha_char || StringUtils.containsAny(date_month_year, ALL_CHARS_INVALID_IN_DATES);
            }

            if (contains_alpha_char) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            }

            // Year must have 4 characters, month and day 1 or 2, so 2000-1-5 and 2000/01/05 both
            // pass this step.
            if(birthdate_date_month_year_array[0].length() != 4) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else if(birthdate_date_month_year_array[1].length() != 1 && birthdate_date_month_year_array[1].length() != 2) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else if(birthdate_date_month_year_array[2].length() != 1 && birthdate_date_month_year_array[2].length() != 2) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else if (NumberUtils.toInt(birthdate_date_month_year_array[0]) == 0) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else if (NumberUtils.toInt(birthdate_date_month_year_array[1]) == 0) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else if (NumberUtils.toInt(birthdate_date_month_year_array[2]) == 0) {
                return error + getString(R.string.err_must_provide_valid_birthdate);
            } else {
                // Months above 12 are rejected; the day itself is bounded by the per-month checks
                // below.
                if((NumberUtils.toInt(birthdate_date_month_year_array[1])) > MONTHS_IN_A_YEAR) {
                    return error + getString(R.string.err_must_provide_valid_birthdate);
                } else if(NumberUtils.toInt(birthdate_date_month_year_array[1]) > MAX_DAYS_IN_A_MONTH) {
                    return error + getString(R.string.err_must_provide_valid_birthdate);
                } else {
                    /* need to generate boolean value for leap year and then check if date is invalid according to that Feb case */
                    int year = NumberUtils.toInt(birthdate_date_month_year_array[0]);
                    int month = NumberUtils.toInt(birthdate_date_month_year_array[1]);
                    int day = NumberUtils.toInt(birthdate_date_month_year_array[2]);
                    boolean isLeapYear = detect_leap_year(year);

                    // February allows day 29 only when detect_leap_year is true, so a 29th in a
                    // common year fails.
                    if (month == 2 && (isLeapYear && day > LENGTH_OF_FEBRUARY_ON_LEAP_YEAR)) {
                        return error + getString(R.string.err_must_provide_valid_birthdate);
                    } else if (month == 2 && (!isLeapYear && day > LENGTH_OF_FEBRUARY_ON_COMMON_YEAR)) {
                        return error + getString(R.string.err_must_provide_valid_birthdate);
                    } else if ((month == 1 && day > LENGTH_OF_JANUARY) || (month == 3 && day > LENGTH_OF_MARCH) ||
                            (month == 4 && day > LENGTH_OF_APRIL) || (month == 5 && day > LENGTH_OF_MAY) ||
                            (month == 6 && day > LENGTH_OF_JUNE) || (month == 7 && day > LENGTH_OF_JULY) ||
                            (month == 8 && day > LENGTH_OF_AUGUST) || (month == 9 && day > LENGTH_OF_SEPTEMBER) ||
                            (month == 10 && day > LENGTH_OF_OCTOBER) || (month == 11 && day > LENGTH_OF_NOVEMBER) ||
                            (month == 12 && day > LENGTH_OF_DECEMBER)) {
                        return error + getString(R.string.err_must_provide_valid_birthdate);
                    } else {
                                            /* check if there are leading zeroes in any of the inputs */
                                                /* validate yyyymmdd (first elements in a possible sequence) */
                        /* if string has a single digit, it is guaranteed to be one of these values which passed the previous if statement */
                        if (birthdate_date_month_year_array[2].length() == 1) {
                            /* need to grab the third string value in the array and prepend a zero to create a properly formatted birthday */
                            properly_formatted_birthdate = (birthdate_date_month_year_array[0] + birthdate_date_month_year_array[1] + "0" + birthdate_date_month_year_array[2]);
                        }
                                                /* validate yyyymmdd (last elements in a possible sequence) */
                        /* if string has a single digit, it is guaranteed to be one of these values which passed the previous if statement */
                        if (birthdate_date_month_year_array[1].length() == 1) {
                            /* need to grab the second string value in the array and prepend a zero to create a properly formatted birthday */
                            properly_formatted_birthdate = (birthdate_date_month_year_array[0] + "0" + birthdate_date_month_year_array[1]
                                    + (birthdate_date_month_year_array[2].length() == 1 ? "0" : "") + birthdate_date_month_year_array[2]);
                        }

                                                /* check if the year makes sense, not less than 2 or more than 200 years old */
                        /* minus the maximum age from the current age (the starting year)  and see if this date makes sense. */
                        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        // Only the year is compared: with current year Y, years Y-200 through Y-2
                        // pass, whatever the month and day.
                        if (NumberUtils.toInt(birthdate_date_month_year_array[0]) < (currentYear - MAXIMUM_ALLOWED_AGE) ||
                                NumberUtils.toInt(birthdate_date_month_year_array[0]) > (currentYear - MINIMUM_ALLOWED_AGE)) {
                            return error + getString(R.string.err_must_provide_valid_birthdate);
                        }
                    }
                }
            }

            /* if we reach here then the input is great and we can set their birthdate to the fully optimal version */
            this.birthdate = properly_formatted_birthdate;
            // On success the incoming error text is returned unchanged, so the caller sees no
            // birthdate message.
            return error;
        }
    }


    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 1900 is common and
     * 2000 is leap.
     */
    @LogThis
    private boolean detect_leap_year(int year)
    {
        //is this year a leap year? (this will determine how many days Febuary has in the current year: 28 or 29)
        return ((year % 4 == 0) && !(year % 100 == 0)) || (year % 400 == 0);
    }


    /**
     * Strips slash, backslash, dot, dash, pipe, plus and comma; validateBirthdate compares the
     * result's length with the input's to tell whether any separator was present.
     */
    @LogThis
    private String remove_birthdate_separators(String birthdate)
    {
        return StringUtils.remove(StringUtils.remove(StringUtils.remove(StringUtils.remove(StringUtils.remove(StringUtils.remove(StringUtils.remove(birthdate, "/"), "\\"), "."), "-"), "|"), "+"), ",");
    }


    @LogThis
    private void getUserDataFromUI()
    {
        // Trimmed, so leading or trailing spaces never reach validation or the request.
        this.first_name = String.valueOf(first_name_input.getText()).trim();
        this.last_name = String.valueOf(last_name_input.getText()).trim();
        this.birthdate = String.valueOf(birthdate_input.getText()).trim();
        this.cellphone_number = String.valueOf(cellphone_number_input.getText()).trim();

        // String.valueOf turns a null text into the four letters null, and such text is mapped
        // back to empty here; a field holding exactly null is treated the same way. The phone
        // number is not filtered this way.
        this.birthdate = this.birthdate != null && !StringUtils.equals(this.birthdate, "null") ? this.birthdate : "";
        this.last_name = this.last_name != null && !StringUtils.equals(this.last_name, "null") ? this.last_name : "";
        this.first_name = this.first_name != null && !StringUtils.equals(this.first_name, "null") ? this.first_name : "";
    }


    @LogThis
    private String prepCellNumberForSubmit(String cellphone_number)
    {
        String constructed_phone = "";
        // Example: 5551234567 becomes 555-123-4567 and 15551234567 becomes 1-555-123-4567; an
        // empty number is sent as empty.
        if(cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_10)
        {
            constructed_phone = cellphone_number.substring(0, 3) + "-" + cellphone_number.substring(3, 6) + "-" +
                    cellphone_number.substring(6, 10);
        } else if(cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_11)
        {
            constructed_phone = cellphone_number.substring(0, 1) + "-" + cellphone_number.substring(1, 4) + "-" +
                    cellphone_number.substring(4, 7) + "-" + cellphone_number.substring(7, 11);
        } else if(cellphone_number.length() != 0)
        {
            // Any other length throws an Error, which submit catches and prints, so no request is
            // sent.
            throw new Error("invalid phone number provided - method should not have been called");
        }

        return constructed_phone != null && !StringUtils.equals(constructed_phone, "null") ? constructed_phone : "";
    }


    @LogThis
    private String cellphoneNumberDecorator(String cellphone_number)
    {
        String constructed_phone = "";
        // Same grouping as prepCellNumberForSubmit, but other lengths, including an already dashed
        // number such as 555-123-4567, give an empty string instead of an Error.
        if(cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_10)
        {
            constructed_phone = cellphone_number.substring(0, 3) + "-" + cellphone_number.substring(3, 6) + "-" +
                    cellphone_number.substring(6, 10);
        } else if(cellphone_number.length() == VALID_PHONE_NUMBER_SIZE_11)
        {
            constructed_phone = cellphone_number.substring(0, 1) + "-" + cellphone_number.substring(1, 4) + "-" +
                    cellphone_number.substring(4, 7) + "-" + cellphone_number.substring(7, 11);
        }

        return constructed_phone;
    }


    @LogThis
    private void cancelAccountEdit()
    {
        // Switches layouts first, then hides the soft keyboard for each input so it does not stay
        // open over the read layout.
        read_mode();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(first_name_input.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(last_name_input.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(birthdate_input.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(cellphone_number_input.getWindowToken(), 0);
    }


    @Override
    @LogThis
    public void handleResponse(String response)
    {
        try
        {
            // If the reply is not a JSON object, the stack trace is printed and the activity stays
            // in edit mode with no message.
            JSONObject json_response = new JSONObject(response);

            // Storing comes first so populateReadFields shows the returned values; the input
            // fields are reloaded only on the next onResume.
            extractUserInfoFromUpdateProfileRes(json_response);
            displayDialog(R.string.successfully_updated_profile);
            populateReadFields();
            cancelAccountEdit();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * This method will always be called on successful attempt to update profile information
     */
    @LogThis
    private void extractUserInfoFromUpdateProfileRes(JSONObject json_response)
    {
        VariableModule vm = VariableModule.getInstance(this);

        // optString gives an empty string for a missing key and optBoolean gives false, so missing
        // keys are passed on as empty or false.
        String first_name = json_response.optString("firstname");
        String last_name = json_response.optString("lastname");
        String cellphone_number = json_response.optString("cellphone");
        String birthdate = json_response.optString("birthdate");
        boolean contactable = json_response.optBoolean("contactable");

        // The reply carries no email; the one already held in VariableModule is passed through.
        VariableModule.storeProfile(this, first_name, last_name, vm.email, cellphone_number, birthdate,
                contactable);
    }

}
