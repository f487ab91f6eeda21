/*
 * Checks the tab screen that follows login. It covers the four tabs, which stay in step with the
 * pager and the action bar title, and the card tab's paging between cards with arrows and
 * indicator dots. It also checks when balances are fetched again and where the card tab's menu
 * items and buttons lead. Each test logs in first through logIn, then builds a ViewPagerActivity,
 * and uses waitFor wherever a balance is filled in after the screen appears.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorvezo.android.views.AddCard;
import com.dorvezo.android.views.Manage;
import com.dorvezo.android.views.Pay;
import com.dorvezo.android.views.RecentTrans;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTabsTest extends AppTest {

    /**
     * Reads which drawable resource the dot at this index was created from, so tests can tell the
     * selected dot from the others by resource id. It assumes each child of the indicator layout
     * is an ImageView.
     */
    private static int dot(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndTheTitleFollowsThePage() throws Exception {
        logIn();
        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        TabLayout tab_layout = tabs.findViewById(R.id.tab_layout);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(4, tab_layout.getTabCount());
        assertEquals(string(R.string.tab_card), tabs.getSupportActionBar().getTitle());

        // Selecting tab 2 must move the pager to page 2 and retitle the bar. The reverse
        // direction, from pager to tab, is checked next with setCurrentItem.
        tab_layout.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(string(R.string.tab_profile), tabs.getSupportActionBar().getTitle());

        pager.setCurrentItem(3);
        assertEquals(3, tab_layout.getSelectedTabPosition());
        assertEquals(string(R.string.tab_more), tabs.getSupportActionBar().getTitle());
    }

    @Test
    public void cardTabShowsEachCardWithItsBalancesArrowsAndDots() throws Exception {
        logIn(BIN_CARD, BIN_CARD_ID);
        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // The balance is filled in after the screen appears, so the test waits for the first
        // card's gift balance of $0.00 before reading the other fields.
        waitFor(() -> text(tabs.getWindow().getDecorView(), R.id.gift_balance).equals("$0.00"));
        // The expected text groups the 16 digits as six, four and six, with a space between
        // groups.
        assertEquals("600000 0000 000001", text(tabs.findViewById(android.R.id.content), R.id.cardnumber));
        // On the first of two cards, the previous arrow is hidden but keeps its space (INVISIBLE,
        // not GONE) and the next arrow shows. After moving to the last card, the two arrows swap.
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.previous_card).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.next_card).getVisibility());
        LinearLayout dots = tabs.findViewById(R.id.card_selection_indicator);
        // There is one dot per card, so two here, and the dot of the card on screen uses the
        // selected drawable.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.indicator_circle_selected, dot(dots, 0));
        assertEquals(R.drawable.indicator_circle_not_selected, dot(dots, 1));

        tabs.findViewById(R.id.next_card).performClick();
        View content = tabs.findViewById(android.R.id.content);
        waitFor(() -> text(content, R.id.gift_balance).equals("$25.00"));
        assertEquals("$3.50", text(content, R.id.loyalty_balance));
        assertEquals("637738 0000 001001", text(content, R.id.cardnumber));
        // The last-updated line must hold something other than the template formatted with an
        // empty value, so a value was filled in after the fetch.
        assertNotEquals(String.format(string(R.string.last_updated), ""), text(content, R.id.last_updated_date));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.previous_card).getVisibility());
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.next_card).getVisibility());
        assertEquals(R.drawable.indicator_circle_selected, dot(dots, 1));
    }

    @Test
    public void freshBalancesComeFromStorageUntilABalanceIsTapped() throws Exception {
        // A third card is passed with an empty id so that the server can move money between cards
        // without the app knowing. The first click on next shows the second card, which has a
        // $25.00 gift balance.
        logIn(BIN_CARD, BIN_CARD_ID, PLAIN_CARD, "");
        ActivityController<ViewPagerActivity> controller = Robolectric.buildActivity(ViewPagerActivity.class).setup();
        View content = controller.get().findViewById(android.R.id.content);
        content.findViewById(R.id.next_card).performClick();
        waitFor(() -> text(content, R.id.gift_balance).equals("$25.00"));

        // Moves all of PLAIN_CARD's funds onto BIN_CARD on the server only. The app is not told.
        post("transfer", "from_cardnumber", PLAIN_CARD, "dorvezo_id", "", "to_cardnumber", BIN_CARD, "deactivate", "0");
        // Pausing, resuming and then running queued main-thread work must not fetch again, so the
        // shown gift balance stays at the stored $25.00.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("$25.00", text(content, R.id.gift_balance));

        // Tapping a balance does fetch: gift goes from $25.00 to $65.00 and loyalty from $3.50 to
        // $15.75. The differences, $40.00 and $12.25, are what the transfer moved.
        content.findViewById(R.id.loyalty_button).performClick();
        waitFor(() -> text(content, R.id.gift_balance).equals("$65.00"));
        assertEquals("$15.75", text(content, R.id.loyalty_balance));
    }

    @Test
    public void cardTabMenuAndButtonsOpenTheirScreens() throws Exception {
        logIn();
        ViewPagerActivity tabs = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // Menu items are clicked through the Robolectric shadow, and each started screen is
        // checked before the next click.
        shadowOf(tabs).clickMenuItem(R.id.add_card_icon);
        assertEquals(AddCard.class, nextStarted(tabs));
        shadowOf(tabs).clickMenuItem(R.id.manage_card_icon);
        assertEquals(Manage.class, nextStarted(tabs));
        tabs.findViewById(R.id.pay_button).performClick();
        assertEquals(Pay.class, nextStarted(tabs));
        tabs.findViewById(R.id.recent_trans_button).performClick();
        assertEquals(RecentTrans.class, nextStarted(tabs));
    }
}
