/*
 * Builds one row view per secret item for a ListView and hides rows whose title does not contain
 * the filter text. Each getView call inflates a new row, fills the title, cover and secret text
 * views, tags the row as closed, and wires its full-screen icon to open a ScrollableItemView only
 * while that tag says open. Rows that fail the filter come back as an empty View, so every item
 * keeps its position. getVisibleCount applies the same test to count the matching items.
 */
package src.safeboxfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//Array adapter for ListView
public class SecretItemsAdapter extends ArrayAdapter<SecretItem> {

    //region Private Fields
    private Context m_Context;
    /**
     * Layout inflated for every row; getView calls setOnClickListener on its li_fullscreen view
     * without a null check, so that view must be present.
     */
    private int m_ResId;
    private ArrayList<SecretItem> m_SecretItems;
    /**
     * The empty string means no filtering; searchMatch then accepts every title.
     */
    private String m_FilterString;

    //endregion
    //region Constructors
    public SecretItemsAdapter(Context context, int resource, ArrayList<SecretItem> objects) {

        // Uses an empty filter, so every item is shown.
        this(context, resource, objects, "");
    }

    public SecretItemsAdapter(Context context, int resource, ArrayList<SecretItem> objects, String filterString) {
        super(context, resource, objects);

        m_Context = context;
        m_ResId = resource;
        m_SecretItems = objects;
        m_FilterString = filterString;
    }
    //endregion

    //region Public Methods
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no tag or listener
        // carries over from another position.
        View rowView = inflater.inflate(m_ResId, parent, false);

        final SecretItem item = m_SecretItems.get(position);
        if (item != null) {

            // Every row starts closed; the full-screen click below reads this tag, so other code
            // must set it to open before the icon does anything.
            rowView.setTag(ListItemStatus.closed);
            TextView titleTextView = rowView.findViewById(R.id.li_title);
            TextView secretTextView = rowView.findViewById(R.id.li_secret);
            TextView coverTextView = rowView.findViewById(R.id.li_titlecover);

            if (coverTextView != null)
                coverTextView.setText(item.getTitle());
            if (titleTextView != null)
                titleTextView.setText(item.getTitle());
            if (secretTextView != null)
                secretTextView.setText(item.getSecret());

            ImageView fullScreenImageView = rowView.findViewById(R.id.li_fullscreen);
            fullScreenImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read when the icon is clicked, not when the row is bound, so a
                    // row opened later still responds.
                    if (rowView.getTag() == ListItemStatus.open) {
                        ScrollableItemView scrollableView =
                                new ScrollableItemView(m_Context, item);
                        scrollableView.show();
                    }
                }
            });
        }

        // A non-matching item still takes its list position but is drawn as a bare View, which
        // keeps ListView positions equal to indexes in m_SecretItems.
        if (searchMatch(item.getTitle()))
            return rowView;
        else
            return new View(m_Context);
    }

    public int getVisibleCount() {

        int count = 0;

        for (SecretItem item : m_SecretItems)
            if (searchMatch(item.getTitle()))
                count++;

        return count;
    }
    //endregion

    //region Private Methods
    private boolean searchMatch(String title) {

        if (m_FilterString.equals(""))
            return true;
        // Only the title is trimmed; both sides are lowercased. Title "My Bank" becomes "my bank":
        // filter "BANK" matches, but filter "bank " with a trailing space does not.
        if (title.trim().toLowerCase().indexOf(m_FilterString.toLowerCase()) < 0)
            return false;
        return true;
    }
    //endregion
}
