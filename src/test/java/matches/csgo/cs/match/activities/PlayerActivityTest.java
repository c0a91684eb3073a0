/*
 * Tests the player screen under Robolectric: for a known id it fills every statistic, loads three
 * images and lists teammates that open their own pages, and its team button opens the player's
 * team. For an unknown id the screen stays open and unfilled. The loaded helper, also used by
 * TeamActivityTest, tells a downloaded image apart from the placeholder by sampling one pixel.
 */
package matches.csgo.cs.match.activities;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.csgo.tracker.R;

import matches.csgo.cs.match.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** The image has replaced the grey placeholder. */
    static boolean loaded(ImageView view) {
        // Pixel (1, 1) is sampled because the placeholder is one solid colour, so any other colour
        // there means the image has been replaced.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) != 0xFFE0E0E0;
    }

    @Test
    public void showsPlayerAndOpensTeammateAndTeam() throws Exception {
        final PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("ID_PLAYER", "3")).setup().get();
        // The adapter and all three images arrive separately, so the test waits for all four
        // before asserting.
        waitFor(() -> activity.adapter != null && loaded(activity.imgPlayer)
                && loaded(activity.imgCountryPlayer) && loaded(activity.imgTeamCountry));
        assertEquals("nyx", activity.getTitle().toString());
        // Joining the fourteen fields with "|" compares them in one assertion, so a mismatch shows
        // every field at once.
        String shown = "";
        for (TextView view : new TextView[] {activity.txtPlayerNick, activity.txtPlayerName, activity.txtAge,
                activity.txtCountry, activity.txtTeamName, activity.txtTotalKills, activity.txtHeadshot,
                activity.txtTotalDeaths, activity.txtKDRatio, activity.txtMapsPlayed, activity.txtRoundsPlayed,
                activity.txtAverageKillsPerRound, activity.txtAverageAssistsPerRound, activity.txtAverageDeathsPerRound}) {
            shown += view.getText() + "|";
        }
        assertEquals("nyx|Nils Holm|27|Sweden|Nova Five|3321|50.5|2651|1.25|141|3948|0.84|0.16|0.67|", shown);

        // Four teammates are listed; row 2 is "volt", whose tap must open player 4.
        assertEquals(4, activity.adapter.getCount());
        assertEquals("volt", ((TextView) activity.adapter.getView(2, null, activity.listviewPlayers)
                .findViewById(R.id.txtPrimary)).getText().toString());
        activity.listviewPlayers.performItemClick(null, 2, 0);
        assertEquals("4", shadowOf(activity).getNextStartedActivity().getStringExtra("ID_PLAYER"));
        // The team button opens the player's team, id 1.
        activity.btnToTeam.performClick();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("1", team.getStringExtra("TEAM_ID"));
    }

    @Test
    public void unknownPlayerLeavesTheScreenUpUnfilled() throws Exception {
        // Id 999 has no player, so the download fails.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("ID_PLAYER", "999")).setup().get();
        Backend.waitForAsyncTasks();
        // The screen must stay open, with the progress dialog gone and no players adapter.
        assertFalse(activity.isFinishing());
        assertFalse(activity.mProgressDialog.isShowing());
        assertEquals(null, activity.listviewPlayers.getAdapter());
    }
}
