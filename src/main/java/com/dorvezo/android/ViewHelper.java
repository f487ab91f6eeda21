/*
 * Static helpers for screens: mapping a server error code to a string resource, spacing card
 * numbers for display, formatting a card label with its balances, and reading a balance JSON reply
 * into VariableModule. The parse methods end by calling VariableModule.storeBalances, so they
 * update the shared in-memory object and write preferences; one overload targets the selected card
 * and the other a given index.
 */
package com.dorvezo.android;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ViewHelper {

    /**
     * Matches the code text exactly, case included; any code not listed falls back to the generic
     * invalid-response message. A null code throws NullPointerException from the string switch.
     */
    public static int getAPIErrorMessage(String code) {
        switch (code) {
            case "MissingParameter":
                return R.string.err_missing_parameter;
            case "NameInvalid":
                return R.string.err_invalid_name;
            case "BirthdateInvalid":
                return R.string.err_invalid_birthdate;
            case "EmailTaken":
                return R.string.err_email_taken;
            case "EmailInvalid":
                return R.string.err_email_invalid;
            case "PhoneInvalid":
                return R.string.err_cellphone_number_invalid;
            case "PasswordTooShort":
                return R.string.err_password_too_short;
            case "PasswordNotComplex":
                return R.string.err_password_not_complex;
            case "CardInvalidForBusiness":
                return R.string.err_card_invalid_for_business;
            case "CardNotActive":
                return R.string.err_card_not_active;
            case "CardholderNotFound":
                return R.string.err_cardholder_not_found;
            case "CardAlreadyActive":
                return R.string.err_card_already_active;
            case "CardAlreadyRegistered":
                return R.string.err_card_already_registered;
            case "CardholderNoProfile":
                return R.string.err_cardholder_has_no_profile;
            case "Unauthorized":
                return R.string.err_unauthorized;
            case "EmailNotConfirmed":
                return R.string.err_profile_not_confirmed;
            case "EmailNotRegistered":
                return R.string.err_email_not_registered;
            case "PasswordInvalid":
                return R.string.err_password_does_not_match;
            case "CardDuplicate":
                return R.string.err_card_duplicate_detected;
            case "CannotDeactivateMobileCard":
                return R.string.err_cannot_deactivate_mobile;
            case "CardInvalid":
                return R.string.err_card_invalid;
            case "CardholderInvalid":
                return R.string.err_cardholder_invalid;
            case "CardRestricted":
                return R.string.err_card_restricted;
            default:
                return R.string.err_invalid_server_response__user_facing;
        }

    }

    /**
     * Inserts spaces by position: lengths 14 to 17 become groups of 6, 4 and the rest, e.g.
     * "12345678901234" gives "123456 7890 1234"; 18 or more adds a break after 14, so 18 digits
     * give groups of 6, 4, 4 and 4. Shorter numbers come back unchanged.
     */
    public static String cardnumberPrettify(String current_cardnumber) {
        if (14 <= current_cardnumber.length() && current_cardnumber.length() < 18) {
            current_cardnumber = current_cardnumber.substring(0, 6) + " " + current_cardnumber.substring(6, 10) + " " + current_cardnumber.substring(10);
        } else if (current_cardnumber.length() >= 18) {
            current_cardnumber = current_cardnumber.substring(0, 6) + " " + current_cardnumber.substring(6, 10) + " " + current_cardnumber.substring(10, 14) + " " + current_cardnumber.substring(14);
        }
        return current_cardnumber;
    }

    /**
     * Passes only the last four characters of the card number as the first argument of the
     * cardnumber_formatter resource, then gift and loyalty balance; a number shorter than four
     * characters makes substring throw.
     */
    public static String prettifyWithBalances(Context context, String cardnumber, String giftBalance, String loyaltyBalance) {
        return String.format(context.getString(R.string.cardnumber_formatter),
                cardnumber.substring(cardnumber.length() - 4), // Last 4 Digits
                giftBalance,
                loyaltyBalance);
    }

    /**
     * Takes the first object in the "gift" and "loyalty" arrays and reads the value of the first
     * key keys() returns, whatever it is called; an empty array yields "0.00", the text
     * isBalanceZero looks for. Example: {"gift":[{"x":"12.50"}],"loyalty":[]} stores gift "12.50"
     * and loyalty "0.00" for the selected card.
     */
    public static void parseBalanceResponse(Activity context, String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        JSONArray giftsArray = jsonObject.optJSONArray("gift");
        JSONArray loyaltiesArray = jsonObject.optJSONArray("loyalty");

        String gift_balance, loyalty_balance;
        if (giftsArray.length() == 0) {
            gift_balance = "0.00";
        } else {
            JSONObject gift_jsonObject = giftsArray.getJSONObject(0);
            gift_balance = gift_jsonObject.getString(gift_jsonObject.keys().next());
        }
        if (loyaltiesArray.length() == 0) {
            loyalty_balance = "0.00";
        } else {
            JSONObject loyal_jsonObject = loyaltiesArray.getJSONObject(0);
            loyalty_balance = loyal_jsonObject.getString(loyal_jsonObject.keys().next());
        }
        VariableModule.storeBalances(context, gift_balance, loyalty_balance);
    }

    /**
     * Same parsing, but stores into the card at the given index, which need not be the selected
     * card, so a caller can refresh another card without changing the selection.
     */
    public static void parseBalanceResponse(Activity context, String content, int current_card_index) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        JSONArray giftsArray = jsonObject.optJSONArray("gift");
        JSONArray loyaltiesArray = jsonObject.optJSONArray("loyalty");

        String gift_balance, loyalty_balance;
        if (giftsArray.length() == 0) {
            gift_balance = "0.00";
        } else {
            JSONObject gift_jsonObject = giftsArray.getJSONObject(0);
            gift_balance = gift_jsonObject.getString(gift_jsonObject.keys().next());
        }
        if (loyaltiesArray.length() == 0) {
            loyalty_balance = "0.00";
        } else {
            JSONObject loyal_jsonObject = loyaltiesArray.getJSONObject(0);
            loyalty_balance = loyal_jsonObject.getString(loyal_jsonObject.keys().next());
        }
        VariableModule.storeBalances(context, gift_balance, loyalty_balance, current_card_index);
    }
}
