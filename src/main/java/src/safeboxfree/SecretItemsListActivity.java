/*
 * Main list screen. It loads secret items with the key passed in the launching intent, shows them
 * in a ListView, and handles add, edit, delete, copy, search, backup, restore and password-change
 * actions. If the intent has no extras, it finishes and starts LoginActivity instead. Every add,
 * edit or delete changes m_SecretItems, saves it through RepositoryManager, then calls
 * fillListView, which reloads from storage and builds a new adapter. An ongoing notification is
 * posted in onCreate and cancelled when the activity finishes or is destroyed, and every touch
 * resets the ExitTimer.
 */
package src.safeboxfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

//Main Activity of the application. Displays a ListView of secret items.
//Tapping on an item opens a pop up menu for options.
public class SecretItemsListActivity extends Activity {

    //region STATIC Constants and Fields
    public final static String NOTIFICATION_CHANNEL_ID = "1";
    /**
     * The same id is used to post the notification and to cancel it.
     */
    private static final int NOTIFICATION_EX = 1;
    /**
     * Request codes that tell onActivityResult whether the document picker was opened for restore
     * (41) or backup (42).
     */
    private static final int OPEN_REQUEST_CODE = 41;
    private static final int SAVE_REQUEST_CODE = 42;
    //endregion
    //region Private Fields
    private boolean m_IsSettingsMenu;
    /**
     * Replaced by a new list on every fillListView, so positions given to the dialogs index the
     * list as it was last loaded.
     */
    private ArrayList<SecretItem> m_SecretItems = new ArrayList<SecretItem>();
    private ListView m_ListView = null;
    private ImageView m_LensButton;
    /**
     * Free-version cap: once the list holds 5 items, executeOpenAddDlg shows the free-version
     * alert instead of the add dialog.
     */
    private final int LIMITED_ITEMS_NUM = 5;
    /**
     * An empty string means no search is active; isSearchModeActive and the adapter both depend on
     * this.
     */
    private String m_FilterString = "";
    //endregion
    //region Fields
    public String Key = null;
    //endregion
    //region Activity life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secretitemslistactivity);


        Bundle intentExtras = getIntent().getExtras();
        // With no extras there is no key, so the screen drops its notification, finishes and opens
        // login; the return stops the rest of onCreate from running with a null Key.
        if (intentExtras == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            removeNotification();
            finish();
            startActivity(intent);
            return;
        }
        Key = intentExtras.getString("Key");

        showNotificationIcon();
        TextView appNameTextView = findViewById(R.id.sila_safebox_text);
        appNameTextView.setTypeface(AppFont.get(this));
        m_LensButton = findViewById(R.id.sila_lens_button);

        m_ListView = findViewById(R.id.listviewitems);

        m_ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return executeModifyDlg(view, position, id);
            }
        });

        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A short tap animates the cover off the row at this position.
                executeRemoveCover(position);
            }
        });

        fillListView(false);

        new AlertShower().showFreeVersionAlert(this);
    }

    @Override
    protected void onStart() {
        // The exit timer is set up each time the activity becomes visible; dispatchTouchEvent
        // resets it on every touch.
        ExitTimer.getInstance().Initialize(this.getBaseContext());
        super.onStart();
    }


    //To be used when activity is out of focus or screen is turned off.
    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing activity drops the notification; an ordinary pause keeps it.
        if (isFinishing())
            removeNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing())
            removeNotification();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Cancelled on destroy whether or not the activity was finishing.
        removeNotification();
        super.onDestroy();
    }
    //endregion
    //region Get, Fill and Persist methods

    private void persistAndFill() {

        // Saves the whole in-memory list, then reloads it so the adapter shows the stored state.
        new RepositoryManager(this, Key).save(m_SecretItems);
        fillListView(false);
    }

    public void fillListView(boolean showFilterResultCount) {

        RepositoryManager itemsManager = new RepositoryManager(this, Key);
        // The reload replaces the list object, and the adapter below is built on the new one.
        m_SecretItems = itemsManager.load();

        // The current filter goes to the adapter, which draws non-matching rows empty.
        SecretItemsAdapter secretItemsAdapter = new SecretItemsAdapter(this, R.layout.listitem, m_SecretItems, m_FilterString);

        m_ListView.setAdapter(secretItemsAdapter);

        setBottomMessageVisibility();

        TextView totalItemsTextVw = findViewById(R.id.sila_total_items);
        // The total counts every stored item, not only those matching the filter.
        totalItemsTextVw.setText(String.valueOf(m_SecretItems.size()));
        // Only activateSearchMode passes true, so the match count appears right after a search and
        // not after later reloads.
        if (showFilterResultCount) {
            int visibleCount = secretItemsAdapter.getVisibleCount();
            new AlertShower().showMessage(this, getCountMessage(visibleCount));
        }
    }

    private String getCountMessage(int visibleCount) {

        if (visibleCount == 0)
            return getString(R.string.s_no_items_found);
        else if (visibleCount == 1)
            return getString(R.string.s_one_item_found);
        else
            return String.valueOf(visibleCount) + getString(R.string.s_items_found, " ");
    }

    private void setBottomMessageVisibility() {

        TextView bottomMessageTextVw = findViewById(R.id.sila_bottom_message);
        LinearLayout linLayout = findViewById(R.id.sila_total_items_placeholder);

        int visibility;
        // With no items, the total and the bottom message are hidden together.
        if (m_SecretItems.size() > 0)
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;

        linLayout.setVisibility(visibility);
        bottomMessageTextVw.setVisibility(visibility);
    }

    //endregion
    //region IO operations
    public void backup() {

        // Opens the system picker to create a file; the chosen Uri comes back to onActivityResult
        // under SAVE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, SAVE_REQUEST_CODE);
    }

    public void restore() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, OPEN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {

        // A cancelled picker or missing result data ends here without doing anything.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (resultData == null)
            return;

        Uri uri = resultData.getData();

        // The request code decides whether the picked Uri is written by a backup or read by a
        // restore.
        if (requestCode == SAVE_REQUEST_CODE) {
            BackupManager bm = new BackupManager(this);
            bm.backup(uri);
        } else if (requestCode == OPEN_REQUEST_CODE) {
            BackupManager bm = new BackupManager(this);
            bm.restore(uri);
        }
    }

    //endregion
    //region MVC Event Handlers
    //region 1st level event handlers
    public void manageFinish() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.s_exit))
                .setIcon(R.drawable.iconlite)
                .setMessage(getString(R.string.s_exit_quesion))
                .setCancelable(true)
                .setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the notification before finishing, because the process is then
                        // ended at once.
                        removeNotification();
                        finish();
                        System.exit(1);
                    }
                })
                .setNegativeButton(R.string.s_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        manageFinish();
    }

    public void showModifyPasswordDialog() {

        new ModifyPasswordDialog(this, Key, new ModifyPasswordDialog.ModifyPasswordReadyListener() {
            @Override
            public void ready(String key) {

                // The repository is opened with the old Key to move the data to the new key; Key
                // is replaced only afterwards, so the reload uses the new key.
                RepositoryManager repositoryManager = new RepositoryManager(getApplicationContext(), Key);
                repositoryManager.setNewKey(key);

                Key = key;

                fillListView(false);
            }
        }).show();
    }

    public void openAboutDialog() {
        new AboutDialog(this, false).show();
    }

    public void executeOpenAddDlg(View sender) {

        // Enforces LIMITED_ITEMS_NUM before the dialog opens.
        if (m_SecretItems.size() >= LIMITED_ITEMS_NUM) {
            new AlertShower().showFreeVersionAlert(this);
            return;
        }
        new AddModifyDialog(this, null, new AddModifyDialog.AddModifyReadyListener() {
            @Override
            public void ready(SecretItem modifiedItem) {
                // The new item is added at the end, saved, and the list reloaded.
                m_SecretItems.add(modifiedItem);
                persistAndFill();
            }
        }).show();
    }

    public void executeOpenSearchItems(View sender) {

        // Without an active search, the lens opens the search dialog directly; otherwise the user
        // picks a new search or the full list.
        if (!isSearchModeActive()) {
            showSearchDialog();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.s_select_action))
                .setIcon(R.drawable.iconlite)
                .setCancelable(true)
                .setPositiveButton(R.string.s_new_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSearchDialog();
                    }
                })
                .setNegativeButton(R.string.s_view_all, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disableSearchMode();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showSearchDialog() {

        new SearchDialog(this, new SearchDialog.SearchReadyListener() {
            @Override
            public void ready(String filterString) {

                activateSearchMode(filterString);
            }
        }).show();
    }

    private void activateSearchMode(String filterString) {

        // The filter is set before the lens icon and the refill, since both read it; the refill
        // also reports the match count.
        m_FilterString = filterString;
        setLensIcon();
        fillListView(true);
    }

    private void disableSearchMode() {

        // Clearing back to the empty string ends search mode, and the refill shows every row
        // without a count message.
        m_FilterString = "";
        setLensIcon();
        fillListView(false);
    }

    private void setLensIcon() {

        if (isSearchModeActive())
            m_LensButton.setImageResource(R.drawable.lensbuttonactive);
        else
            m_LensButton.setImageResource(R.drawable.lensbutton);
    }

    private boolean isSearchModeActive() {

        return !m_FilterString.equals("");
    }


    //endregion
    //region 2nd level event handlers
    protected boolean executeModifyDlg(View sender, int position, long id) {

        // The ListView position indexes m_SecretItems directly because the adapter keeps a row for
        // every item, including filtered ones.
        SecretItem item = m_SecretItems.get(position);

        // The dialog gets this position, the same kind of index that CopyContentToClipboard,
        // ShowModifyDialog and ShowDeleteItemConfirmation use on m_SecretItems.
        ItemActionDialog itemActionDialog = new ItemActionDialog(this, position, item.getTitle());
        itemActionDialog.show();
        return true;
    }

    public void CopyContentToClipboard(int position) {

        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Activity.CLIPBOARD_SERVICE);

        SecretItem item = m_SecretItems.get(position);

        // Copies the secret text, not the title, as a plain-text clip with an empty label.
        ClipData clip = ClipData.newPlainText("", item.getSecret());
        clipboard.setPrimaryClip(clip);

        new AlertShower().showMessage(this, getString(R.string.s_item_content_copied_to_clipboard));
    }

    public void ShowModifyDialog(final int pos) {

        SecretItem item = m_SecretItems.get(pos);

        new AddModifyDialog(this, item, new AddModifyDialog.AddModifyReadyListener() {
            @Override
            public void ready(SecretItem modifiedItem) {

                // Replaced at the same index so the item keeps its place in the stored order.
                m_SecretItems.set(pos, modifiedItem);
                persistAndFill();
            }
        }).show();
    }

    public void ShowDeleteItemConfirmation(final int pos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.s_confirm_deletion))
                .setMessage(String.format(getString(R.string.s_deletion_confirmation), m_SecretItems.get(pos).getTitle()))
                .setIcon(R.drawable.iconlite)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.s_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removing the item shifts later items down; the reload builds a new
                        // adapter so row positions match the new indexes.
                        m_SecretItems.remove(pos);
                        persistAndFill();
                        new AlertShower().showMessage(getApplicationContext(), getString(R.string.s_secret_deleted));
                    }
                })
                .setNegativeButton(getString(R.string.s_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void executeRemoveCover(int pos) {

        // The orchestrator receives the list view and the tapped position.
        AnimationOrchestrator orchestrator =
                new AnimationOrchestrator(this, m_ListView, pos);
        orchestrator.Animate();
    }
    //endregion
    //endregion
    //region Notification Icon handling
    private void showNotificationIcon() {

        String appName = getString(R.string.s_app_name);

        // Notification channels exist only from Android O; on older versions the notification is
        // posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = String.format(getString(R.string.s_app_is_running), appName);
            // The user-visible description of the channel.
            String description = String.format(getString(R.string.s_app_is_running), appName);
            // Low importance, with lights and vibration off, keeps the running notice quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(appName)
                        .setContentText(String.format(getString(R.string.s_app_is_running), appName));

        Intent intent = new Intent(this, SecretItemsListActivity.class);

        // CLEAR_TOP with SINGLE_TOP makes a tap on the notification return to the existing
        // instance rather than stack a new one.
        int flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.setFlags(flags);

        // Android 12 and later require a PendingIntent to state whether it is mutable or
        // immutable; this one is marked mutable.
        int pendingFlags = PendingIntent.FLAG_MUTABLE;

        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent, pendingFlags);

        mBuilder.setContentIntent(contentIntent);
        // An ongoing notification cannot be swiped away, so removeNotification is the only shown
        // way to clear it.
        mBuilder.setOngoing(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_EX, mBuilder.build());
    }

    private void removeNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_EX);
    }

    //endregion
    public void openSettings(View sender) {
        new SettingsDialog(this).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.i("MotionEvent", "Motion Event !");
        // Any touch counts as activity and restarts the exit countdown before the event is
        // dispatched.
        ExitTimer.getInstance().Reset();
        return super.dispatchTouchEvent(event);
    }
}
