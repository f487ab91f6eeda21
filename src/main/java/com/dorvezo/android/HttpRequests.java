/*
 * Turns each server call into a form-encoded POST to server_url plus a path, and runs each call on
 * its own new thread. The public methods only choose the path and pair each parameter name with
 * its value; post builds the body, sends it and reads the reply. A status below 400 hands the body
 * to the single ResponseHandler on the UI thread. Any other status, or an exception, ends in one
 * handleError call on the UI thread, with the server's error field or CONNECTION_FAILED. Replies
 * from one instance come back in whatever order their threads finish.
 */
package com.dorvezo.android;

import com.lib.logthisannotations.annotation.LogThis;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The calls to the card server. Each request is a form POST sent off the UI thread; a reply body
 * goes to the handler on the UI thread, and an error code (or a failed connection) to the
 * activity's handleError. The server's address is the server_url string resource.
 */
public class HttpRequests {
    /* Sent to handleError when no reply could be had; it maps to the generic message. */
    private static final String CONNECTION_FAILED = "ConnectionFailed";

    /**
     * Supplies the server_url resource, the UI thread for callbacks and the error display.
     */
    private final BaseActivity activity;
    /**
     * Receives every successful body from this instance, whichever call produced it, so a screen
     * that makes several kinds of call must tell the replies apart itself.
     */
    private final ResponseHandler handler;

    /**
     * Called on the UI thread with the raw reply body; nothing here parses it.
     */
    public interface ResponseHandler {
        void handleResponse(String response);
    }

    public HttpRequests(BaseActivity activity, ResponseHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void loginUser(String email, String password) {
        post("login", "email", email, "password", password);
    }

    public void getProfile(String cardnumber) {
        post("profile", "cardnumber", cardnumber);
    }

    /**
     * contactable and the other int parameters travel as their decimal text, so 1 becomes
     * contactable=1.
     */
    public void signup(String first_name, String last_name, String email, String password, int contactable) {
        post("signup", "firstname", first_name, "lastname", last_name, "email", email, "password", password,
                "contactable", contactable);
    }

    public void forgotPassword(String email) {
        post("forgot_password", "email", email);
    }

    public void changePassword(String current_password, String new_password, String cardnumber) {
        post("change_password", "current_password", current_password, "new_password", new_password,
                "cardnumber", cardnumber);
    }

    public void updateUserProfile(String first_name, String last_name, String cardnumber, String birthdate,
                                  String cellphone, int contactable) {
        post("update_profile", "firstname", first_name, "lastname", last_name, "cardnumber", cardnumber,
                "birthdate", birthdate, "cellphone", cellphone, "contactable", contactable);
    }

    public void registerAddCard(String cardnumber, String dorvezo_id, String email) {
        post("add_card", "cardnumber", cardnumber, "dorvezo_id", dorvezo_id, "email", email);
    }

    public void removeCard(String cardnumber) {
        post("remove_card", "cardnumber", cardnumber);
    }

    public void getBalances(String cardnumber) {
        post("balances", "cardnumber", cardnumber);
    }

    public void getLocations(String cardnumber) {
        post("locations", "cardnumber", cardnumber);
    }

    public void getPayCode(String cardnumber) {
        post("paycode", "cardnumber", cardnumber);
    }

    public void getRecentTransactions(String cardnumber, int limit) {
        post("transactions", "cardnumber", cardnumber, "limit", limit);
    }

    /**
     * The sender's id goes out under the name dorvezo_id, not from_dorvezo_id; deactivate is sent
     * as given, such as 0 or 1.
     */
    public void transferFunds(String from_cardnumber, String from_dorvezo_id, String to_cardnumber, int deactivate) {
        post("transfer", "from_cardnumber", from_cardnumber, "dorvezo_id", from_dorvezo_id,
                "to_cardnumber", to_cardnumber, "deactivate", deactivate);
    }

    /* names_and_values holds each parameter's name followed by its value. */
    @LogThis
    private void post(String path, Object... names_and_values) {
        // The URL is built on the calling thread, before the worker starts. The path is joined to
        // server_url with no separator, so "login" follows the resource's last character directly.
        String url = activity.getString(R.string.server_url) + path;
        new Thread(() -> {
            String error_code;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formEncode(names_and_values).getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode sends the request and waits for the reply; the body was already
                // written and its stream closed above.
                int status = connection.getResponseCode();
                // Any status from 100 to 399 counts as success; 400 and above read the error
                // stream instead.
                boolean ok = status < HttpURLConnection.HTTP_BAD_REQUEST;
                String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (ok) {
                    activity.runOnUiThread(() -> handler.handleResponse(body));
                    return;
                }
                // An error body is parsed as JSON, and {"error":"X"} gives the code X. If the
                // error field is missing the code is CONNECTION_FAILED, and a body that is not
                // JSON throws into the catch, which gives the same code.
                error_code = new JSONObject(body).optString("error", CONNECTION_FAILED);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                error_code = CONNECTION_FAILED;
            }
            // A final copy for the lambda to capture, since error_code is assigned on more than
            // one path.
            String code = error_code;
            activity.runOnUiThread(() -> activity.handleError(code));
        }).start();
    }

    /**
     * Reads pairs two at a time, so the array must have an even length, or the last name's missing
     * value throws ArrayIndexOutOfBoundsException. Only values are URL-encoded; names go as
     * written. For example ("email", "a b@x", "limit", 5) gives email=a+b%40x&limit=5.
     */
    private static String formEncode(Object[] names_and_values) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < names_and_values.length; i += 2) {
            if (i > 0) {
                form.append('&');
            }
            form.append(names_and_values[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(names_and_values[i + 1]), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Copies the stream in 4096-byte chunks until end of stream, then decodes the whole reply as
     * UTF-8 at once, so a multi-byte character split across two chunks still decodes whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
