/*
 * Tests the team screen under Robolectric: for a known team it fills the statistics, loads the
 * logo and flag images, lists players and last matches, and both lists open what is tapped. For an
 * unknown team the screen stays unfilled and the follow menu settles on the outlined icon. It
 * reuses loaded from PlayerActivityTest and favouriteIcon from FollowTest.
 */
package matches.csgo.cs.match.activities;

import static matches.csgo.cs.match.Backend.waitFor;
import static matches.csgo.cs.match.FollowTest.favouriteIcon;
import static matches.csgo.cs.match.activities.PlayerActivityTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.csgo.tracker.R;

import java.time.Duration;

import matches.csgo.cs.match.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void showsTeamAndOpensPlayerAndMatch() throws Exception {
        final TeamActivity activity = Robolectric.buildActivity(TeamActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TeamActivity.class).putExtra("TEAM_ID", "1")).setup().get();
        // The match list and the three images arrive separately, so the test waits for all of
        // them.
        waitFor(() -> activity.adapterMatches != null && loaded(activity.imgTeamLogo)
                && loaded(activity.imgCountry) && loaded(activity.imgTeamCountry));
        assertEquals("Nova Five", activity.getTitle().toString());
        // Joining the eight fields with "|" lets one assertion compare them all, with the wins,
        // draws and losses field kept as one text.
        String shown = "";
        for (TextView view : new TextView[] {activity.txtTeamName, activity.txtCountry, activity.txtMapsPlayed,
                activity.txtWDL, activity.txtTotalKills, activity.txtTotalDeads, activity.txtRoundsPlayed, activity.txtKDRatio}) {
            shown += view.getText() + "|";
        }
        assertEquals("Nova Five|Sweden|32|9 / 1 / 7|26155|23545|846|1.11|", shown);

        // Five players are listed; row 2 is player 3, who plays for this team.
        assertEquals(5, activity.adapter.getCount());
        activity.listviewPlayers.performItemClick(null, 2, 0);
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("ID_PLAYER"));
        // Seventeen recent matches are listed, and row 0 opens its match by link.
        assertEquals(17, activity.adapterMatches.getCount());
        assertEquals("Blue Harbor (2)", ((TextView) activity.adapterMatches.getView(0, null, activity.listviewLastMatches)
                .findViewById(R.id.txtTeam01)).getText().toString());
        activity.listviewLastMatches.performItemClick(null, 0, 0);
        assertEquals("/match/1027-harbor-vs-five", shadowOf(activity).getNextStartedActivity().getStringExtra("LINK"));
    }

    @Test
    public void unknownTeamLeavesTheScreenUpUnfilledAndTheMenuWaitingNoMore() throws Exception {
        TeamActivity activity = Robolectric.buildActivity(TeamActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TeamActivity.class).putExtra("TEAM_ID", "99")).setup().get();
        Backend.waitForAsyncTasks();
        // Past the menu's look at the follow state, which the failed download never read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(activity.isFinishing());
        assertFalse(activity.mProgressDialog.isShowing());
        assertEquals(null, activity.listviewPlayers.getAdapter());
        // Even after the failed download the menu must show the outlined follow icon, not a
        // followed state.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(activity));
    }
}
