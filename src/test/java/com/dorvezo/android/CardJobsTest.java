/*
 * Tests the card screens end to end against the backend: paying, recent transactions, adding,
 * managing, removing and transferring cards. Most tests first log in with some cards, then select
 * one and open the tabs so that the Card tab fetches balances before the screen under test starts.
 * Assertions then read view text, toasts, dialogs, VariableModule's fields, or the backend's own
 * replies through post. The expected card lists show the account already holding 6000000000000001
 * ahead of any card added here.
 */
package com.dorvezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvezo.android.views.AddCard;
import com.dorvezo.android.views.Manage;
import com.dorvezo.android.views.Pay;
import com.dorvezo.android.views.RecentTrans;
import com.dorvezo.android.views.TransferFunds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CardJobsTest extends AppTest {

    /* Logs in with the given cards and selects the one at index with its balances fetched. */
    private static VariableModule select(int index, String... cards_and_ids) throws Exception {
        // The index counts the account's own first card, so index 1 is the first card passed in.
        VariableModule variables = VariableModule.getInstance(logIn(cards_and_ids));
        select(variables, index);
        return variables;
    }

    /* Selects the card at index and lets the Card tab fetch its balances. */
    private static void select(VariableModule variables, int index) {
        variables.current_card_index = index;
        Robolectric.buildActivity(ViewPagerActivity.class).setup();
        // isBalanceOutdated turning false shows that the balances reply for the selected card has
        // been stored.
        waitFor(() -> !variables.isBalanceOutdated());
    }

    @Test
    public void payShowsACodeWithItsCountdownAndATapWithinTenSecondsAsksNothing() throws Exception {
        logIn();
        Pay pay = Robolectric.buildActivity(Pay.class).setup().get();
        waitFor(() -> !text(pay.getWindow().getDecorView(), R.id.paycode).isEmpty());
        String code = text(pay.getWindow().getDecorView(), R.id.paycode);
        assertTrue(code.matches("\\d{6}"));
        // Either 59 or 60 is accepted, in case a second ticks before the check.
        assertTrue(text(pay.getWindow().getDecorView(), R.id.paycode_timer).matches("Expires in (59|60) seconds"));

        // After a tap on the code box, a new Pay screen must get a different code while the first
        // screen keeps its own.
        pay.findViewById(R.id.paycode_box).performClick();
        Pay again = Robolectric.buildActivity(Pay.class).setup().get();
        waitFor(() -> !text(again.getWindow().getDecorView(), R.id.paycode).isEmpty());
        assertEquals(code, text(pay.getWindow().getDecorView(), R.id.paycode));
        assertNotEquals(code, text(again.getWindow().getDecorView(), R.id.paycode));

        // A reply without its expiry still shows the code.
        again.handleResponse("{\"code\":\"123456\"}");
        assertEquals("123456", text(again.getWindow().getDecorView(), R.id.paycode));
    }

    @Test
    public void recentTransactionsListTheServersRowsOrSayThereAreNone() throws Exception {
        select(0, BIN_CARD, BIN_CARD_ID);
        RecentTrans empty = Robolectric.buildActivity(RecentTrans.class).setup().get();
        // With no transactions, the only thing waited for is the empty message becoming visible.
        waitFor(() -> empty.findViewById(R.id.no_trans_found).getVisibility() == View.VISIBLE);

        // A transfer from BIN_CARD to the account's first card creates the single transaction. The
        // list then shows 28.50, labelled with BIN_CARD's last four digits, 1001.
        post("transfer", "from_cardnumber", BIN_CARD, "dorvezo_id", BIN_CARD_ID, "to_cardnumber", "6000000000000001", "deactivate", "0");
        RecentTrans recent = Robolectric.buildActivity(RecentTrans.class).setup().get();
        ListView list = recent.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("28.50", text(row, R.id.transaction_amount));
        assertEquals("Transfer from card ending 1001", text(row, R.id.transaction_type));
        // The date must read as year-month-day followed by hours and minutes.
        assertTrue(text(row, R.id.transaction_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.INVISIBLE, recent.findViewById(R.id.no_trans_found).getVisibility());
    }

    @Test
    public void addCardAsksForTheDorvezoIdOfItsBinsOnlyAndRegistersTheCard() throws Exception {
        select(0);
        AddCard add = Robolectric.buildActivity(AddCard.class).setup().get();
        View id_field = add.findViewById(R.id.dorvezo_id);
        // The id field stays hidden for a short partial number and for PLAIN_CARD's kind of
        // number, and shows only for BIN_CARD.
        setText(add, R.id.cardnumber, "61257");
        assertEquals(View.GONE, id_field.getVisibility());
        setText(add, R.id.cardnumber, "5000000000003003");
        assertEquals(View.GONE, id_field.getVisibility());
        setText(add, R.id.cardnumber, BIN_CARD);
        assertEquals(View.VISIBLE, id_field.getVisibility());
        add.submit(null);
        // The expected message has a newline after the required-id text.
        assertEquals(string(R.string.err_dorvezo_id_required) + "\n", waitForDialog());

        // An id typed with spaces is accepted and stored as DV-1001, which the dorvezoId assertion
        // below checks.
        setText(add, R.id.dorvezo_id, "DV - 1001");
        add.submit(null);
        waitFor(() -> string(R.string.success_add_card).equals(ShadowToast.getTextOfLatestToast()));
        VariableModule variables = VariableModule.getInstance(add);
        assertArrayEquals(new String[]{"6000000000000001", BIN_CARD}, variables.cardnumbers);
        assertEquals(BIN_CARD_ID, variables.dorvezoId());
        // The new card becomes the selected one, at index 1 after the account's first card.
        assertEquals(1, variables.current_card_index);

        // The first card's fetched balance outlives a restart beside the new card's blank one.
        restartProcess();
        assertArrayEquals(new String[]{"0.00", ""}, VariableModule.getInstance(add).gift_balances);
    }

    @Test
    public void addCardWithoutASessionOffersToLogOut() {
        // There is no logIn here, so stored data is as on a new install and AddCard shows the
        // relogin dialog straight away. Its positive button closes AddCard and starts Login.
        AddCard add = Robolectric.buildActivity(AddCard.class).setup().get();
        assertEquals(string(R.string.relogin_dialog_text), waitForDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(add::isFinishing);
        assertEquals(com.dorvezo.android.views.Login.class, nextStarted(add));
    }

    @Test
    public void addCardShowsTheServersRefusal() throws Exception {
        logIn();
        AddCard add = Robolectric.buildActivity(AddCard.class).setup().get();
        // The server refuses this number, the dialog shows err_card_invalid, and the account keeps
        // its one card.
        setText(add, R.id.cardnumber, "5000000000009999");
        add.submit(null);
        assertEquals(string(R.string.err_card_invalid), waitForDialog());
        assertEquals(1, VariableModule.getInstance(add).cardnumbers.length);
    }

    @Test
    public void manageEnablesTransferForFundsAndRemoveForAnEmptyOtherCard() throws Exception {
        // Cards by index: 0 is the account's first card, 1 is BIN_CARD with funds, and 2 is
        // 5000000000004004, added with no id.
        select(1, BIN_CARD, BIN_CARD_ID, "5000000000004004", "");
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();
        // The selected BIN card is shown in groups of 6, 4 and 6 digits.
        assertEquals("637738 0000 001001", text(manage.getWindow().getDecorView(), R.id.manage_card_text));
        assertTrue(manage.findViewById(R.id.transfer_funds_button).isEnabled());
        // Remove stays off for a card holding funds. Index 0 below gets neither button, and the
        // empty card at index 2 can only be removed.
        assertFalse(manage.findViewById(R.id.remove_card_button).isEnabled());

        VariableModule variables = VariableModule.getInstance(manage);
        select(variables, 0);
        Manage primary = Robolectric.buildActivity(Manage.class).setup().get();
        assertFalse(primary.findViewById(R.id.transfer_funds_button).isEnabled());
        assertFalse(primary.findViewById(R.id.remove_card_button).isEnabled());

        select(variables, 2);
        Manage empty = Robolectric.buildActivity(Manage.class).setup().get();
        assertFalse(empty.findViewById(R.id.transfer_funds_button).isEnabled());
        assertTrue(empty.findViewById(R.id.remove_card_button).isEnabled());
    }

    /**
     * Clicks remove, checks the confirmation text and accepts it; the removal request follows the
     * positive button.
     */
    private static void confirmRemoval(Manage manage) {
        manage.findViewById(R.id.remove_card_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.are_you_sure_remove), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void removeTellsTheServerAndDropsTheCard() throws Exception {
        VariableModule variables = select(1, "5000000000004004", "");
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();
        confirmRemoval(manage);
        waitFor(() -> string(R.string.success_remove_card).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new String[]{"6000000000000001"}, variables.cardnumbers);
        // The backend's login reply no longer lists the card, which shows the removal reached the
        // server and not only local data.
        assertFalse(post("login", "email", EMAIL, "password", PASSWORD).contains("5000000000004004"));
    }

    @Test
    public void removingACardTheServerNoLongerHoldsActiveDropsItToo() throws Exception {
        VariableModule variables = select(1, BIN_CARD, BIN_CARD_ID);
        // A transfer with deactivate 1 empties BIN_CARD on the server. Storing 0.00 for both
        // balances then lets Manage enable remove.
        post("transfer", "from_cardnumber", BIN_CARD, "dorvezo_id", BIN_CARD_ID, "to_cardnumber", "6000000000000001", "deactivate", "1");
        // An activity that is only built, not set up, serves as the context for storeBalances.
        VariableModule.storeBalances(Robolectric.buildActivity(Manage.class).get(), "0.00", "0.00");
        Manage manage = Robolectric.buildActivity(Manage.class).setup().get();
        confirmRemoval(manage);
        // The test waits for the card list to shrink to one, then checks the toast.
        waitFor(() -> variables.cardnumbers.length == 1);
        assertEquals(string(R.string.success_remove_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingACardKeepsTheSelectedCardAndEvenTheLastRemovalIsSaved() throws Exception {
        VariableModule variables = select(2, BIN_CARD, BIN_CARD_ID, PLAIN_CARD, "");
        Activity activity = Robolectric.buildActivity(Manage.class).get();
        // Removing BIN_CARD, which sits before the selected card, still leaves PLAIN_CARD
        // selected, so the index has to move down with it.
        VariableModule.removeCard(activity, BIN_CARD);
        assertEquals(PLAIN_CARD, variables.cardnumber());
        VariableModule.removeCard(activity, PLAIN_CARD);
        VariableModule.removeCard(activity, "6000000000000001");
        // Even after the third removal empties the list, a reload from storage finds no cards.
        restartProcess();
        assertEquals(0, VariableModule.getInstance(activity).cardnumbers.length);
    }

    @Test
    public void transferMovesTheFundsAndRefreshesBothBalances() throws Exception {
        VariableModule variables = select(1, BIN_CARD, BIN_CARD_ID);
        TransferFunds transfer = Robolectric.buildActivity(TransferFunds.class).setup().get();
        Spinner spinner = transfer.findViewById(R.id.card_selector);
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(1, spinner.getAdapter().getCount());
        // The spinner lists only the other cards; here that is the account's first card, ending
        // 0001.
        assertTrue(((String) spinner.getAdapter().getItem(0)).startsWith("Card ending in 0001"));

        // With the default selection the funds go to the first card. It reaches 25.00, BIN_CARD
        // drops to 0.00, and 3.50 loyalty stays on the first card.
        transfer.submit(null);
        waitFor(() -> "25.00".equals(variables.gift_balances[0]) && "0.00".equals(variables.gift_balances[1]));
        assertEquals("3.50", variables.loyalty_balances[0]);
        assertEquals(string(R.string.success_transfer_funds), ShadowToast.getTextOfLatestToast());
        // The backend's transaction list for BIN_CARD shows the outgoing -28.50.
        assertTrue(post("transactions", "cardnumber", BIN_CARD, "limit", "100").contains("-28.50"));
    }

    @Test
    public void afterARestartALastCardWithoutDorvezoIdTransfersAndIsRemoved() throws Exception {
        select(1, PLAIN_CARD, "");
        restartProcess();
        VariableModule variables = VariableModule.getInstance(Robolectric.buildActivity(Manage.class).get());
        // After the reload, index 1 is set by hand before TransferFunds opens.
        variables.current_card_index = 1;
        TransferFunds transfer = Robolectric.buildActivity(TransferFunds.class).setup().get();
        waitFor(() -> ((Spinner) transfer.findViewById(R.id.card_selector)).getAdapter() != null);
        transfer.submit(null);
        // PLAIN_CARD's funds bring the first card to 40.00.
        waitFor(() -> "40.00".equals(variables.gift_balances[0]) && "0.00".equals(variables.gift_balances[1]));

        confirmRemoval(Robolectric.buildActivity(Manage.class).setup().get());
        waitFor(() -> string(R.string.success_remove_card).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new String[]{"6000000000000001"}, variables.cardnumbers);
        assertFalse(post("login", "email", EMAIL, "password", PASSWORD).contains(PLAIN_CARD));
    }

    @Test
    public void transferWithDeactivationDropsTheCardAndClosesManage() throws Exception {
        VariableModule variables = select(1, BIN_CARD, BIN_CARD_ID, PLAIN_CARD, "");
        select(variables, 2);
        // Selecting index 2 first fetches PLAIN_CARD's balances. Index 1 then makes BIN_CARD the
        // sender, with two targets in the spinner.
        variables.current_card_index = 1;

        TransferFunds transfer = Robolectric.buildActivity(TransferFunds.class).setup().get();
        Spinner spinner = transfer.findViewById(R.id.card_selector);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        // Position 1 picks PLAIN_CARD as the target.
        spinner.setSelection(1);
        ((android.widget.CheckBox) transfer.findViewById(R.id.deactivate_card_checkbox)).setChecked(true);
        transfer.submit(null);
        // With deactivation the sender leaves the list, so PLAIN_CARD moves to index 1 and holds
        // 65.00.
        waitFor(() -> variables.cardnumbers.length == 2 && "65.00".equals(variables.gift_balances[1]));
        assertArrayEquals(new String[]{"6000000000000001", PLAIN_CARD}, variables.cardnumbers);
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        // The result carries FINISH set to true for the activity that started TransferFunds.
        assertTrue(shadowOf(transfer).getResultIntent().getBooleanExtra("FINISH", false));
    }
}
