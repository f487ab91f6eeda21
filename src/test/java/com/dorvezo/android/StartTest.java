/*
 * Checks where the launcher sends the user. On a first start it opens the updates screen, whose
 * button leads to login. After a login it opens the tab screen, also after restartProcess. After
 * logging out it opens login, even after another restart. The first test also checks that the
 * launcher finishes itself once it has started the next screen.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvezo.android.views.Login;
import com.dorvezo.android.views.Updates;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    private static Activity start() {
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    @Test
    public void firstStartShowsUpdatesWhoseButtonOpensLogin() throws Exception {
        Activity launcher = start();
        assertEquals(Updates.class, nextStarted(launcher));
        assertTrue(launcher.isFinishing());

        Updates updates = Robolectric.buildActivity(Updates.class).setup().get();
        updates.findViewById(R.id.gotItButton).performClick();
        assertEquals(Login.class, nextStarted(updates));
    }

    @Test
    public void startAfterLoginOpensTheTabsAndAfterLogOutOpensLogin() throws Exception {
        start();
        logIn(BIN_CARD, BIN_CARD_ID);
        Activity again = start();
        assertEquals(ViewPagerActivity.class, nextStarted(again));
        assertEquals(2, VariableModule.getInstance(again).cardnumbers.length);
        // The tab screen and both cards are still expected after restartProcess, so the login must
        // outlive the restart.
        restartProcess();
        assertEquals(ViewPagerActivity.class, nextStarted(start()));
        assertEquals(2, VariableModule.getInstance(start()).cardnumbers.length);

        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        tabs.findViewById(R.id.logout_button).performClick();
        assertEquals(Login.class, nextStarted(tabs));
        assertTrue(tabs.isFinishing());
        assertEquals(Login.class, nextStarted(start()));
        restartProcess();
        assertEquals(Login.class, nextStarted(start()));
    }
}
