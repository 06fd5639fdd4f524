package src.safeboxfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app the way its user and its host do: launch, typing, clicks, dialog buttons. */
class AppDriver {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id, Object... args) {
        return app().getString(id, args);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the launcher activity as the host does, from the manifest through the package manager. */
    static LoginActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle();
        return login;
    }

    static ArrayList<SecretItem> secretItems(String... titlesAndSecrets) {
        ArrayList<SecretItem> items = new ArrayList<SecretItem>();
        for (int i = 0; i < titlesAndSecrets.length; i += 2)
            items.add(new SecretItem(titlesAndSecrets[i], titlesAndSecrets[i + 1]));
        return items;
    }

    /** Stores a password and items with the app's own RepositoryManager, About already seen. */
    static void seed(String key, String... titlesAndSecrets) {
        new RepositoryManager(app(), "").setNewKey(key);
        new RepositoryManager(app(), key).save(secretItems(titlesAndSecrets));
        new RepositoryManager(app(), key).MarkFirstOpenForVersion();
    }

    /** Types the key on the login screen and clicks Unlock; returns the started intent or null. */
    static Intent login(LoginActivity login, String key) {
        TextView field = login.findViewById(R.id.la_key);
        field.setText(key);
        login.findViewById(R.id.la_unlock).performClick();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in with the key and opens the list it starts; the free-version alert is closed with OK. */
    static SecretItemsListActivity openList(String key, String... titlesAndSecrets) {
        seed(key, titlesAndSecrets);
        Intent started = login(launch(), key);
        SecretItemsListActivity list =
                Robolectric.buildActivity(SecretItemsListActivity.class, started).setup().get();
        idle();
        button(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        return list;
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T latest(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName() + " expected, was " + dialog, type.isInstance(dialog));
        return (T) dialog;
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Searches through the lens: straight into the search dialog, or by New search. */
    static void search(SecretItemsListActivity list, String text) {
        list.findViewById(R.id.sila_lens_button).performClick();
        idle();
        if (!(ShadowDialog.getLatestDialog() instanceof SearchDialog))
            button(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        SearchDialog dialog = latest(SearchDialog.class);
        type(dialog, R.id.s_searchtext, text);
        click(dialog, R.id.s_but_search);
    }

    /** Through Settings > Change password: types the three fields, clicks OK; returns the dialog. */
    static ModifyPasswordDialog changePassword(SecretItemsListActivity list, String current, String fresh,
            String repeated) {
        clickText(list, R.string.s_settings);
        click(latest(SettingsDialog.class), R.id.io_change_password);
        ModifyPasswordDialog dialog = latest(ModifyPasswordDialog.class);
        type(dialog, R.id.mp_currentpassword_input, current);
        type(dialog, R.id.mp_newpassword_input, fresh);
        type(dialog, R.id.mp_renewpassword_input, repeated);
        click(dialog, R.id.mp_but_ok);
        return dialog;
    }

    /** Clicks the view of the activity that shows this text (the add and settings views). */
    static void clickText(Activity activity, int textId) {
        View view = withText(activity.getWindow().getDecorView(), str(textId));
        view.performClick();
        idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The titles that the list's rows show; a blank row (filtered out) shows as "". */
    static List<String> rows(SecretItemsListActivity list) {
        ListView listView = list.findViewById(R.id.listviewitems);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView title = listView.getChildAt(i).findViewById(R.id.li_title);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    /** The items in SharedPreferences, decrypted with the key. */
    static List<String> stored(String key) {
        return items(key, new RepositoryManager(app(), key).getRepositoryFromSettings());
    }

    /** The items of an encrypted repository as title=secret. */
    static List<String> items(String key, String encrypted) {
        List<String> items = new ArrayList<String>();
        for (SecretItem item : new EncryptorSerializer(key).decryptRepository(encrypted).getSecretItems())
            items.add(item.getTitle() + "=" + item.getSecret());
        return items;
    }

    static class ExitCalled extends SecurityException {
    }

    /** Runs the action with System.exit stopped; fails unless the action called it. */
    static void expectExit(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause())
                if (cause instanceof ExitCalled)
                    return;
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
        fail("System.exit was not called");
    }

    /** The exit timer starts once per process; each test is a new start of the app. */
    static void freshExitTimer() throws Exception {
        Field initialized = ExitTimer.class.getDeclaredField("m_Initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Clicks a settings button, answers the document picker it starts with this file. */
    static void pick(SecretItemsListActivity list, int button, String action, File file) {
        clickText(list, R.string.s_settings);
        click(latest(SettingsDialog.class), button);
        IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(action, picker.intent.getAction());
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** A backup file of a repository with this key and these items, as the app writes one. */
    static File backupFile(File file, String key, String... titlesAndSecrets) throws Exception {
        Repository repository = new Repository();
        repository.setKey(key);
        repository.setSecretItems(secretItems(titlesAndSecrets));
        Files.write(file.toPath(), new EncryptorSerializer(key).encryptRepository(repository).getBytes());
        return file;
    }

    /** Restores the file through Settings, typing the password; returns the confirmation. */
    static AlertDialog restore(SecretItemsListActivity list, File file, String password) {
        pick(list, R.id.io_restore, Intent.ACTION_OPEN_DOCUMENT, file);
        BackupRestoreDialog dialog = latest(BackupRestoreDialog.class);
        type(dialog, R.id.br_backup_password_text, password);
        click(dialog, R.id.br_but_ok);
        return latestAlert();
    }
}
