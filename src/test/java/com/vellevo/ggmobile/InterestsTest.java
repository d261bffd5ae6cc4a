/*
 * Tests the pedagogical interests screen reached from the drawer. openInterests waits until the
 * hosted fragment is a PedagogicalInterestsFragment and the list holds 11 rows. The fixed
 * positions used below assume that layout: the intro header, then for each group a section row
 * followed by its interests. One test ticks an interest, saves it, checks the toast and sees it
 * ticked again after reopening; the other checks each row's item against its title.
 */
package com.vellevo.ggmobile;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.CheckBox;
import com.hb.views.PinnedSectionListView;
import com.vellevo.ggmobile.api.json.InterestsJson;
import com.vellevo.ggmobile.fragment.PedagogicalInterestsFragment;
import com.vellevo.ggmobile.menu.SlidingAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J18: pedagogical interests listed by group, toggled and saved. */
public class InterestsTest extends DrawerAppTest {

    /** Rows of the list: the intro header, then per group its section row and its interests. */
    private ListView openInterests() throws Exception {
        tapDrawer(SlidingAction.PEDAGOGICAL_INTEREST);
        waitFor(() -> hosted() instanceof PedagogicalInterestsFragment
                && ((ListView) main.findViewById(R.id.module_categories_list)).getCount() == 11);
        return (ListView) main.findViewById(R.id.module_categories_list);
    }

    private CheckBox box(ListView list, int position) {
        // shown returns the view drawn for a list position, and the CheckBox inside it is the
        // material-design one, read with isCheck.
        return (CheckBox) shown(list, position).findViewById(R.id.checkBox);
    }

    @Test
    public void interestsToggleAndSaveWhileProOnesStayReadOnly() throws Exception {
        openHome("ada@example.com");
        ListView list = openInterests();
        assertEquals(app.getString(R.string.pedagogical_interests), shownTitle(main));
        waitFor(() -> true);
        // "Finance" starts unticked; a tap ticks it and Save sends it.
        assertFalse(box(list, 2).isCheck());
        // Passing the shown view and the row's id makes the click reach the list's item listener
        // as a real tap would.
        list.performItemClick(shown(list, 2), 2, list.getItemIdAtPosition(2));
        assertTrue(box(list, 2).isCheck());
        main.findViewById(R.id.save).performClick();
        // The toast with the success text only appears once the server has answered the save.
        waitFor(() -> app.getString(R.string.pedagogical_success).equals(ShadowToast.getTextOfLatestToast()));

        // Group rows are pinned sections; "Law", pro only, can't be tapped and its box is off.
        PinnedSectionListView.PinnedSectionListAdapter adapter = (PinnedSectionListView.PinnedSectionListAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Position 0 of the wrapped adapter is the first row after the header, a group section,
        // and its view type is pinned.
        assertTrue(adapter.isItemViewTypePinned(adapter.getItemViewType(0)));
        // Row 8 is the pro group's section; its title gets the pro-only string appended.
        assertEquals("Pro topics " + app.getString(R.string.pedagogical_pro_only),
                ((TextView) shown(list, 8).findViewById(R.id.interest_item_title)).getText().toString());
        // Row 9, "Law", is a pro-only interest, so the adapter reports it disabled and its box is
        // disabled too.
        assertFalse(list.getAdapter().isEnabled(9));
        assertFalse(box(list, 9).isEnabled());

        // The server kept it: the screen opened again shows it ticked.
        tapDrawer(SlidingAction.HOME);
        ListView reopened = openInterests();
        waitFor(() -> box(reopened, 2).isCheck());
    }

    @Test
    public void eachEditableRowIsItsOwnInterest() throws Exception {
        openHome("ada@example.com");
        ListView list = openInterests();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getCount(); i++) {
            InterestsJson item = (InterestsJson) list.getItemAtPosition(i);
            TextView title = (TextView) shown(list, i).findViewById(R.id.interest_item_title);
            if (list.getAdapter().isEnabled(i)) {
                // For an enabled row the item is an InterestsJson whose display name matches the
                // drawn title.
                assertEquals(title.getText().toString(), item.getDisplayName());
            } else {
                // A disabled row gives no item here; the title text only serves as the failure
                // message.
                assertNull(title.getText().toString(), item);
            }
        }
    }
}
