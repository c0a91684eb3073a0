/*
 * Shows one team's statistics, roster and recent matches from a JSON backend, and lets the user
 * follow or unfollow the team from the toolbar. onCreate takes TEAM_ID from the intent extras and,
 * when the network check passes, starts DownloadJSON. That task shows a progress dialog and binds
 * views on the main thread, posts team_id and userid in the background, then fills the lists and
 * text views in onPostExecute. The menu setup polls every 250 ms until the download has stored the
 * follow state in UserFollow, then picks the heart icon. onClick_Favourite flips UserFollow and
 * sends an insert or delete through InsertUserToTeamAT. Fields such as mapTeam, UserFollow and
 * both lists are written on the background thread and read later on the main thread.
 */
package matches.csgo.cs.match.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.csgo.tracker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import matches.csgo.cs.match.Base_Activity;
import matches.csgo.cs.match.JSONfunctions;
import matches.csgo.cs.match.NavigationDrawerFragment;
import matches.csgo.cs.match.images.ImageLoader;
import matches.csgo.cs.match.list_adapters.ListViewAdapterHotMatches;
import matches.csgo.cs.match.list_adapters.ListviewAdapterTeams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends Base_Activity
{

    TextView txtTeamName, txtMapsPlayed, txtWDL, txtTotalKills, txtTotalDeads, txtRoundsPlayed, txtKDRatio, txtBestPlayer;
    TextView txtCountry;
    ImageView imgTeamLogo, imgTeamCountry, imgCountry;

    JSONObject jsonobject;
    JSONArray jsonarray;

    ListView listviewLastMatches, listviewPlayers;
    ProgressDialog mProgressDialog;

    ArrayList<HashMap<String, String>> arraylistPlayers;
    /**
     * Static, so it keeps the last team id across instances; if an intent arrives without extras
     * the previous team is loaded again.
     */
    public static String TEAM_ID = null;
    public static String PLAYER_NICKNAME = "PLAYER_NICKNAME";
    public static String PLAYER_ID = "PLAYER_ID";

    ArrayList<HashMap<String, String>> arraylistMatches;

    public static String MATCH_TEAM_1_NAME = "MATCH_TEAM_1_NAME";
    public static String MATCH_TEAM_2_NAME = "MATCH_TEAM_2_NAME";
    public static String MATCH_TEAM_1_RESULT = "MATCH_TEAM_1_RESULT";
    public static String MATCH_TEAM_2_RESULT = "MATCH_TEAM_2_RESULT";
    public static String MATCH_TEAM_1_COUNTRY = "MATCH_TEAM_1_COUNTRY";
    public static String MATCH_TEAM_2_COUNTRY = "MATCH_TEAM_2_COUNTRY";
    /**
     * The match rows are stored under the literal key "MATCH_LINK", so this constant doubles as
     * the lookup key in the match click handler; the other MATCH_ constants do not match the keys
     * used when parsing.
     */
    public static String MATCH_LINK = "MATCH_LINK";
    public static String MATCH_DATE = "MATCH_DATE";
    public static String MATCH_EVENT_NAME = "MATCH_EVENT_NAME";
    public static String MATCH_ID = "MATCH_ID";


    ImageLoader imageLoader;
    ListviewAdapterTeams adapter;
    ListViewAdapterHotMatches adapterMatches;
    String teamName;
    MenuItem itemFavourite;




    // Map
    HashMap<String, String> mapTeam;

    /**
     * Stays "-" until the download reads the "follow" field; "1" means followed and "0" not. Any
     * other value leaves the icon untouched and makes onClick_Favourite do nothing.
     */
    public String UserFollow = "-";

    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer,(DrawerLayout)findViewById(R.id.drawer_layout),toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            TEAM_ID = extras.getString("TEAM_ID");

        // Without network, downloadJson stays null, so the menu poller stops at its first check
        // and the screen stays empty apart from the toast.
        if(isNetworkAvailable() == true)
        {
            downloadJson = new DownloadJSON();
            downloadJson.execute();
            load_ad();
        }
        else
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
    }

    /**
     * Volatile because it is set in doInBackground on a worker thread and read by the Handler
     * runnable on the main thread.
     */
    private volatile boolean taskFinished = false;

    DownloadJSON downloadJson = null;

    //    findViewById
    public void findViews()
    {
        txtTeamName = (TextView)findViewById(R.id.txtTeamName);
        txtMapsPlayed = (TextView)findViewById(R.id.txtMapsPlayed);
        txtWDL = (TextView)findViewById(R.id.txtWDL);
        txtTotalKills = (TextView)findViewById(R.id.txtTotalKills);
        txtTotalDeads = (TextView)findViewById(R.id.txtTotalDeads);
        txtRoundsPlayed = (TextView)findViewById(R.id.txtRoundsPlayed);
        txtKDRatio = (TextView)findViewById(R.id.txtKDRatio);
        imgTeamCountry = (ImageView)findViewById(R.id.imgTeamCountry);
        imgTeamLogo = (ImageView)findViewById(R.id.imgTeamLogo);
        listviewLastMatches = (ListView)findViewById(R.id.listviewLastMatches);
        listviewPlayers = (ListView)findViewById(R.id.listviewPlayers);
        imgCountry = (ImageView)findViewById(R.id.imgCountry);
        txtCountry = (TextView)findViewById(R.id.txtCountry);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_team, menu);
        // Kept in a field because the delayed runnable and onClick_Favourite change its icon
        // later; both depend on this menu having been created first.
        itemFavourite = menu.findItem(R.id.action_favourite);

        // Created on the main thread, so the runnable runs there and may touch the menu item; the
        // first check comes 250 ms after the menu is built.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {
                // Look again in 250 ms until the download task has read the follow state; with no
                // download, or one that ended without it, the icon stays as it is
                if(taskFinished == false)
                {
                    if (downloadJson != null && downloadJson.getStatus() != AsyncTask.Status.FINISHED)
                        handler.postDelayed(this, 250);
                    return;
                }
                // taskFinished is set only after UserFollow was assigned, so the value read below
                // is the one from the server.
                Log.i("getStatus() END", "" + taskFinished);

                if (UserFollow.equals("1"))
                {
                    itemFavourite.setIcon(R.drawable.ic_favorite_black_24dp);
                }

                else if (UserFollow.equals("0"))
                {
                    itemFavourite.setIcon(R.drawable.ic_favorite_border_black_24dp);
                }

            }
        }, 250);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * With "0" a confirmation dialog comes first and only YES sends an insert; with "1" the delete
     * is sent at once without asking. In both cases the icon and UserFollow switch immediately
     * rather than after the server answers, and with "-" (download not done or failed) a tap does
     * nothing.
     */
    public boolean onClick_Favourite(MenuItem item)
    {


        if (UserFollow.equals("0"))
        {
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(TeamActivity.this);
            myAlertDialog.setTitle("Follow " + teamName);
            myAlertDialog.setMessage("App send a notification, before " + teamName + " will be playing next matches.");

            myAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            myAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The request runs in the background; its onPostExecute is empty, so the icon
                    // and UserFollow set here are not changed back if the request fails.
                    new InsertUserToTeamAT(user.getUserId(), TEAM_ID, "insert").execute();
                    itemFavourite.setIcon(R.drawable.ic_favorite_black_24dp);
                    UserFollow = "1";
                    dialog.dismiss();
                }
            });
            myAlertDialog.show();
        }

        else if (UserFollow.equals("1"))
        {
            new InsertUserToTeamAT(user.getUserId(), TEAM_ID, "delete").execute();
            itemFavourite.setIcon(R.drawable.ic_favorite_border_black_24dp);
            UserFollow = "0";
        }
        return true;
    }

    // ----------------------------------------------------------------------------------------
    // Async Task for inserting User to Team/removing User from Team
    // ----------------------------------------------------------------------------------------
    private class InsertUserToTeamAT extends AsyncTask<Void, Void, Void>
    {
        /**
         * Values are captured at construction, so the request uses the user, team and action
         * current at the moment of the tap.
         */
        String userId, teamId, action;

        public InsertUserToTeamAT(String userId, String teamId, String action)
        {
            this.userId = userId;
            this.teamId = teamId;
            this.action = action;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The action value is "insert" or "delete", as passed by onClick_Favourite.
            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("userid", userId);
            postMap.put("teamid", teamId);
            postMap.put("action", action);
            Log.d("InsertUserToTeamAT", userId + " " + teamId + " " + action);

            String url_insert_user_to_team = "http://tracker-backend.example/json/new/user_to_team.php";
            JSONObject json_insert = JSONfunctions.getJSONfromURL(url_insert_user_to_team, postMap);
            try
            {
                // The "response" field is only logged; a missing field throws JSONException, which
                // is logged and otherwise ignored.
                String response = json_insert.getString("response");
                Log.d("insert Uid Response", response);
            }
            catch (JSONException e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args)
        {

        }
    }




    // Download JSON file AsyncTask
    private class DownloadJSON extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is dismissed at the end of onPostExecute on both the failure and the
            // success path.
            mProgressDialog = new ProgressDialog(TeamActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
            // Binding the views here, before doInBackground starts, means they are ready by the
            // time onPostExecute fills them.
            findViews();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Both lists are created anew on each run, so results from an earlier download are not
            // mixed in.
            arraylistPlayers = new ArrayList<HashMap<String, String>>();
            arraylistMatches = new ArrayList<HashMap<String, String>>();

            HashMap<String, String> postMap = new HashMap<String, String>();
            postMap.put("team_id", TEAM_ID);
            postMap.put("userid", user.getUserId());

            // Retrieve JSON Objects from the given URL address
            String url = "http://tracker-backend.example/json/new/team.php";
            // jsonobject is reassigned inside the loop below to each team entry, so after parsing
            // it no longer holds the whole response.
            jsonobject = JSONfunctions.getJSONfromURL(url, postMap);

            try
            {

                // Every entry in "team" overwrites mapTeam, teamName and UserFollow, so the last
                // one wins, while players and matches from all entries pile up in the same two
                // lists. With an empty array, mapTeam keeps its earlier value (null on the first
                // load) and taskFinished stays false.
                jsonarray = jsonobject.getJSONArray("team");
                // Loop through the array elements

                for(int i = 0; i < jsonarray.length(); i++)
                {
                    jsonobject = jsonarray.getJSONObject(i);
                    // Creating a new HashMap
                    mapTeam = new HashMap<String, String>();
                    // Assigned before taskFinished so that the polling runnable, once it sees
                    // true, reads the server value.
                    UserFollow = jsonobject.getString("follow");
                    mapTeam.put("follow", jsonobject.getString("follow"));
                    taskFinished = true;
                    mapTeam.put("name", jsonobject.getString("name"));
                    teamName = jsonobject.getString("name");
                    mapTeam.put("id", jsonobject.getString("id"));
                    mapTeam.put("country", jsonobject.getString("country"));
                    mapTeam.put("maps_played", jsonobject.getString("maps_played"));
                    mapTeam.put("total_kills", jsonobject.getString("total_kills"));
                    mapTeam.put("total_deaths", jsonobject.getString("total_deaths"));
                    mapTeam.put("rounds_played", jsonobject.getString("rounds_played"));
                    // Combined into one display string; for example wins 10, draws 2 and losses 5
                    // give "10 / 2 / 5".
                    mapTeam.put("wdl", jsonobject.getString("wins") + " / " + jsonobject.getString("draws") + " / " + jsonobject.getString("losses"));
                    mapTeam.put("k_d_ratio", jsonobject.getString("k_d_ratio"));

                    JSONArray players_ar = jsonobject.getJSONArray("players");
                    for(int j = 0; j < players_ar.length(); j++)
                    {
                        JSONObject c = players_ar.getJSONObject(j);
                        // Creating a new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("PRIMARY_TEXT", c.getString("nickname"));
                        map.put("OBJECT_ID", c.getString("id"));
                        // The avatar address is built from the player id, so id 42 points at
                        // 42.jpg under the players path.
                        String url_player_photo = "http://tracker-backend.example/players/" + c.getString("id") + ".jpg";
                        map.put("AVATAR_URL", url_player_photo);
                        // Adding HashList to ArrayList
                        arraylistPlayers.add(map);
                    }

                    JSONArray matches_ar = jsonobject.getJSONArray("matches");
                    for(int k = 0; k < matches_ar.length(); k++)
                    {
                        JSONObject c = matches_ar.getJSONObject(k);
                        // Creating a new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // These keys differ from the MATCH_TEAM_ constants above; only the link
                        // key is also read back, by the match click handler.
                        map.put("MATCH_TEAM_01", c.getString("team_1_name"));
                        map.put("MATCH_TEAM_02", c.getString("team_2_name"));
                        map.put("MATCH_TEAM_01_COUNTRY", c.getString("team_1_country"));
                        map.put("MATCH_TEAM_02_COUNTRY", c.getString("team_2_country"));
                        map.put("MATCH_TEAM_01_RESULT", c.getString("team_1_total_result"));
                        map.put("MATCH_TEAM_02_RESULT", c.getString("team_2_total_result"));
                        map.put("MATCH_LINK", c.getString("link"));

                        // Adding HashList to ArrayList
                        arraylistMatches.add(map);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                mapTeam = null;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void args)
        {
            // No team was read: the screen is left unfilled
            if (mapTeam == null)
            {
                mProgressDialog.dismiss();
                return;
            }
            // Runs on the main thread after doInBackground, so the lists built there are complete.
            adapter = new ListviewAdapterTeams(TeamActivity.this, arraylistPlayers);
            listviewPlayers.setAdapter(adapter);
            LinearLayout.LayoutParams lpPlayers = (LinearLayout.LayoutParams) listviewPlayers.getLayoutParams();

            // Each player row is counted as 57 dp, so the list is sized to hold every row; for
            // example 5 players give 285 dp, passed through dpToPx before use.
            int heightOfItem = 57;
            lpPlayers.height = dpToPx(arraylistPlayers.size() * heightOfItem);
            listviewPlayers.setLayoutParams(lpPlayers);

            // Looks the view up again; findViews already bound it in onPreExecute.
            listviewLastMatches = (ListView)findViewById(R.id.listviewLastMatches);

            adapterMatches = new ListViewAdapterHotMatches(TeamActivity.this, arraylistMatches);
            listviewLastMatches.setAdapter(adapterMatches);

            LinearLayout.LayoutParams lpMatches = (LinearLayout.LayoutParams) listviewLastMatches.getLayoutParams();
            // Match rows are counted as 73 dp, so 4 matches give 292 dp before conversion.
            heightOfItem = 73;
            lpMatches.height = dpToPx(arraylistMatches.size() * heightOfItem);
            listviewLastMatches.setLayoutParams(lpMatches);

            listviewLastMatches.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
                {
                    try
                    {
                        Intent intent = new Intent(getApplicationContext(), MatchActivity.class);
                        // Position indexes arraylistMatches directly, which works because the
                        // adapter was built from that same list.
                        intent.putExtra("LINK", arraylistMatches.get(position).get(MATCH_LINK));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Log.e("itemclick", e.toString());
                    }
                }
            });

            listviewPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
                {
                    try
                    {
                        Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                        // Passes the player id stored as "OBJECT_ID" during parsing.
                        intent.putExtra("ID_PLAYER", arraylistPlayers.get(position).get("OBJECT_ID"));
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        Log.e("itemclick", e.toString());
                    }
                }
            });

            String title = mapTeam.get("name");
            setTitle(title);
            // HashMap order is unspecified, but each key writes to its own view, so the order of
            // the loop does not change the result.
            Iterator<String> iterator = mapTeam.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                String value =  mapTeam.get(key);

                switch(key)
                {
                    case "name":
                        txtTeamName.setText(value);
                        break;
                    case "maps_played":
                        txtMapsPlayed.setText(value);
                        break;
                    case "total_kills":
                        txtTotalKills.setText(value);
                        break;
                    case "total_deaths":
                        txtTotalDeads.setText(value);
                        break;
                    case "rounds_played":
                        txtRoundsPlayed.setText(value);
                        break;
                    case "k_d_ratio":
                        txtKDRatio.setText(value);
                        break;
                    case "wdl":
                        txtWDL.setText(value);
                        break;
                    case "id":
                        // The logo address is derived from the team id, so id 7 points at 7.png
                        // under the team images path.
                        String url_logo = "http://tracker-backend.example/img/teams/" + value + ".png";
                        imageLoader = new ImageLoader(getApplicationContext(),false);
                        imageLoader.DisplayImage(url_logo, imgTeamLogo);
                        break;
                    case "country":
                        String url_c_flag = "http://tracker-backend.example/flag/" + value + ".png";
                        // Spaces in the country name are encoded so that, for example, "United
                        // Kingdom" becomes "United%20Kingdom" in the URL; the same flag is then
                        // shown in two image views.
                        url_c_flag = url_c_flag.replace(" ", "%20");
                        imageLoader = new ImageLoader(getApplicationContext(),false);
                        imageLoader.DisplayImage(url_c_flag, imgCountry);
                        txtCountry.setText(value);
                        imageLoader.DisplayImage(url_c_flag, imgTeamCountry);
                        break;
                    // The follow state is shown by the menu poller, not here.
                    case "follow":
                        break;
                }

            }

            // Dismissed only after all views are filled, so the user never sees a half-filled
            // screen behind it.
            mProgressDialog.dismiss();
        }
    }

}
