/*
 * Tests the main screen under Robolectric: it lists the upcoming matches, shows a countdown for
 * matches still to start and "Live!" for one already under way, and tapping a row opens that match
 * by its link. The test waits for the adapter before reading any row.
 */
package matches.csgo.cs.match.activities;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.csgo.tracker.R;

import matches.csgo.cs.match.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void listsUpcomingMatchesAndOpensOne() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.adapter != null);
        // Four matches are listed; row 0 has already started and row 1 has not.
        assertEquals(4, activity.adapter.getCount());
        View row = activity.adapter.getView(1, null, activity.listview);
        assertEquals("Nova Five", ((TextView) row.findViewById(R.id.txtTeam01)).getText().toString());
        // The countdown depends on the current time, so only its shape is checked: hours, a comma,
        // then two-digit minutes.
        assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().matches("\\d+h,\\d\\dm"));
        assertEquals("Live!", ((TextView) activity.adapter.getView(0, null, activity.listview)
                .findViewById(R.id.txtDate)).getText().toString());
        // Tapping row 1 must start MatchActivity with that match's link as the LINK extra.
        activity.listview.performItemClick(row, 1, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/match/1201-five-vs-kestrel", next.getStringExtra("LINK"));
    }
}
