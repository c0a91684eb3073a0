/*
 * Tests the match screen under Robolectric for a live, an upcoming, a finished and an unknown
 * match, and checks the countdown text that Base_Activity.remainingTimeToMatch builds. launch only
 * builds the activity, while open also waits for the results adapter, which is set once the
 * download is shown. The tapped helper clicks a view, checks which activity is started next and
 * returns that intent's extras, so each link on the screen is checked in one line.
 */
package matches.csgo.cs.match.activities;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.csgo.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import matches.csgo.cs.match.Backend;
import matches.csgo.cs.match.Base_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Sets the match link as the LINK extra and returns at once, without waiting for any download.
     */
    private static MatchActivity launch(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class);
        return Robolectric.buildActivity(MatchActivity.class, intent.putExtra("LINK", link)).setup().get();
    }

    /**
     * A non-null results adapter shows the download has been applied to the screen.
     */
    private static MatchActivity open(String link) throws Exception {
        final MatchActivity activity = launch(link);
        waitFor(() -> activity.adapterMatchResults != null);
        return activity;
    }

    private static String text(MatchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * A ListView gets an item click on position 1, any other view a plain click; the started
     * intent must name the expected activity class.
     */
    private static Bundle tapped(MatchActivity activity, View view, Class<?> opened) {
        if (view instanceof ListView) ((ListView) view).performItemClick(null, 1, 0);
        else view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return next.getExtras();
    }

    @Test
    public void showsALiveMatchAndOpensWhatIsTapped() throws Exception {
        MatchActivity activity = open("/match/1101-kestrel-vs-lynx");
        assertEquals("Red Kestrel vs Iron Lynx", activity.getTitle().toString());
        // The expected team texts keep their trailing space and the "PLAYERS OF" prefix exactly as
        // the screen shows them.
        assertEquals("Red Kestrel ", text(activity, R.id.txtTeam01));
        assertEquals("PLAYERS OF Iron Lynx", text(activity, R.id.txtTeam2));
        assertTrue(text(activity, R.id.txtTime).matches("Live: \\d+h,\\d\\dm ago"));
        assertEquals("Spring Masters 2026", text(activity, R.id.txtEvent));
        assertEquals("3", text(activity, R.id.txtBestOf));
        assertEquals("Showmatch, map 2 under way", text(activity, R.id.txtInfo));
        assertEquals(View.VISIBLE, activity.tableRow3Note.getVisibility());
        // Each result row gives the map score followed by bracketed half scores, ending with a
        // space.
        assertEquals("16:10 (7:8) (9:2) ", row(activity.listviewResults, 0, R.id.txtResults));
        assertEquals("dune", row(activity.listviewPlayers01, 1, R.id.txtPrimary));
        assertEquals(4, activity.listviewHeadToHead.getAdapter().getCount());
        // Row 1 of the head-to-head list shows the team name with its score in brackets.
        assertEquals("Red Kestrel (0)", row(activity.listviewHeadToHead, 1, R.id.txtTeam01));

        // Row 1 of the second team's players opens that player by id.
        assertEquals("12", tapped(activity, activity.listviewPlayers02, PlayerActivity.class).getString("ID_PLAYER"));
        assertEquals("/match/1009-kestrel-vs-lynx",
                tapped(activity, activity.listviewHeadToHead, MatchActivity.class).getString("LINK"));
        assertEquals("2", tapped(activity, activity.findViewById(R.id.llTeam01), TeamActivity.class).getString("TEAM_ID"));
        assertEquals("3", tapped(activity, activity.findViewById(R.id.llTeam02), TeamActivity.class).getString("TEAM_ID"));
        Bundle event = tapped(activity, activity.txtEvent, ArchiveActivity.class);
        // Tapping the event opens the archive filtered to that event, with both its id and its
        // name passed.
        assertEquals("2 Spring Masters 2026", event.getString("EVENT_ID") + " " + event.getString("EVENT_NAME"));
        assertEquals(View.VISIBLE, activity.btnLiveStream.getVisibility());
        Bundle stream = tapped(activity, activity.btnLiveStream, WatchMatchActivity.class);
        // The stream button passes both the channel name and the full stream link.
        assertEquals("kestrelcast http://www.twitch.tv/?channel=kestrelcast",
                stream.getString("CHANNEL") + " " + stream.getString("STREAM_LINK"));

        // The up button starts MainActivity and finishes this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeRowByStatusOvertimeOnlyWhenPlayedAndEmptySectionsHidden() throws Exception {
        MatchActivity upcoming = open("/match/1201-five-vs-kestrel");
        // An upcoming match counts down, hides the note row, the results header and the stream
        // button, and still shows head-to-head.
        assertTrue(text(upcoming, R.id.txtTime).matches("Upcoming: in \\d+h,\\d\\dm"));
        assertEquals("Nova Five ", text(upcoming, R.id.txtTeam01));
        assertEquals(View.GONE, upcoming.tableRow3Note.getVisibility());
        assertEquals(View.GONE, upcoming.findViewById(R.id.txtResultsHeader).getVisibility());
        assertEquals(View.GONE, upcoming.btnLiveStream.getVisibility());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.txtHeaderHeadTohead).getVisibility());

        MatchActivity over = open("/match/1020-harbor-vs-lynx");
        // A finished match shows its end day instead of a countdown.
        assertEquals("Match over: Apr 3, 2026", text(over, R.id.txtTime));
        assertEquals("Blue Harbor (1) Iron Lynx (2)", text(over, R.id.txtTeam01) + " " + text(over, R.id.txtTeam02));
        // The first result row has three bracketed parts, one of them an overtime half, and no
        // trailing space; the second row has two halves and ends with a space.
        assertEquals("17:19 (7:8) (8:7) (2:4)", row(over.listviewResults, 0, R.id.txtResults));
        assertEquals("16:14 (4:11) (12:3) ", row(over.listviewResults, 1, R.id.txtResults));
        assertEquals(View.VISIBLE, over.tableRow3Note.getVisibility());
        // For this finished match the head-to-head section is hidden.
        assertEquals(View.GONE, over.findViewById(R.id.txtHeaderHeadTohead).getVisibility());
    }

    @Test
    public void unknownLinkLeavesTheScreenUpUnfilled() throws Exception {
        // Uses launch, not open, because the results adapter is never set when the link is
        // unknown.
        MatchActivity activity = launch("/match/unknown");
        // After all asynchronous work is done, the screen must still be open with its default
        // title, no progress dialog and no players list.
        Backend.waitForAsyncTasks();
        assertFalse(activity.isFinishing());
        assertEquals("Match", activity.getTitle().toString());
        assertFalse(activity.mProgressDialog.isShowing());
        assertEquals(null, activity.listviewPlayers01.getAdapter());
    }

    @Test
    public void remainingTimeBeforeAndAfterTheStart() {
        // The start time is formatted in GMT+02:00, the zone in which remainingTimeToMatch must
        // read it for these results to hold.
        SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        start.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        long now = System.currentTimeMillis();
        // 5430000 ms is 90.5 minutes, which shows as "1h,30m"; the extra half minute keeps the
        // result from dropping a minute while the test runs.
        assertEquals("1h,30m", Base_Activity.remainingTimeToMatch(start.format(new Date(now + 5430000))));
        // 2730000 ms is 45.5 minutes, which shows as "0h,45m".
        assertEquals("0h,45m", Base_Activity.remainingTimeToMatch(start.format(new Date(now + 2730000))));
        // A start one minute in the past means the match is live.
        assertEquals("Live!", Base_Activity.remainingTimeToMatch(start.format(new Date(now - 60000))));
    }
}
