/*
 * Tests the team follow flow under Robolectric: a first launch stores a generated user id and logs
 * one registration answer, a team screen's follow item asks through a dialog before following and
 * unfollows without asking, and the alarm-started service turns followed teams' upcoming matches
 * into notifications. openTeam, tapFavourite and fireAlarm are the shared steps, and each runs the
 * main looper or waits on Backend before the asserts read state. Progress is counted through the
 * log tag "insert Uid Response", which collects both registration and follow answers, so the
 * counts the tests wait for start from the registration's single entry.
 */
package matches.csgo.cs.match;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Toolbar;

import com.csgo.tracker.R;

import java.time.Duration;
import java.util.List;

import matches.csgo.cs.match.activities.ArchiveActivity;
import matches.csgo.cs.match.activities.MainActivity;
import matches.csgo.cs.match.activities.MatchActivity;
import matches.csgo.cs.match.activities.TeamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /**
     * Application context, taken in setUp and used for preferences and for the alarm and
     * notification services.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        // Backend.start runs before every test, ahead of any activity that downloads.
        Backend.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartRegistersTheUserOnce() throws Exception {
        // Setting up MainActivity is what creates and stores the user id read on the next line.
        Robolectric.setupActivity(MainActivity.class);
        final String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(User.refId, "");
        // Only checks that a long id was stored, not its exact value.
        assertTrue(userId.length() > 20);
        // The registration answer arrives asynchronously, so the test waits for exactly one log
        // entry before reading its message.
        waitFor(() -> ShadowLog.getLogsForTag("insert Uid Response").size() == 1);
        assertEquals("recorded " + userId, ShadowLog.getLogsForTag("insert Uid Response").get(0).msg);

        // Opening a second screen must neither register again nor replace the id; waiting for the
        // archive adapter lets any further registration land before the two checks below.
        final ListView archive = (ListView) Robolectric.setupActivity(ArchiveActivity.class).findViewById(R.id.listview);
        waitFor(() -> archive.getAdapter() != null);
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(context).getString(User.refId, ""));
        assertEquals(1, ShadowLog.getLogsForTag("insert Uid Response").size());
    }

    /**
     * Builds the team screen for the given id and returns only after the download has renamed it
     * and the menu has read the follow state.
     */
    private static TeamActivity openTeam(String teamId) throws Exception {
        final TeamActivity activity = Robolectric.buildActivity(TeamActivity.class,
                new Intent().putExtra("TEAM_ID", teamId)).setup().get();
        // The title stays at the app's default until the team's data has been applied, so a
        // changed title marks the download as finished.
        waitFor(() -> !"CS:GO Matches".contentEquals(activity.getTitle()));
        // The menu waits for the download's follow state in a Runnable posted 250 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * Reports which drawable resource the follow item's icon was created from, so a test can tell
     * the filled icon from the outlined one.
     */
    public static int favouriteIcon(TeamActivity activity) {
        return shadowOf(menu(activity).findItem(R.id.action_favourite).getIcon()).getCreatedFromResId();
    }

    private static android.view.Menu menu(TeamActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu();
    }

    /** Taps the follow item and, when it asks, answers the dialog with the given button. */
    private static void tapFavourite(TeamActivity activity, int answer) {
        // Counting dialogs first lets the check below find the new one even when earlier taps in
        // the same test left dialogs behind.
        int dialogs = ShadowDialog.getShownDialogs().size();
        menu(activity).performIdentifierAction(R.id.action_favourite, 0);
        // An answer of 0 means no dialog is expected, which is the unfollow path; any other value
        // is a DialogInterface button constant.
        if (answer != 0) {
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog title must name the team, taken from the activity title that openTeam
            // waited for.
            assertEquals("Follow " + activity.getTitle(), shadowOf(dialog).getTitle().toString());
            dialog.getButton(answer).performClick();
        }
        // Runs whatever the tap or the button posted to the main thread before the caller checks
        // the icon.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** User's registration and user_to_team.php's answers are logged under one tag. */
    private static void waitForFollowAnswers(final int count) throws Exception {
        // Because registration logs under the same tag, a count of 2 here means registration plus
        // one follow answer.
        waitFor(() -> ShadowLog.getLogsForTag("insert Uid Response").size() == count);
    }

    @Test
    public void followAndUnfollowATeam() throws Exception {
        TeamActivity team = openTeam("4");
        // One entry is the registration; the outlined icon shows the team is not followed yet.
        waitForFollowAnswers(1);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(team));
        // Confirming the dialog switches the icon at once, before the server's answer, which the
        // next wait then collects.
        tapFavourite(team, DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.ic_favorite_black_24dp, favouriteIcon(team));
        waitForFollowAnswers(2);

        // A fresh screen must read the follow back from the download, not from the earlier
        // activity.
        team = openTeam("4");
        assertEquals(R.drawable.ic_favorite_black_24dp, favouriteIcon(team));
        // Unfollowing asks nothing, so no dialog is expected.
        tapFavourite(team, 0);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(team));
        waitForFollowAnswers(3);
        // The third log entry, at index 2, is the unfollow answer.
        assertEquals("not following", ShadowLog.getLogsForTag("insert Uid Response").get(2).msg);

        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(openTeam("4")));
    }

    /** Fires the hourly alarm the way the system does: its broadcast reaches MyReceiver, which starts the service. */
    private MyAlarmService fireAlarm() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sends the PendingIntent of the next scheduled alarm, as the system would when the alarm
        // goes off.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        // Delivers the broadcast on the main looper, so that its receiver can start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the service is then left to its
        // asynchronous fetch, which the next line waits out.
        MyAlarmService service = Robolectric.buildService(MyAlarmService.class, started).create().startCommand(0, 1).get();
        Backend.waitForAsyncTasks();
        return service;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void followedTeamsUpcomingMatchesAreNotifiedOnTheAlarm() throws Exception {
        TeamActivity team = openTeam("1");
        tapFavourite(team, DialogInterface.BUTTON_POSITIVE);
        waitForFollowAnswers(2);

        // As in a process that the alarm has started, where no activity has been created.
        Base_Activity.user = null;
        // The service stops once it has posted, so the next alarm starts it and fetches again.
        assertTrue(shadowOf(fireAlarm()).isStoppedBySelf());
        List<Notification> notifications = notifications();
        // Two notifications are expected for the followed team's upcoming matches.
        assertEquals(2, notifications.size());
        // Each row holds a title prefix, the best-of text, the match link and the PendingIntent
        // request code expected for one notification.
        String[][] expected = {{"Nova Five vs Red Kestrel", "BO3", "/match/1201-five-vs-kestrel", "2310001"},
                {"Iron Lynx vs Nova Five", "BO1", "/match/1202-lynx-vs-five", "2310002"}};
        for (String[] match : expected) {
            Notification notification = null;
            for (Notification n : notifications) {
                // Matches notifications by title prefix because the order they were posted in is
                // not checked; if several match, the last one wins.
                if (n.extras.getString(Notification.EXTRA_TITLE).startsWith(match[0])) notification = n;
            }
            // Only the fixed start and end of the text are checked, since the countdown in between
            // depends on the current time.
            assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("Match will start in: "));
            assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith(match[1] + ", Spring Masters 2026"));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MatchActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(match[2], open.getStringExtra("LINK"));
            // Each match gets its own request code, so the two content intents stay distinct
            // PendingIntents.
            assertEquals(Integer.parseInt(match[3]), shadowOf(notification.contentIntent).getRequestCode());
        }
    }

    @Test
    public void declinedFollowOrNoFollowGivesNoNotification() throws Exception {
        TeamActivity team = openTeam("3");
        // Declining the dialog must leave the team unfollowed, both on this screen and on a
        // freshly opened one.
        tapFavourite(team, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(team));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favouriteIcon(openTeam("3")));

        // No team is followed in this test, so the alarm must post nothing.
        fireAlarm();
        assertEquals(0, notifications().size());
    }
}
