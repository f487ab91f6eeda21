/*
 * Base for the app's Robolectric tests. Each test starts a backend on port 8765 loaded from
 * data.txt, clears VariableModule's cached instance, and stops the server afterwards. Helpers let
 * a test set up server data by direct POSTs, log in through the real Login screen, and run the
 * main looper until replies arrive. The looper has to be run because HttpRequests delivers replies
 * from background threads through runOnUiThread.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvezo.android.views.Login;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh backend stand-in on the address of the app's server_url, with the
 * app's stored data as on a new install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The one account that logIn signs up; tests log in with it and match server replies against
     * it.
     */
    protected static final String EMAIL = "ann@example.com", PASSWORD = "secret123";
    /**
     * BIN_CARD is added with its id BIN_CARD_ID, while PLAIN_CARD is added with an empty id.
     */
    protected static final String BIN_CARD = "6377380000001001", BIN_CARD_ID = "DV-1001", PLAIN_CARD = "5000000000003003";
    private HttpServer server;

    @Before
    public void startBackend() throws Exception {
        // A new server for each test, loaded from the same file and stopped in stopBackend with no
        // delay.
        server = backend.Backend.start(8765, Paths.get("stubs/backend/data.txt"));
        restartProcess();
    }

    /* The app keeps its data in one instance for the life of its process; a new process loads it from storage. */
    protected static void restartProcess() throws Exception {
        // Nulling the static field through reflection makes the next getInstance build a new
        // instance.
        Field instance = VariableModule.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    /* A call straight to the backend, to set up its data. */
    protected static String post(String path, String... names_and_values) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < names_and_values.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(names_and_values[i]).append('=')
                    .append(URLEncoder.encode(names_and_values[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returns the body whatever the status, taking the error stream for 400 and above, so
        // tests can check refusals too.
        return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
                .readAllBytes(), StandardCharsets.UTF_8);
    }

    /* Signs up on the backend, adds the given pre-issued cards there, and logs in through Login. */
    protected static Login logIn(String... cards_and_ids) throws Exception {
        post("signup", "firstname", "Ann", "lastname", "Lee", "email", EMAIL, "password", PASSWORD, "contactable", "1");
        // Arguments come as card and id pairs; an empty id is sent as an empty value.
        for (int i = 0; i < cards_and_ids.length; i += 2) {
            post("add_card", "cardnumber", cards_and_ids[i], "dorvezo_id", cards_and_ids[i + 1], "email", EMAIL);
        }
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        setText(login, R.id.email, EMAIL);
        setText(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Returns only once Login has called finish, which is how these tests know the login went
        // through.
        waitFor(() -> login.isFinishing());
        return login;
    }

    /* Runs the main thread until the condition holds, for replies that come from the backend. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from the first call. Each pass runs every pending
        // main-looper task, then sleeps 10 ms so worker threads can answer.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test with "timed out" once the deadline passes while the condition still
            // fails.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String waitForDialog() {
        // Looks only at the latest dialog, so a dialog already shown earlier in the same test
        // would end the wait at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the class of the next activity this one started, or null if there is none; each call
     * consumes one intent from the shadow's queue.
     */
    protected static Class<?> nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return intent == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
