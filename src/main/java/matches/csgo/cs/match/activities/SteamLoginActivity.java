/*
 * Signs the user in with Steam's OpenID 2.0 login page, loaded in a WebView. The WebViewClient
 * lets every page load except one starting with RETURN_TO. For that one it takes the claimed id
 * from the query, keeps the part after the last slash as the Steam id, and starts SteamUserAT.
 * That task posts the Steam id and the user id to the backend and stores the reply's persona name
 * and avatar, then the id, in preferences. The activity then finishes, whatever the outcome.
 */
package matches.csgo.cs.match.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.csgo.tracker.R;

import java.util.HashMap;

import matches.csgo.cs.match.Base_Activity;
import matches.csgo.cs.match.JSONfunctions;
import matches.csgo.cs.match.User;

import org.json.JSONObject;

/**
 * Signs in through Steam's OpenID 2.0 page. Steam sends the WebView back to RETURN_TO with the
 * claimed id, whose last digits are the Steam id; its persona name and avatar come from the
 * backend and are kept in the user's preferences.
 */
public class SteamLoginActivity extends Base_Activity {

    /**
     * Serves both as the openid.return_to value and as the prefix that marks Steam's redirect
     * back.
     */
    static final String RETURN_TO = "http://backend.example/steam_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        setTitle("Steam login");

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load Steam's own pages as usual.
                if (!url.startsWith(RETURN_TO)) {
                    return false;
                }
                String claimedId = Uri.parse(url).getQueryParameter("openid.claimed_id");
                new SteamUserAT(claimedId.substring(claimedId.lastIndexOf('/') + 1)).execute();
                // Returning true keeps the WebView from loading the return address itself.
                return true;
            }
        });
        // identifier_select for both the claimed id and the identity lets Steam choose which
        // account signs in.
        webView.loadUrl(Uri.parse("https://steamcommunity.com/openid/login").buildUpon()
                .appendQueryParameter("openid.ns", "http://specs.openid.net/auth/2.0")
                .appendQueryParameter("openid.mode", "checkid_setup")
                .appendQueryParameter("openid.claimed_id", "http://specs.openid.net/auth/2.0/identifier_select")
                .appendQueryParameter("openid.identity", "http://specs.openid.net/auth/2.0/identifier_select")
                .appendQueryParameter("openid.return_to", RETURN_TO)
                .appendQueryParameter("openid.realm", "http://backend.example")
                .build().toString());
    }

    private class SteamUserAT extends AsyncTask<Void, Void, JSONObject> {
        String steamId;

        public SteamUserAT(String steamId) {
            this.steamId = steamId;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            HashMap<String, String> postMap = new HashMap<>();
            postMap.put("steamid", steamId);
            postMap.put("userid", user.getUserId());
            return JSONfunctions.getJSONfromURL("http://backend.example/json/new/steam_user.php", postMap);
        }

        @Override
        protected void onPostExecute(JSONObject steamUser) {
            try {
                // The Steam id is stored last. If the reply lacks personaname or avatar, getString
                // throws before the id is saved, so the drawer still shows the user as signed out.
                user.putStringToPreferences(User.refSteamPersonaName, steamUser.getString("personaname"));
                user.putStringToPreferences(User.refSteamAvatar, steamUser.getString("avatar"));
                user.putStringToPreferences(User.refSteamId, steamId);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            finish();
        }
    }
}
