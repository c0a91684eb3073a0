/*
 * Tests the drawer, Steam sign-in and sign-out, ads and the live-stream button, all with
 * Robolectric against the backend. Each test builds real activities and clicks views, then reads
 * the started intents, views and Base_Activity.user to check the result. Work done on background
 * threads is awaited with Backend.waitFor, which keeps idling the main looper until a condition
 * holds.
 */
package matches.csgo.cs.match;

import static matches.csgo.cs.match.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.csgo.tracker.R;

import matches.csgo.cs.match.activities.ArchiveActivity;
import matches.csgo.cs.match.activities.MainActivity;
import matches.csgo.cs.match.activities.MatchActivity;
import matches.csgo.cs.match.activities.SteamLoginActivity;
import matches.csgo.cs.match.activities.WatchMatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The backend process starts only once, but the phone-state permission is granted again before
     * every test.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Pops the next intent the activity started and checks its target class. If the activity
     * started nothing, intent is null and the assertion line fails.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void navigationButtonTogglesTheDrawerWhoseRowsOpenMatchesAndArchive() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.app_bar);
        View navigation = null;
        // The toolbar's navigation button is its ImageButton child; the loop keeps the last one it
        // finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) navigation = toolbar.getChildAt(i);
        }
        View drawer = activity.findViewById(R.id.fragment_navigation_drawer);
        // setUp closes the drawer at once, so it starts out hidden.
        assertEquals(View.GONE, drawer.getVisibility());
        navigation.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        navigation.performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        ListView rows = (ListView) drawer.findViewById(R.id.drawerList);
        assertEquals("Archive", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.listText)).getText().toString());
        rows.performItemClick(null, 1, 1);
        // The Archive row starts ArchiveActivity with no extras.
        assertNull(next(activity, ArchiveActivity.class).getExtras());
        rows.performItemClick(null, 0, 0);
        // Row 0 starts MainActivity again, even from MainActivity itself.
        next(activity, MainActivity.class);
    }

    @Test
    public void steamSignInShowsTheSteamUserInTheDrawer() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        assertEquals(View.GONE, activity.findViewById(R.id.steamUserInfoHolder).getVisibility());
        activity.findViewById(R.id.steamLoginBtn).performClick();

        final SteamLoginActivity login = Robolectric.buildActivity(SteamLoginActivity.class,
                next(activity, SteamLoginActivity.class)).setup().get();
        // Pausing and stopping main now means its later restart runs the drawer's onResume again,
        // with the new sign-in.
        main.pause().stop();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page.startsWith("https://steamcommunity.com/openid/login?"));
        assertTrue(page.contains("checkid_setup"));
        // Steam's part: after sign-in it sends the WebView back to the return_to address.
        String returnTo = android.net.Uri.parse(page).getQueryParameter("openid.return_to");
        assertTrue(returnTo.startsWith("http://backend.example/"));
        // Calls the client the way Steam's redirect would. The claimed id is URL-encoded in the
        // query, and true means the WebView did not load the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, returnTo
                + "?openid.mode=id_res&openid.claimed_id=https%3A%2F%2Fsteamcommunity.com%2Fopenid%2Fid%2F76561197960287930"));
        // The activity finishes in SteamUserAT's onPostExecute, so waitFor idles the looper until
        // the backend's answer has been handled.
        waitFor(login::isFinishing);
        assertEquals("76561197960287930", Base_Activity.user.getSteamId());

        main.restart().start().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.steamLoginBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.steamUserInfoHolder).getVisibility());
        // "FragTester" is the persona name the backend returns for this Steam id.
        assertEquals("FragTester", ((TextView) activity.findViewById(R.id.steamPersonaName)).getText().toString());
        final ImageView avatar = (ImageView) activity.findViewById(R.id.steamAvatar);
        // The placeholder is a resource drawable; only the downloaded avatar is set as a bitmap,
        // so a BitmapDrawable shows that the download finished.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void logoutAsksAndOnYesSignsOut() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // These are stored after the first activity exists, and a second one is built so that its
        // drawer's onResume reads them.
        Base_Activity.user.putStringToPreferences(User.refSteamId, "76561197960287930");
        Base_Activity.user.putStringToPreferences(User.refSteamPersonaName, "FragTester");
        activity = Robolectric.setupActivity(MainActivity.class);
        View holder = activity.findViewById(R.id.steamUserInfoHolder);
        assertEquals(View.VISIBLE, holder.getVisibility());

        // "No" comes first, so the user is still signed in when "Yes" is tried. The same holder
        // and preferences carry over from one pass to the next.
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int answer : answers) {
            ((ViewGroup) holder).getChildAt(2).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Log out", shadowOf(dialog).getTitle().toString());
            dialog.getButton(answer).performClick();
            // Idling runs any work the dialog's button posted before the state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            boolean signedIn = answer == DialogInterface.BUTTON_NEGATIVE;
            assertEquals(signedIn ? "76561197960287930" : "", Base_Activity.user.getSteamId());
            assertEquals(signedIn ? "FragTester" : "", Base_Activity.user.getSteamPersonaName());
            assertEquals(signedIn ? View.VISIBLE : View.GONE, holder.getVisibility());
            assertEquals(signedIn ? View.GONE : View.VISIBLE, activity.findViewById(R.id.steamLoginBtn).getVisibility());
        }
    }

    @Test
    public void adsLoadUnlessDisallowed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // "Ad" is the text the ad view shows once the ad has loaded.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        // With ads disallowed, a newly built activity hides the ad holder and leaves its text
        // empty.
        Base_Activity.user.putStringToPreferences(User.refAllowedAds, "false");
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void liveMatchStreamButtonOpensTheStream() throws Exception {
        // The match page loads its data in the background, so the stream button becomes visible
        // only once that data has arrived.
        final MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
                new Intent().putExtra("LINK", "/match/1101-kestrel-vs-lynx")).setup().get();
        final View streamButton = match.findViewById(R.id.btnLiveStream);
        waitFor(() -> streamButton.getVisibility() == View.VISIBLE);
        streamButton.performClick();

        WatchMatchActivity watch = Robolectric.buildActivity(WatchMatchActivity.class,
                next(match, WatchMatchActivity.class)).setup().get();
        assertEquals("kestrelcast", watch.getTitle().toString());
        WebView webView = (WebView) watch.findViewById(R.id.webView);
        // The channel from the match data becomes both the title and part of the stream address
        // loaded into the WebView.
        assertEquals("http://www.twitch.tv/?channel=kestrelcast", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
