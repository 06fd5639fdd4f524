/*
 * Exercises each user-facing job of the app end to end under Robolectric, starting either from the
 * launcher intent or from a logged-in list built by AppDriver.openList, which seeds the key and
 * items into storage before launching. Each test acts only through views, dialogs and intents, as
 * a user would. Where it can, it checks the outcome twice: on screen (rows, toasts, dialog titles)
 * and in storage, by decrypting SharedPreferences with the key through AppDriver.stored. The two
 * tests that depend on the once-per-process exit timer reset it first.
 */
package src.safeboxfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static src.safeboxfree.AppDriver.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each started where its user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * A fresh directory for each test holds its backup files, so backup and restore tests never
     * see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's shadow of this service records notify and cancel calls, and the tests count
     * those to see whether the app's running notification is present.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Read from the package manager, so the expected version text follows the manifest rather than
     * a copy kept in the test.
     */
    private static String versionName() throws Exception {
        return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
    }

    @Test
    public void start_showsTheLoginScreenAndCancelsTheRunningNotification() throws Exception {
        // Posts a notification under id 1 beforehand; the zero count asserted at the end shows
        // that starting the app cancels it, and id 1 is the id under which the list posts its
        // running notification.
        notifications().notify(1, new Notification());
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Checks that the manifest's launcher is LoginActivity, then launches through the same
        // lookup.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = launch();

        TextView unlock = login.findViewById(R.id.la_unlock);
        assertEquals("Unlock", unlock.getText().toString());
        // Compared with AppFont.get for the same activity, so the button must use the app's font
        // rather than the default one.
        assertEquals(AppFont.get(login), unlock.getTypeface());
        // The expected line is a v, the manifest version, a spaced dash and the vendor string; for
        // version 1.0 it would read v1.0 - followed by the vendor.
        assertEquals("v" + versionName() + " - " + str(R.string.s_vendor),
                ((TextView) login.findViewById(R.id.la_versioninfo)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.la_key)).getText().toString());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void login_wrongKeyIsRefusedAndTheRightOneOpensTheList() {
        // Seeds only the key and no items; this test is about which key is accepted, not about
        // what the list shows.
        seed("pw");
        LoginActivity login = launch();

        // A wrong key starts nothing, so the next started intent is null; the toast and the
        // cleared field show the refusal.
        assertNull(AppDriver.login(login, "bad"));
        assertEquals(str(R.string.s_incorrect_password), toast());
        assertEquals("", ((TextView) login.findViewById(R.id.la_key)).getText().toString());

        EditText key = login.findViewById(R.id.la_key);
        key.setText("pw");
        // A second way to unlock: the keyboard's Done action on the key field, without touching
        // the Unlock button.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(SecretItemsListActivity.class.getName(), started.getComponent().getClassName());
        // The list receives the plain key in the Key extra, the key under which the stored items
        // were encrypted.
        assertEquals("pw", started.getStringExtra("Key"));
    }

    @Test
    public void emptyPasswordWarning_setsTheFirstPassword() {
        // Built without the launch intent and without seed, so no password is stored and setup is
        // expected to raise a warning alert.
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        AlertDialog warning = latestAlert();
        assertEquals(str(R.string.s_warning), shadowOf(warning).getTitle());
        // After a pause and resume with still no password, the warning appears again as a new
        // dialog, not the first one.
        controller.pause().resume();
        idle();
        assertNotSame(warning, latestAlert());
        assertEquals(str(R.string.s_warning), shadowOf(latestAlert()).getTitle());

        // OK on the warning opens the password dialog with the current-password field disabled,
        // because there is no current password yet.
        button(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        ModifyPasswordDialog dialog = latest(ModifyPasswordDialog.class);
        assertFalse(dialog.findViewById(R.id.mp_currentpassword_input).isEnabled());
        type(dialog, R.id.mp_newpassword_input, "first");
        type(dialog, R.id.mp_renewpassword_input, "first");
        click(dialog, R.id.mp_but_ok);

        assertEquals(str(R.string.s_password_updated), toast());
        // Once a first password is set, the empty key no longer unlocks, while the new key does.
        assertNull(AppDriver.login(controller.get(), ""));
        assertNotNull(AppDriver.login(controller.get(), "first"));
    }

    @Test
    public void about_showsOncePerVersionAndOpensTheStorePage() throws Exception {
        // Nothing was seeded, so About has not been marked as seen for this version and opens over
        // the login screen.
        LoginActivity login = launch();
        AboutDialog about = latest(AboutDialog.class);
        assertEquals(versionName(), text(about, R.id.ab_version));
        // Opened from the login screen, About hides the email label and description; opened from
        // Settings below, it shows them.
        assertEquals(View.GONE, about.findViewById(R.id.email_label).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.email_descr).getVisibility());
        // Each of the three rating links must open the free edition's store page with ACTION_VIEW;
        // getNextStartedActivity consumes each intent, so every pass of the loop sees only its
        // own.
        for (int id : new int[] {R.id.ab_fivestars, R.id.ab_rate_now, R.id.ab_googleplay}) {
            click(about, id);
            Intent view = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(str(R.string.s_google_safeboxfree_market_url)), view.getData());
        }
        click(about, R.id.ab_but_ok);
        assertFalse(about.isShowing());

        // A second launch must not show About again: across both launches, exactly one AboutDialog
        // was shown.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AboutDialog).count());

        SecretItemsListActivity list = openList("pw");
        clickText(list, R.string.s_settings);
        click(latest(SettingsDialog.class), R.id.io_about);
        AboutDialog fromSettings = latest(AboutDialog.class);
        assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.email_label).getVisibility());
        assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.email_descr).getVisibility());
    }

    @Test
    public void list_showsTheSavedItemsSortedWithTheCountAndTheRunningNotification() {
        // Items are seeded in the order mail, Bank, car and must come back sorted by title
        // ignoring case, with a count of 3.
        SecretItemsListActivity list = openList("pw", "mail", "m1", "Bank", "b1", "car", "c1");

        assertEquals(Arrays.asList("Bank", "car", "mail"), rows(list));
        ListView listView = list.findViewById(R.id.listviewitems);
        View row = listView.getChildAt(0);
        // Each row starts covered: the cover view repeats the title over the row until the row is
        // opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.li_cover).getVisibility());
        assertEquals("Bank", ((TextView) row.findViewById(R.id.li_titlecover)).getText().toString());
        assertEquals("3", ((TextView) list.findViewById(R.id.sila_total_items)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.sila_bottom_message).getVisibility());

        Notification notification = shadowOf(notifications()).getNotification(1);
        // The running notification must be ongoing, and tapping it returns to the list with
        // CLEAR_TOP rather than stacking a second list.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(str(R.string.s_app_is_running, str(R.string.s_app_name)),
                notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SecretItemsListActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // openList closed the free-version alert with OK, so that alert is still the latest one
        // but is no longer showing.
        assertEquals(str(R.string.s_free_version_limitation), shadowOf(latestAlert()).getTitle());
        assertFalse(latestAlert().isShowing());
    }

    @Test
    public void add_storesTheNewItemEncrypted() {
        SecretItemsListActivity list = openList("pw");
        clickText(list, R.string.s_add);
        AddModifyDialog dialog = latest(AddModifyDialog.class);
        assertEquals(str(R.string.s_add_new_secret), shadowOf(dialog).getTitle());
        type(dialog, R.id.am_title_input, "Bank");
        type(dialog, R.id.am_secret_input, "1234");
        click(dialog, R.id.am_but_ok);

        // Storage is read back by decrypting with the key, which proves the item was saved under
        // pw and not only shown.
        assertEquals(Collections.singletonList("Bank=1234"), stored("pw"));
        assertEquals(Collections.singletonList("Bank"), rows(list));
        assertEquals(str(R.string.s_secret_created), toast());
    }

    @Test
    public void reveal_opensTheTappedRowAndShowsTheWholeSecret() {
        String secret = "a secret longer than the row can show, line after line after line";
        SecretItemsListActivity list = openList("pw", "Bank", secret, "Mail", "m1");
        ListView listView = list.findViewById(R.id.listviewitems);
        View bank = listView.getChildAt(0);
        View mail = listView.getChildAt(1);
        // The height of a closed row, the base for the doubled and restored heights checked below.
        int height = bank.getHeight();

        listView.performItemClick(bank, 0, 0);
        // One second of looper time lets the open animation finish before the tag and height are
        // checked.
        idleFor(1);
        assertEquals(ListItemStatus.open, bank.getTag());
        assertEquals(2 * height, bank.getHeight());
        View cover = bank.findViewById(R.id.li_cover);
        Transformation moved = new Transformation();
        // Evaluating the cover's animation at the largest possible time gives its end state: the
        // cover has slid right by its own width, within one pixel.
        cover.getAnimation().getTransformation(Long.MAX_VALUE, moved);
        float[] matrix = new float[9];
        moved.getMatrix().getValues(matrix);
        assertEquals(cover.getWidth(), matrix[Matrix.MTRANS_X], 1);

        // The full-screen button opens the whole secret in a scrollable dialog titled with the
        // item's title.
        bank.findViewById(R.id.li_fullscreen).performClick();
        ScrollableItemView full = latest(ScrollableItemView.class);
        assertEquals("Bank", shadowOf(full).getTitle());
        assertEquals(secret, text(full, R.id.siv_text));
        full.dismiss();

        // Opening another row closes the open one; the two seconds cover both Bank closing and
        // Mail opening.
        listView.performItemClick(mail, 1, 0);
        idleFor(2);
        assertEquals(ListItemStatus.closed, bank.getTag());
        assertEquals(height, bank.getHeight());
        assertEquals(ListItemStatus.open, mail.getTag());

        // Tapping the open row again closes it back to its original height.
        listView.performItemClick(mail, 1, 0);
        idleFor(1);
        assertEquals(ListItemStatus.closed, mail.getTag());
        assertEquals(height, mail.getHeight());
    }

    /**
     * Calls the list's long-click listener directly with the row view, its position, and the
     * position reused as the id, then returns the action dialog that the listener opens.
     */
    private static ItemActionDialog longPress(SecretItemsListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listviewitems);
        listView.getOnItemLongClickListener()
                .onItemLongClick(listView, listView.getChildAt(position), position, position);
        return latest(ItemActionDialog.class);
    }

    @Test
    public void itemActions_copyModifyAndDeleteTheLongPressedItem() {
        SecretItemsListActivity list = openList("pw", "Bank", "b1", "Mail", "m1");

        ItemActionDialog actions = longPress(list, 1);
        // The action dialog shows the item's title in double quotes.
        assertEquals("\"Mail\"", text(actions, R.id.io_item_name));
        click(actions, R.id.io_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("m1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.s_item_content_copied_to_clipboard), toast());

        // Modify opens the add dialog prefilled with the item; only the secret is changed, and
        // storage keeps the order Bank, Mail.
        click(longPress(list, 1), R.id.io_modify);
        AddModifyDialog modify = latest(AddModifyDialog.class);
        assertEquals("Mail", text(modify, R.id.am_title_input));
        assertEquals("m1", text(modify, R.id.am_secret_input));
        type(modify, R.id.am_secret_input, "m2");
        click(modify, R.id.am_but_ok);
        assertEquals(Arrays.asList("Bank=b1", "Mail=m2"), stored("pw"));
        assertEquals(str(R.string.s_secret_updated), toast());

        click(longPress(list, 0), R.id.io_delete);
        assertEquals(str(R.string.s_deletion_confirmation, "Bank"), shadowOf(latestAlert()).getMessage());
        // Cancel on the confirmation keeps both items; only the positive button deletes.
        button(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, stored("pw").size());
        click(longPress(list, 0), R.id.io_delete);
        button(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("Mail=m2"), stored("pw"));
        assertEquals(Collections.singletonList("Mail"), rows(list));
        assertEquals(str(R.string.s_secret_deleted), toast());
    }

    private static ImageView lens(SecretItemsListActivity list) {
        return list.findViewById(R.id.sila_lens_button);
    }

    @Test
    public void search_keepsTheMatchingRowsAndCountsThem() {
        SecretItemsListActivity list = openList("pw", "Bank", "b1", "Mail", "m1", "my bank", "b2");
        // With no search active, the lens opens the search dialog directly.
        lens(list).performClick();
        SearchDialog search = latest(SearchDialog.class);
        // Blank text is refused: the field is cleared to empty, a toast explains, and the dialog
        // stays open.
        type(search, R.id.s_searchtext, "   ");
        click(search, R.id.s_but_search);
        assertEquals(str(R.string.s_blank_text_not_allowed), toast());
        assertEquals("", text(search, R.id.s_searchtext));
        assertTrue(search.isShowing());

        // Matching ignores case and finds the text anywhere in the title, so BAN keeps Bank and my
        // bank; Mail stays as a blank row, which rows reports as an empty string.
        type(search, R.id.s_searchtext, "BAN");
        click(search, R.id.s_but_search);
        assertEquals(Arrays.asList("Bank", "", "my bank"), rows(list));
        // The toast is the count followed by the items-found text formatted with a space; for two
        // hits, a 2 followed by that text.
        assertEquals("2" + str(R.string.s_items_found, " "), toast());
        // While a search filters the list, the lens shows its active drawable.
        assertEquals(R.drawable.lensbuttonactive, shadowOf(lens(list).getDrawable()).getCreatedFromResId());

        // With a search active, the lens asks first: the positive button starts a new search in a
        // fresh dialog, and the negative one (View all) clears the filter and restores the plain
        // lens.
        lens(list).performClick();
        assertEquals(str(R.string.s_view_all), latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        button(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(latest(SearchDialog.class) != search);
        latest(SearchDialog.class).dismiss();
        lens(list).performClick();
        button(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Bank", "Mail", "my bank"), rows(list));
        assertEquals(R.drawable.lensbutton, shadowOf(lens(list).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settings_offersBackupRestorePasswordAndAbout() {
        SecretItemsListActivity list = openList("pw");
        clickText(list, R.string.s_settings);
        SettingsDialog settings = latest(SettingsDialog.class);
        assertEquals(str(R.string.s_backup), text(settings, R.id.io_backup));
        assertEquals(str(R.string.s_restore), text(settings, R.id.io_restore));
        assertEquals(str(R.string.s_change_password), text(settings, R.id.io_change_password));
        assertEquals(str(R.string.s_about), text(settings, R.id.io_about));
    }

    @Test
    public void backup_writesTheEncryptedRepositoryToThePickedFile() throws Exception {
        SecretItemsListActivity list = openList("pw", "Bank", "b1");
        File file = folder.newFile("backup");
        // pick answers the create-document picker with this file, as the system would after the
        // user chose it.
        pick(list, R.id.io_backup, Intent.ACTION_CREATE_DOCUMENT, file);
        assertEquals(str(R.string.s_backup_completed), toast());
        String written = new String(Files.readAllBytes(file.toPath()));
        // The written file decrypts with the list's key to the same items, which is the format
        // that backupFile builds for restore.
        assertEquals(Collections.singletonList("Bank=b1"), items("pw", written));

        // A path under a directory that does not exist makes the write fail, and the app must show
        // the error toast.
        pick(list, R.id.io_backup, Intent.ACTION_CREATE_DOCUMENT, new File(folder.getRoot(), "no/such/dir"));
        assertEquals(str(R.string.s_backup_error), toast());
    }

    @Test
    public void restore_replacesTheRepositoryAndSwitchesToTheBackupsKey() throws Exception {
        SecretItemsListActivity list = openList("pw", "Mail", "m1");
        // The backup's key, old, differs from the current key pw, so the test can show that a
        // restore takes over the backup's key.
        File file = backupFile(folder.newFile("backup"), "old", "Bank", "b1", "Car", "c1");

        AlertDialog confirm = restore(list, file, "old");
        assertEquals(str(R.string.s_confirm_restore_operation), shadowOf(confirm).getTitle());
        // Cancel on the confirmation leaves the items stored under pw as they were.
        button(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("Mail=m1"), stored("pw"));

        button(restore(list, file, "old"), AlertDialog.BUTTON_POSITIVE);
        // Confirming replaces both the items and the key: storage now decrypts with old, and the
        // list's Key field follows.
        assertEquals(Arrays.asList("Bank=b1", "Car=c1"), stored("old"));
        assertEquals(Arrays.asList("Bank", "Car"), rows(list));
        assertEquals("old", list.Key);
        assertEquals(str(R.string.s_restore_completed), toast());
    }

    @Test
    public void changePassword_reencryptsTheRepositoryWithTheNewKey() {
        SecretItemsListActivity list = openList("pw", "Bank", "b1");
        // Gives the current password, then the new one twice; afterwards the items decrypt with
        // new.
        changePassword(list, "pw", "new", "new");
        assertEquals(str(R.string.s_password_updated), toast());
        assertEquals(Collections.singletonList("Bank=b1"), stored("new"));
        // A fresh login refuses the old key, and the list opened with the new key shows the same
        // item.
        LoginActivity login = launch();
        assertNull(AppDriver.login(login, "pw"));
        Intent started = AppDriver.login(login, "new");
        SecretItemsListActivity reopened =
                Robolectric.buildActivity(SecretItemsListActivity.class, started).setup().get();
        assertEquals(Collections.singletonList("Bank"), rows(reopened));
    }

    @Test
    public void exit_asksThenCancelsTheNotificationAndEndsTheProcess() {
        SecretItemsListActivity list = openList("pw");
        // Back on the list asks before leaving; No keeps the activity alive.
        list.onBackPressed();
        assertEquals(str(R.string.s_exit_quesion), shadowOf(latestAlert()).getMessage());
        button(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());

        list.onBackPressed();
        // Yes finishes the list, cancels the notification and ends the process through
        // System.exit, which expectExit catches.
        expectExit(() -> button(latestAlert(), AlertDialog.BUTTON_POSITIVE));
        assertTrue(list.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void autoExit_warnsAt30And10SecondsThenEndsTheProcess() throws Exception {
        // The exit timer starts once per process, so it is reset here to start again with this
        // test's list.
        freshExitTimer();
        openList("pw");
        // Checks the timing: no warning at 569 seconds; the 30-second warning at 570 (600 - 30);
        // the 10-second warning 20 seconds later, at 590; and the exit at 600.
        idleFor(569);
        assertFalse(ShadowToast.showedToast(str(R.string.s_autoexit_warning, 30)));
        idleFor(1);
        assertEquals(str(R.string.s_autoexit_warning, 30), toast());
        idleFor(20);
        assertEquals(str(R.string.s_autoexit_warning, 10), toast());
        // The notification stays until the exit, which cancels it.
        assertEquals(1, shadowOf(notifications()).size());
        expectExit(() -> idleFor(10));
        assertEquals(0, shadowOf(notifications()).size());
    }
}
