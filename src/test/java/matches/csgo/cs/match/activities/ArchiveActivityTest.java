/*
 * Tests the archive of past matches under Robolectric: opened from the main screen's drawer it
 * shows a first page of rows, scrolling to the last row loads more, and a chosen day narrows the
 * list to that day's matches. Opened with an event id and name instead, it lists that event under
 * the event's name. The open helper waits for the adapter to exist before asserting, and row reads
 * one text view out of a freshly built row view.
 */
package matches.csgo.cs.match.activities;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.csgo.tracker.R;

import matches.csgo.cs.match.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * The adapter is only set once the download has arrived, so a non-null adapter marks the list
     * as filled.
     */
    private static ArchiveActivity open(Intent intent) throws Exception {
        final ArchiveActivity activity = Robolectric.buildActivity(ArchiveActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter != null);
        return activity;
    }

    /**
     * Builds the row view at a position and returns the text of the given child, for example a
     * team name with its score in brackets.
     */
    private static String row(ArchiveActivity activity, int position, int id) {
        return ((TextView) activity.adapter.getView(position, null, activity.listview).findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensArchiveThatScrollsSearchesADayAndListsAnEvent() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        // Drawer item 1 is the archive entry; the started intent is then used to open the archive
        // the way the drawer asked for it.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 0);
        final ArchiveActivity activity = open(shadowOf(main).getNextStartedActivity());
        // The first page holds 20 rows.
        assertEquals(20, activity.adapter.getCount());
        assertEquals("Blue Harbor (2)", row(activity, 0, R.id.txtTeam01));
        assertEquals("Nova Five (1)", row(activity, 0, R.id.txtTeam02));

        // Selecting the last row, index 19, triggers loading of the next page, which grows the
        // list from 20 to 27 rows.
        activity.listview.setSelection(19);
        waitFor(() -> activity.adapter.getCount() == 27);
        assertEquals("Nova Five (1)", row(activity, 20, R.id.txtTeam01));

        // The view that holds the buttons is the first child of the list's parent; its child 0
        // opens the date picker and child 1 runs the search.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.listview.getParent()).getChildAt(0);
        buttons.getChildAt(0).performClick();
        // Runs the main looper so the date picker dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        buttons.getChildAt(1).performClick();
        // Searching the chosen day replaces the list, which then holds that day's 3 matches.
        waitFor(() -> activity.adapter.getCount() == 3);
        assertEquals("Nova Five (1)", row(activity, 2, R.id.txtTeam01));
        // Tapping row 2 must open that match by its link.
        activity.listview.performItemClick(null, 2, 0);
        assertEquals("/match/1014-five-vs-kestrel", shadowOf(activity).getNextStartedActivity().getStringExtra("LINK"));

        ArchiveActivity event = open(new Intent(main, ArchiveActivity.class)
                .putExtra("EVENT_ID", "1").putExtra("EVENT_NAME", "Winter Cup 2026"));
        assertEquals("Winter Cup 2026", ((Toolbar) event.findViewById(R.id.app_bar)).getTitle());
        // The event view lists 13 matches, starting with a different team than the day list.
        assertEquals(13, event.adapter.getCount());
        assertEquals("Iron Lynx (1)", row(event, 0, R.id.txtTeam01));
    }

    @Test
    public void emptyDayListsNothing() throws Exception {
        // A null intent is enough, since no drawer entry or event is needed here.
        ArchiveActivity archive = open(null);
        // Sets the day directly instead of going through the picker, then starts the search
        // without a clicked view.
        archive.returnDate("2026-01-01");
        archive.searchMatches(null);
        // A day without matches must end in an empty list, not in one still holding the first
        // page.
        waitFor(() -> archive.adapter.getCount() == 0);
    }
}
