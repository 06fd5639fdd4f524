/*
 * Checks the rules behind the jobs: which key validates, how titles are ordered and matched,
 * refusals in password change and restore, the free edition's five-item cap, the list when empty
 * or started bare, and the restart of the inactivity timer on a touch. Each test seeds storage and
 * opens the list through AppDriver, then checks both the screen and the decrypted storage.
 */
package src.safeboxfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static src.safeboxfree.AppDriver.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void validate_acceptsTheStoredKeyOnly() {
        // With no key stored, the empty key validates; once pw is stored, only the exact key does,
        // and both pW and the empty key fail.
        assertTrue(new RepositoryManager(app(), "").Validate());
        seed("pw");
        assertTrue(new RepositoryManager(app(), "pw").Validate());
        assertFalse(new RepositoryManager(app(), "pW").Validate());
        assertFalse(new RepositoryManager(app(), "").Validate());
    }

    @Test
    public void restore_withAWrongPasswordChangesNothing() throws Exception {
        SecretItemsListActivity list = openList("pw", "Mail", "m1");
        // The alert left by openList; that it is still the latest after the restore shows that no
        // confirmation was asked.
        AlertDialog before = latestAlert();
        restore(list, backupFile(folder.newFile("backup"), "old", "Bank", "b1"), "wrong");
        assertEquals(str(R.string.s_restore_aborted_or_password_not_match), toast());
        assertEquals(before, latestAlert());
        assertEquals(Collections.singletonList("Mail=m1"), stored("pw"));
        assertEquals("pw", list.Key);
    }

    @Test
    public void addedItems_areSortedByTitleIgnoringCase() {
        SecretItemsListActivity list = openList("pw");
        // Added in the order mail, Car, bank with no secret; rows and storage both come out in
        // case-insensitive order, each with an empty secret.
        for (String title : new String[] {"mail", "Car", "bank"}) {
            clickText(list, R.string.s_add);
            AddModifyDialog dialog = latest(AddModifyDialog.class);
            type(dialog, R.id.am_title_input, title);
            click(dialog, R.id.am_but_ok);
        }
        assertEquals(Arrays.asList("bank", "Car", "mail"), rows(list));
        assertEquals(Arrays.asList("bank=", "Car=", "mail="), stored("pw"));
    }

    @Test
    public void search_matchesTheTrimmedTitleIgnoringCaseAndCountsNoneOrOne() {
        // The spaced title still matches BANK ignoring case, while the search text with a leading
        // space matches nothing; rows keep showing the title with its spaces.
        SecretItemsListActivity list = openList("pw", " Bank ", "b1", "Mail", "m1");
        search(list, "BANK");
        assertEquals(Arrays.asList(" Bank ", ""), rows(list));
        // One hit and no hits each get their own message, not the count followed by the
        // items-found text.
        assertEquals(str(R.string.s_one_item_found), toast());
        search(list, " bank");
        assertEquals(Arrays.asList("", ""), rows(list));
        assertEquals(str(R.string.s_no_items_found), toast());
    }

    @Test
    public void modifyPassword_refusesAWrongCurrentPasswordThenDifferingNewOnes() {
        SecretItemsListActivity list = openList("pw", "Bank", "b1");
        // A current password that differs only in case is refused; with the right one, new
        // passwords that differ are refused, the dialog stays open, and storage still decrypts
        // with pw.
        ModifyPasswordDialog wrongCurrent = changePassword(list, "PW", "new", "new");
        assertEquals(str(R.string.s_incorrect_current_password), text(wrongCurrent, R.id.mp_message));
        ModifyPasswordDialog dialog = changePassword(list, "pw", "new", "New");
        assertEquals(str(R.string.s_passwords_dont_match), text(dialog, R.id.mp_message));
        assertTrue(dialog.isShowing());
        assertEquals(Collections.singletonList("Bank=b1"), stored("pw"));
    }

    @Test
    public void freeVersionCap_fiveItemsShowTheAlertWhosePurchaseOpensTheFullVersion() {
        // Four items seeded plus one added makes five, which is allowed; the next Add shows the
        // limitation alert as the latest dialog instead of the add dialog.
        SecretItemsListActivity list = openList("pw", "a", "1", "b", "2", "c", "3", "d", "4");
        clickText(list, R.string.s_add);
        AddModifyDialog fifth = latest(AddModifyDialog.class);
        type(fifth, R.id.am_title_input, "e");
        click(fifth, R.id.am_but_ok);
        assertEquals(5, stored("pw").size());

        AlertDialog closed = latestAlert();
        clickText(list, R.string.s_add);
        assertTrue(latestAlert() != closed);
        assertEquals(latestAlert(), latest(AlertDialog.class));
        assertEquals(str(R.string.s_free_version_limitation), shadowOf(latestAlert()).getTitle());
        // The neutral button opens the full edition's store page, a different URL from the free
        // one that the About links use, and finishes the list without adding anything.
        button(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(str(R.string.s_google_safebox_market_url)), store.getData());
        assertTrue(list.isFinishing());
        assertEquals(5, stored("pw").size());
    }

    @Test
    public void list_emptyHidesTheTotalAndWithoutExtrasGoesBackToLogin() {
        SecretItemsListActivity empty = openList("pw");
        // With no items, the total placeholder and the bottom message are INVISIBLE, hidden but
        // still taking their space in the layout.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.sila_total_items_placeholder).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.sila_bottom_message).getVisibility());

        // Started with no intent extras, the list finishes and starts the login screen.
        SecretItemsListActivity bare = Robolectric.buildActivity(SecretItemsListActivity.class).setup().get();
        assertTrue(bare.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a single ACTION_DOWN at (1, 1) to the window's callback, the same entry point a real
     * touch on the activity or dialog goes through.
     */
    private static void touch(android.view.Window window) {
        long now = SystemClock.uptimeMillis();
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void autoExit_aTouchOnTheListOrADialogRestartsTheTenMinutes() throws Exception {
        freshExitTimer();
        SecretItemsListActivity list = openList("pw");
        // Touches at 500 seconds on the list and at 1000 on the Settings dialog. Without the first
        // restart, the warning would come at 570; without the second, it would come at 1070,
        // inside the later 569-second wait. Only if both restart does it come at 1570.
        idleFor(500);
        touch(list.getWindow());
        idleFor(500);
        clickText(list, R.string.s_settings);
        touch(latest(SettingsDialog.class).getWindow());
        idleFor(569);
        assertFalse(ShadowToast.showedToast(str(R.string.s_autoexit_warning, 30)));
        idleFor(1);
        assertEquals(str(R.string.s_autoexit_warning, 30), toast());
    }
}
