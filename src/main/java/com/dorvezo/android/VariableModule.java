/*
 * Holds the signed-in user's cards, profile, address and per-card balances in one shared in-memory
 * object and mirrors each change into the app's default SharedPreferences. getInstance creates the
 * object on first use and fills it from storage; every static store or remove method first makes
 * sure the object exists, changes its fields, then writes the same values back with apply().
 * Per-card data lives in five parallel arrays read together through current_card_index, and each
 * array is saved as one string joined with ARRAY_DELIMITER. wipeStoredUserData clears all
 * preferences and resets the object, keeping only the stored version.
 */
package com.dorvezo.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lib.logthisannotations.annotation.LogThis;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class VariableModule {

    /**
     * Preference keys; each per-card array is stored under a single key as one delimited string,
     * so renaming a key makes the loader fall back to defaults for what earlier runs saved.
     */
    private static final String LOYALTY_BALANCES = "loyalty_balances";
    private static final String GIFT_BALANCES = "gift_balances";
    // Field Keys for Storing in SharedPreferences
    private static final String CONTACTABLE = "contactable";
    private static final String PROVINCE_STATE = "province_state";
    private static final String ADDRESS_LINE_2 = "address_line_2";
    private static final String ADDRESS_LINE_1 = "address_line_1";
    private static final String BIRTHDATE = "birthdate";
    private static final String LAST_NAME = "last_name";
    /**
     * Holds each card's update time as epoch milliseconds written as decimal text, which
     * preferencesValueToLongArray parses back with Long.parseLong.
     */
    private static final String BALANCE_UPDATE_TIMES_AS_LONG = "balance_update_times_as_long";
    private static final String ZIPCODE_POSTALCODE = "zipcode_postalcode";
    private static final String CELLPHONE_NUMBER = "cellphone_number";
    private static final String FIRST_NAME = "first_name";
    private static final String COUNTRY = "country";
    private static final String LOGIN_EMAIL = "login_email";
    private static final String CARDNUMBERS = "cardnumbers";
    private static final String DORVEZO_IDS = "dorvezo_ids";
    private static final String VERSION_NUMBER = "version_number";
    private static final String CITY = "city";
    private static final String EMAIL = "email";
    /**
     * Joins each array into one preference string and splits it again on load; a card number, id
     * or balance containing this text would come back as extra elements and fail the length checks
     * in the loaders.
     */
    private static final String ARRAY_DELIMITER = ";;delimiter;;";
    /**
     * Single shared object handed out by getInstance; clearInstance replaces it rather than
     * changing it, so a caller still holding an older reference keeps that object's values.
     */
    private static VariableModule _instance;
    public String version_number="";
    /**
     * Card numbers in display order; their count sets how long gift_balances, loyalty_balances and
     * balance_update_times must be, and every per-card getter reads them at current_card_index.
     */
    public String[] cardnumbers;
    public String[] dorvezo_ids; // Index here always matches cardnumbers index
    public String login_email;
    /**
     * Selected card for all per-card getters; selectNextCard and selectPreviousCard keep it
     * between 0 and cardnumbers.length - 1, while storeAddedCard and removeCard set it themselves.
     */
    public int current_card_index;
    /* Profile Info Fields */
    public String first_name, last_name, email;
    public String cellphone_number, birthdate;
    /**
     * Starts true here, but loading from storage uses false when the key is absent.
     */
    public boolean contactable;
    /* Address Info Fields*/
    public String address_line_1, address_line_2, city, zipcode_postalcode, province_state, country;
    /* Loyalty/Gift/Balances Info Fields*/
    public String[] gift_balances;
    public String[] loyalty_balances;
    /**
     * Epoch milliseconds of each card's last stored balance; 0 marks a balance that has not been
     * fetched, which balanceUpdateTime shows as an empty string.
     */
    public long[] balance_update_times;

    /**
     * Starts with empty strings and zero-length arrays so no field is null before storage is read;
     * a user with no stored card list keeps this state after loading.
     */
    public VariableModule() {
        // Init to make stuff cleaner
        cardnumbers = new String[0];
        dorvezo_ids = new String[0];
        login_email = "";
        current_card_index = 0;
        first_name = "";
        last_name = "";
        email = "";
        cellphone_number = "";
        birthdate = "";
        contactable = true;
        address_line_1 = "";
        address_line_2 = "";
        city = "";
        zipcode_postalcode = "";
        province_state = "";
        country = "";
        gift_balances = new String[0];
        loyalty_balances = new String[0];
        balance_update_times = new long[0];
    }

    /**
     * The per-card getters read the same index from different arrays; with no cards stored the
     * arrays are empty and any of them throws ArrayIndexOutOfBoundsException.
     */
    public String cardnumber() {
        return cardnumbers[current_card_index];
    }

    public String dorvezoId() {
        return dorvezo_ids[current_card_index];
    }

    public String giftBalance() {
        return gift_balances[current_card_index];
    }

    public String loyaltyBalance() {
        return loyalty_balances[current_card_index];
    }

    /**
     * Formats the stored time on a 12-hour clock with an AM/PM marker in the default time zone and
     * locale, e.g. a time of 14:05 gives "02:05 PM" in English.
     */
    public String balanceUpdateTime() {
        long balance_update_time = balance_update_times[current_card_index];
        // Zero is the unfetched marker set by storeAddedCard, storeLoginInfo and the loaders'
        // fallback.
        if (balance_update_time == 0) {
            return "";
        } else {
            return new SimpleDateFormat("hh:mm a").format(new Date(balance_update_time));
        }

    }

    /**
     * Same test as isPrimaryCard.
     */
    public boolean isFirstCard() {
        return (current_card_index == 0);
    }

    public boolean isLastCard() {
        // E.g. index 2 of 3 cards is last; with no cards the right side is -1, so this stays
        // false.
        return (current_card_index == (cardnumbers.length - 1));
    }

    public void selectNextCard() {
        // Stops at the last card instead of wrapping, so calls at the end leave the index
        // unchanged.
        if (current_card_index < cardnumbers.length - 1) {
            current_card_index++;
        }
    }

    public void selectPreviousCard() {
        // Stops at 0 instead of wrapping to the last card.
        if (current_card_index > 0) {
            current_card_index--;
        }
    }

    public boolean isSingleCard() {
        return (cardnumbers.length == 1);
    }// only 1 card

    public boolean isPrimaryCard() {
        return (current_card_index == 0);
    }

    /**
     * Compares the age of the stored time with 180000 ms; a time of 0 gives an age far above that,
     * so a card whose balance was never fetched counts as outdated.
     */
    public boolean isBalanceOutdated(int card_index) {
        // 3 minute threshold
        return ((new Date().getTime() - balance_update_times[card_index]) > 1000 * 60 * 3);
    }

    /**
     * Repeats the arithmetic of the indexed overload instead of calling it, so both thresholds
     * must be changed together.
     */
    public boolean isBalanceOutdated() {
        // 3 minute threshold
        return ((new Date().getTime() - balance_update_times[current_card_index]) > 1000 * 60 * 3);
    }

    /**
     * Only the exact text "0.00" counts, which parseBalanceResponse stores when the server sends
     * no entries; a blank unfetched balance or "0" is not zero.
     */
    public boolean isBalanceZero() {
        return ("0.00".equals(loyalty_balances[current_card_index])
                && "0.00".equals(gift_balances[current_card_index]));
    }

    /**
     * Builds the shared object on the first call and loads storage then; later calls return the
     * same object without rereading preferences, so writes made to those keys outside this class
     * are not seen.
     */
    @LogThis
    public static VariableModule getInstance(Activity context) {
        makeInstance(context);
        return _instance;
    }

    @LogThis
    private static void makeInstance(Activity context) {
        // The null check keeps storage from being loaded more than once per object.
        if (_instance == null) {
            _instance = new VariableModule();
            loadVarsFromStorage(context);
        }
    }

    /**
     * Swaps in an object with constructor defaults without reading storage; when no object exists
     * it does nothing, and the next getInstance loads whatever storage holds.
     */
    @LogThis
    private static void clearInstance() {
        if (_instance != null) {
            _instance = new VariableModule();
        }
    }

    /**
     * Called only from makeInstance right after a new object is assigned, and fills _instance from
     * preferences.
     */
    @LogThis
    private static void loadVarsFromStorage(Activity context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        _instance.version_number = defaultSharedPreferences.getString(VERSION_NUMBER, "");
        // An empty stored card list means no sign-in has been saved, so everything except the
        // version keeps constructor defaults, including zero-length balance arrays.
        if(defaultSharedPreferences.getString(CARDNUMBERS, "").isEmpty()) {
            // Not logged in yet
            return;
        } else {
            _instance.login_email = defaultSharedPreferences.getString(LOGIN_EMAIL, "");
            // A split without a limit drops trailing empty pieces, e.g. "111;;delimiter;;222"
            // gives two card numbers.
            _instance.cardnumbers = defaultSharedPreferences.getString(CARDNUMBERS, "").split(ARRAY_DELIMITER);
            // The limit -1 keeps trailing empty ids, so the array stays as long as cardnumbers.
            _instance.dorvezo_ids = defaultSharedPreferences.getString(DORVEZO_IDS, "").split(ARRAY_DELIMITER, -1);

            _instance.first_name = defaultSharedPreferences.getString(FIRST_NAME, "");
            _instance.last_name = defaultSharedPreferences.getString(LAST_NAME, "");
            _instance.email = defaultSharedPreferences.getString(EMAIL, "");
            _instance.birthdate = defaultSharedPreferences.getString(BIRTHDATE, "");
            _instance.cellphone_number = defaultSharedPreferences.getString(CELLPHONE_NUMBER, "");
            _instance.contactable = defaultSharedPreferences.getBoolean(CONTACTABLE, false);

            _instance.address_line_1 = defaultSharedPreferences.getString(ADDRESS_LINE_1, "");
            _instance.address_line_2 = defaultSharedPreferences.getString(ADDRESS_LINE_2, "");
            _instance.city = defaultSharedPreferences.getString(CITY, "");
            _instance.zipcode_postalcode = defaultSharedPreferences.getString(ZIPCODE_POSTALCODE, "");
            _instance.province_state = defaultSharedPreferences.getString(PROVINCE_STATE, "");
            _instance.country = defaultSharedPreferences.getString(COUNTRY, "");

            // These run after cardnumbers is set because the helpers size their fallback arrays
            // from its length; calling them earlier would size them to the constructor's empty
            // array.
            _instance.gift_balances = preferencesValueToStringArray(defaultSharedPreferences.getString(GIFT_BALANCES, ""));
            _instance.loyalty_balances = preferencesValueToStringArray(defaultSharedPreferences.getString(LOYALTY_BALANCES, ""));
            _instance.balance_update_times = preferencesValueToLongArray(defaultSharedPreferences.getString(BALANCE_UPDATE_TIMES_AS_LONG, ""));
        }
    }

    /**
     * Removes every key in the default preferences, not only the ones named in this class, then
     * resets the shared object and stores the version again.
     */
    @LogThis
    public static void wipeStoredUserData(Activity context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.clear();// Very powerful function, clears all!
        editor.apply();
        VariableModule.clearInstance();
        // apply() updates the in-memory preferences at once, so this write lands after the clear,
        // and the cleared instance holds the same version as storage.
        VariableModule.storeVersion(context);
    }

    // Updates the balances of the currently selected card
    @LogThis
    public static void storeBalances(Activity context, String gift_balance, String loyalty_balance) {
        // makeInstance loads storage first if needed, so the arrays already match the card count;
        // the selected index must lie within them.
        makeInstance(context);
        long currentTime = new Date().getTime();
        _instance.gift_balances[_instance.current_card_index] = gift_balance;
        _instance.loyalty_balances[_instance.current_card_index] = loyalty_balance;
        // This timestamp starts the three-minute freshness window checked by isBalanceOutdated.
        _instance.balance_update_times[_instance.current_card_index] = currentTime;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(GIFT_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.gift_balances));
        editor.putString(LOYALTY_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.loyalty_balances));
        // Arrays.toString gives e.g. "[0, 5000]"; splitting on the brackets leaves "" and "0,
        // 5000", element 1 is split on ", " into "0" and "5000", and these are joined as
        // "0;;delimiter;;5000" for preferencesValueToLongArray to read back.
        editor.putString(BALANCE_UPDATE_TIMES_AS_LONG,
                TextUtils.join(ARRAY_DELIMITER, Arrays.toString(_instance.balance_update_times).split("[\\[\\]]")[1].split(", ")));
        // apply() writes to disk in the background; the instance has already been updated, so its
        // readers see the new balances at once.
        editor.apply();
    }

    // Updates the balances of the card at the given index
    @LogThis
    public static void storeBalances(Activity context, String gift_balance, String loyalty_balance, int edited_card_index) {
        // Same steps as the overload above but for edited_card_index, which may differ from the
        // selected card; the selection is left unchanged.
        makeInstance(context);
        long currentTime = new Date().getTime();
        _instance.gift_balances[edited_card_index] = gift_balance;
        _instance.loyalty_balances[edited_card_index] = loyalty_balance;
        _instance.balance_update_times[edited_card_index] = currentTime;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(GIFT_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.gift_balances));
        editor.putString(LOYALTY_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.loyalty_balances));
        editor.putString(BALANCE_UPDATE_TIMES_AS_LONG,
                TextUtils.join(ARRAY_DELIMITER, Arrays.toString(_instance.balance_update_times).split("[\\[\\]]")[1].split(", ")));
        editor.apply();
    }

    /**
     * Replaces all six profile fields in memory and storage; a null contactable throws
     * NullPointerException when unboxed into the boolean field, after the five strings are set in
     * memory but before storage is touched.
     */
    @LogThis
    public static void storeProfile(Activity context, String first_name, String last_name, String email,
                                    String cellphone_number, String birthdate, Boolean contactable) {
        makeInstance(context);
        _instance.first_name = first_name;
        _instance.last_name = last_name;
        _instance.email = email;
        _instance.cellphone_number = cellphone_number;
        _instance.birthdate = birthdate;
        _instance.contactable = contactable;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(FIRST_NAME, first_name);
        editor.putString(LAST_NAME, last_name);
        editor.putString(EMAIL, email);
        editor.putString(CELLPHONE_NUMBER, cellphone_number);
        editor.putString(BIRTHDATE, birthdate);
        editor.putBoolean(CONTACTABLE, contactable);
        editor.apply();
    }

    /**
     * All six address values are replaced together, so a caller changing one field must pass the
     * current values of the others.
     */
    @LogThis
    public static void storeAddress(Activity context, String address_line_1, String address_line_2, String city,
                                    String zipcode_postalcode, String province_state, String country) {
        makeInstance(context);
        _instance.address_line_1 = address_line_1;
        _instance.address_line_2 = address_line_2;
        _instance.city = city;
        _instance.zipcode_postalcode = zipcode_postalcode;
        _instance.province_state = province_state;
        _instance.country = country;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(ADDRESS_LINE_1, address_line_1);
        editor.putString(ADDRESS_LINE_2, address_line_2);
        editor.putString(CITY, city);
        editor.putString(ZIPCODE_POSTALCODE, zipcode_postalcode);
        editor.putString(PROVINCE_STATE, province_state);
        editor.putString(COUNTRY, country);
        editor.apply();
    }

    /**
     * Replaces the card list, ids and email, and resets balances to blank with times of 0 so every
     * card starts outdated. Only card numbers, ids and email are written; the balance keys keep
     * their earlier text, and on the next load the helpers replace it with blanks or zeros when
     * its count differs from the new card count. The ids array is kept as passed, so it needs one
     * entry per card number, and current_card_index is not reset here.
     */
    @LogThis
    public static void storeLoginInfo(Activity context, String[] cardnumbers, String[] _dorvezo_ids, String _login_email) {
        makeInstance(context);
        _instance.cardnumbers = cardnumbers;
        _instance.dorvezo_ids = _dorvezo_ids;
        _instance.login_email = _login_email;
        _instance.gift_balances = new String[cardnumbers.length];
        Arrays.fill(_instance.gift_balances, "");
        _instance.loyalty_balances = new String[cardnumbers.length];
        Arrays.fill(_instance.loyalty_balances, "");
        _instance.balance_update_times = new long[cardnumbers.length];
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(CARDNUMBERS, TextUtils.join(ARRAY_DELIMITER, cardnumbers));
        editor.putString(DORVEZO_IDS, TextUtils.join(ARRAY_DELIMITER, _dorvezo_ids));
        editor.putString(LOGIN_EMAIL, _login_email);
        editor.apply();
    }

    /**
     * Appends one slot to all five parallel arrays, selects the new card, then saves all five
     * arrays.
     */
    @LogThis
    public static void storeAddedCard(Activity context, String new_cardnumber, String new_dorvezo_id) {
        makeInstance(context);
        // Read before the append, the old length is the new card's index, e.g. with two cards the
        // index becomes 2, the last slot of the grown arrays.
        _instance.current_card_index = _instance.cardnumbers.length;
        _instance.cardnumbers = ArrayUtils.add(_instance.cardnumbers, new_cardnumber);
        _instance.dorvezo_ids = ArrayUtils.add(_instance.dorvezo_ids, new_dorvezo_id);
        // A time of 0 and blank balances mark the new card as never fetched.
        _instance.balance_update_times = ArrayUtils.add(_instance.balance_update_times, 0L);
        _instance.gift_balances = ArrayUtils.add(_instance.gift_balances, "");
        _instance.loyalty_balances = ArrayUtils.add(_instance.loyalty_balances, "");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(CARDNUMBERS, TextUtils.join(ARRAY_DELIMITER, _instance.cardnumbers));
        editor.putString(DORVEZO_IDS, TextUtils.join(ARRAY_DELIMITER, _instance.dorvezo_ids));
        // For time stuff, get contents of brackets & for each time:
        editor.putString(BALANCE_UPDATE_TIMES_AS_LONG,
                TextUtils.join(ARRAY_DELIMITER, Arrays.toString(_instance.balance_update_times).split("[\\[\\]]")[1].split(", ")));
        editor.putString(GIFT_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.gift_balances));
        editor.putString(LOYALTY_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.loyalty_balances));
        editor.apply();
    }

    /**
     * Removes the matching card's slot from all five parallel arrays and saves them; the selection
     * is adjusted first because it compares against the old positions.
     */
    @LogThis
    public static void removeCard(Activity context, String removed_cardnumber) {
        makeInstance(context);
        // ArrayUtils.indexOf compares with equals and returns the first match, so with duplicate
        // numbers only the earliest slot is removed.
        int remove_cardnumber_index = ArrayUtils.indexOf(_instance.cardnumbers, removed_cardnumber);
        // Example: with cards A, B, C and C selected at index 2, removing A leaves C at index 1.
        if (_instance.current_card_index == remove_cardnumber_index) {
            // Someone will have to set it to something other than the removed index
            _instance.current_card_index = 0;
        } else if (_instance.current_card_index > remove_cardnumber_index) {
            // The selected card moves down one place, so it stays selected.
            _instance.current_card_index--;
        }
        _instance.cardnumbers = ArrayUtils.remove(_instance.cardnumbers, remove_cardnumber_index);
        _instance.dorvezo_ids = ArrayUtils.remove(_instance.dorvezo_ids, remove_cardnumber_index);
        _instance.balance_update_times = ArrayUtils.remove(_instance.balance_update_times, remove_cardnumber_index);
        _instance.gift_balances = ArrayUtils.remove(_instance.gift_balances, remove_cardnumber_index);
        _instance.loyalty_balances = ArrayUtils.remove(_instance.loyalty_balances, remove_cardnumber_index);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(CARDNUMBERS, TextUtils.join(ARRAY_DELIMITER, _instance.cardnumbers));
        editor.putString(DORVEZO_IDS, TextUtils.join(ARRAY_DELIMITER, _instance.dorvezo_ids));
        // For time stuff, get contents of brackets & for each time. The limit -1 keeps the empty
        // text between the brackets of "[]" when the last card has been removed.
        editor.putString(BALANCE_UPDATE_TIMES_AS_LONG,
                TextUtils.join(ARRAY_DELIMITER, Arrays.toString(_instance.balance_update_times).split("[\\[\\]]", -1)[1].split(", ")));
        editor.putString(GIFT_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.gift_balances));
        editor.putString(LOYALTY_BALANCES, TextUtils.join(ARRAY_DELIMITER, _instance.loyalty_balances));
        editor.apply();
    }

    /**
     * Writes the fixed value 6 as text to the instance and to storage; wipeStoredUserData calls it
     * so the version is kept across a wipe.
     */
    @LogThis
    public static void storeVersion(Activity context) {
        VariableModule.makeInstance(context);
        String version_to_store = Integer.toString(6);
        _instance.version_number = version_to_store;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(VERSION_NUMBER, version_to_store);
        editor.apply();
    }

    /**
     * Logs every stored preference at debug level: getAll().toString() gives e.g. "{city=X,
     * country=Y}", which becomes "{city = X" and "country = Y}" on separate lines; values
     * containing ", " or "=" are split or spaced the same way.
     */
    @LogThis
    public static void debugSharedPreferences(Activity context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("debugSharedPreferences",
                defaultSharedPreferences.getAll().toString().replace(", ", "\n").replace("=", " = "));
    }

    /**
     * Turns a stored joined string back into one entry per card, falling back to blank strings
     * when nothing is stored or the count differs; each branch returns exactly cardnumbers.length
     * entries.
     */
    @LogThis
    private static String[] preferencesValueToStringArray(String value) {
        if (StringUtils.isEmpty(value)) {
            String[] defaults = new String[_instance.cardnumbers.length];
            Arrays.fill(defaults, "");
            return defaults;
        } else {
            // The limit -1 keeps trailing blank balances, e.g. of a card added but not yet fetched.
            String[] split = value.split(ARRAY_DELIMITER, -1);
            // E.g. three stored balances with two card numbers give two blanks, dropping every
            // stored value rather than matching them to cards.
            if (split.length != _instance.cardnumbers.length) {
                split = new String[_instance.cardnumbers.length];
                Arrays.fill(split, "");
            }
            return split;
        }
    }

    /**
     * Parses the stored times the same way, falling back to all zeros, which balanceUpdateTime
     * shows as blank and isBalanceOutdated treats as outdated; a piece that is not a whole number
     * makes Long.parseLong throw NumberFormatException, which is not caught here.
     */
    @LogThis
    private static long[] preferencesValueToLongArray(String value) {
        if (StringUtils.isEmpty(value)) {
            return new long[_instance.cardnumbers.length];

        } else {
            // No limit is passed because times written by this class are never empty text, so no
            // empty pieces need keeping.
            String[] split = value.split(ARRAY_DELIMITER);
            if (split.length != _instance.cardnumbers.length) {
                return new long[_instance.cardnumbers.length];
            }
            long[] returned_longs = new long[split.length];
            for (int i = 0; i < split.length; i++) {
                returned_longs[i] = Long.parseLong(split[i]);
            }
            return returned_longs;
        }
    }


}
