/*
 * Shows the details of one match. onCreate stores the "LINK" intent extra in LINK and, when the
 * network is available, starts DownloadJSON. Its onPreExecute shows a progress dialog and caches
 * view references through findViews. doInBackground posts LINK to a JSON endpoint and flattens the
 * "match" array into mapMatch plus four lists of string maps: the players of each team, the
 * per-map results and the head-to-head matches. onPostExecute runs on the UI thread. It binds
 * those lists to adapters, sizes each ListView to its row count and fills the header views from
 * mapMatch. It also wires clicks that open player, team, event archive, stream or other match
 * screens. A null mapMatch is the signal that parsing failed, and the screen then stays unfilled.
 */
package matches.csgo.cs.match.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.csgo.tracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import matches.csgo.cs.match.Base_Activity;
import matches.csgo.cs.match.JSONfunctions;
import matches.csgo.cs.match.NavigationDrawerFragment;
import matches.csgo.cs.match.images.ImageLoader;
import matches.csgo.cs.match.list_adapters.ListViewAdapterHotMatches;
import matches.csgo.cs.match.list_adapters.ListViewAdapterMatchResults;
import matches.csgo.cs.match.list_adapters.ListviewAdapterTeams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences deprecation warnings anywhere in the class body, such as those for ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class MatchActivity extends Base_Activity {

    /**
     * Filled from the "LINK" extra in onCreate and read by doInBackground as the "link" post
     * parameter. Being static, it is shared by every MatchActivity instance, so it holds the value
     * from the most recently created one that received extras.
     */
    public static String LINK = null;
    public static String MATCH_ID = null;
    /**
     * MATCH_RESULT_MAP_NAME and MATCH_RESULT_RESULTS are the keys of each results row built in
     * doInBackground. The HEAD_ constants' string values do not match their names; for example,
     * HEAD_TEAM_1_NAME holds "MATCH_TEAM_1_NAME", so code that uses them gets those values.
     */
    public static String PLAYER_NICKNAME = "PLAYER_NICKNAME",
            PLAYER_ID = "PLAYER_ID",
            MATCH_RESULT_MAP_NAME = "MATCH_RESULT_MAP_NAME",
            MATCH_RESULT_RESULTS = "MATCH_RESULT_RESULTS",
            HEAD_TEAM_1_NAME = "MATCH_TEAM_1_NAME",
            HEAD_TEAM_2_NAME = "MATCH_TEAM_2_NAME",
            HEAD_TEAM_1_COUNTRY = "MATCH_TEAM_1_COUNTRY",
            HEAD_TEAM_2_COUNTRY = "MATCH_TEAM_2_COUNTRY",
            HEAD_TEAM_2_RESULT = "MATCH_TEAM_2_RESULT",
            HEAD_DATE = "MATCH_DATE",
            HEAD_LINK = "MATCH_LINK";
    ListView listviewPlayers01, listviewPlayers02, listviewResults, listviewHeadToHead;
    ListViewAdapterMatchResults adapterMatchResults;
    ImageLoader imageLoader;
    JSONObject jsonobject;
    JSONArray jsonarray;
    ProgressDialog mProgressDialog;
    /**
     * Each list is replaced with a new empty list at the start of doInBackground. Player rows use
     * the keys "PRIMARY_TEXT", "OBJECT_ID" and "AVATAR_URL". Head-to-head rows use keys starting
     * with "MATCH_". Click listeners index into these lists by row position, so the lists must
     * stay in step with the adapters built from them.
     */
    ArrayList<HashMap<String, String>> arraylistTeam01Players, arraylistTeam02Players, arraylistResults,
            arraylistHeadToHead;
    ListviewAdapterTeams adapterTeam01Players, adapterTeam02Players;
    ListViewAdapterHotMatches adapterHeadToHeadMatches;
    /**
     * Holds the last match object parsed in doInBackground, or null after a JSONException.
     * onPostExecute uses null as its failure flag. The click listeners read team and event ids
     * from it at click time, not when they are attached.
     */
    HashMap<String, String> mapMatch;
    TextView txtTeam01, txtTeam02, txtTime, txtEvent, txtBestOf, txtInfo, txtTeam1, txtTeam2;
    ImageView imgTeam01Flag, imgTeam02Flag;
    TableRow tableRow3Note;
    RelativeLayout btnLiveStream;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, otherwise they return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        this.setTitle("Match");

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar. The Up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // Hooks the navigation drawer fragment to the drawer layout and toolbar, so the drawer
        // toggle appears on this screen.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout),
                toolbar);

        // Get the match link from the intent
        Bundle extras = getIntent().getExtras();
        // Without extras, LINK keeps whatever the static field already held, which is null if no
        // MatchActivity has set it yet.
        if (extras != null) {
            LINK = extras.getString("LINK");
        }

        // isNetworkAvailable comes from Base_Activity. Without a connection only a toast is shown,
        // no download or retry happens, and the views keep their layout defaults.
        if (isNetworkAvailable()) {
            new DownloadJSON().execute();
            load_ad();
        } else {
            Toast.makeText(getApplicationContext(), "No internet connection",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Caches every view onPostExecute writes to. It is called from onPreExecute, so the fields are
     * set on the UI thread before the background work finishes and onPostExecute uses them.
     */
    public void findViews() {
        txtTeam01 = (TextView) findViewById(R.id.txtTeam01);
        txtTeam02 = (TextView) findViewById(R.id.txtTeam02);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtEvent = (TextView) findViewById(R.id.txtEvent);
        txtBestOf = (TextView) findViewById(R.id.txtBestOf);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtTeam1 = (TextView) findViewById(R.id.txtTeam1);
        txtTeam2 = (TextView) findViewById(R.id.txtTeam2);

        listviewResults = (ListView) findViewById(R.id.listviewResults);
        listviewPlayers01 = (ListView) findViewById(R.id.listviewPlayers01);
        listviewPlayers02 = (ListView) findViewById(R.id.listviewPlayers02);
        listviewHeadToHead = (ListView) findViewById(R.id.listviewHeadToHead);
        imgTeam01Flag = (ImageView) findViewById(R.id.imgTeam01Flag);
        imgTeam02Flag = (ImageView) findViewById(R.id.imgTeam02Flag);
        tableRow3Note = (TableRow) findViewById(R.id.tableRow3Note);
        btnLiveStream = (RelativeLayout) findViewById(R.id.btnLiveStream);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_match, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigate up when the Home/Up button is pressed
        if (item.getItemId() == android.R.id.home) {
            // navigateUpFromSameTask goes to the parent activity declared for this activity in the
            // manifest. The call still falls through to super for every item.
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }


    // Download JSON file AsyncTask

    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground starts. That is why the dialog and the view
         * lookups are done here and not in the background.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(MatchActivity.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
            // Must come before onPostExecute, which dereferences these view fields without
            // checking them.
            findViews();
        }

        /**
         * Runs off the UI thread, so it only builds data structures. All view updates are left to
         * onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Create an array
            arraylistTeam01Players = new ArrayList<>();
            arraylistTeam02Players = new ArrayList<>();
            arraylistResults = new ArrayList<>();
            arraylistHeadToHead = new ArrayList<>();
            // Retrieve JSON Objects from the given URL address
            HashMap<String, String> postMap = new HashMap<>();
            // The endpoint receives the match link as a single post field named "link". If LINK is
            // null, that null is what gets put in the map.
            postMap.put("link", LINK);
            // Reuses the jsonobject field. It holds the whole response here and is then
            // overwritten with each match element inside the loop.
            jsonobject = JSONfunctions
                    .getJSONfromURL(
                            "http://matches-api.example/json/new/match.php",
                            postMap);

            // One missing key stops parsing at that point; the match is then dropped and the
            // screen is left unfilled.
            try {
                // Locate the array name in JSON
                jsonarray = jsonobject.getJSONArray("match");

                // If "match" has several elements, the player, result and head-to-head lists
                // gather rows from all of them, while mapMatch ends up holding only the last one.
                // If the array is empty, mapMatch keeps its earlier value, which is null on a
                // first load, and onPostExecute bails out.
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrive JSON Objects
                    mapMatch = new HashMap<>();
                    // Every getString here throws JSONException when its key is absent. One
                    // missing field jumps straight to the catch below and discards the whole
                    // match.
                    mapMatch.put("id", jsonobject.getString("id"));
                    mapMatch.put("title", jsonobject.getString("title"));
                    mapMatch.put("link", jsonobject.getString("link"));
                    mapMatch.put("match_start", jsonobject.getString("match_start"));
                    mapMatch.put("team_1_id", jsonobject.getString("team_1_id"));
                    mapMatch.put("team_2_id", jsonobject.getString("team_2_id"));
                    mapMatch.put("best_of", jsonobject.getString("best_of"));
                    mapMatch.put("event", jsonobject.getString("event"));
                    mapMatch.put("status", jsonobject.getString("status"));
                    mapMatch.put("team_1_total_result", jsonobject.getString("team_1_total_result"));
                    mapMatch.put("team_2_total_result", jsonobject.getString("team_2_total_result"));
                    mapMatch.put("additional_info", jsonobject.getString("additional_info"));
                    mapMatch.put("event_name", jsonobject.getString("event_name"));
                    mapMatch.put("team_1_name", jsonobject.getString("team_1_name"));
                    mapMatch.put("team_2_name", jsonobject.getString("team_2_name"));
                    mapMatch.put("team_1_country", jsonobject.getString("team_1_country"));
                    mapMatch.put("team_2_country", jsonobject.getString("team_2_country"));
                    mapMatch.put("stream", jsonobject.getString("stream"));

                    // Get team_1_players object;
                    JSONArray playersAr01 = jsonobject.getJSONArray("players_1");
                    for (int j = 0; j < playersAr01.length(); j++) {
                        JSONObject player = playersAr01.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("PRIMARY_TEXT", player.getString("nickname"));
                        map.put("OBJECT_ID", player.getString("id"));
                        // The avatar address is built from the player id alone. For example, id
                        // "42" gives a path ending in "/players/42.jpg".
                        map.put("AVATAR_URL", "http://matches-api.example/players/" + player.getString("id") + ".jpg");
                        arraylistTeam01Players.add(map);
                    }

                    // Get team_2_players object;
                    JSONArray playersAr02 = jsonobject.getJSONArray("players_2");
                    // Logs how many team 2 players arrived, as a debugging aid.
                    Log.d("playersAr02Size", playersAr02.length() + "");
                    for (int j = 0; j < playersAr02.length(); j++) {
                        JSONObject player = playersAr02.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("PRIMARY_TEXT", player.getString("nickname"));
                        map.put("OBJECT_ID", player.getString("id"));
                        map.put("AVATAR_URL", "http://matches-api.example/players/" + player.getString("id") + ".jpg");
                        arraylistTeam02Players.add(map);
                    }

                    // Get match results object;
                    JSONArray matchResults = jsonobject.getJSONArray("results");
                    for (int j = 0; j < matchResults.length(); j++) {
                        JSONObject result = matchResults.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(MATCH_RESULT_MAP_NAME, result.getString("map_name"));
                        // Builds a line of the form total, first half, second half. For example,
                        // totals 16 and 14, first half 9 and 6, and second half 7 and 8 give
                        // "16:14 (9:6) (7:8) ", with a trailing space.
                        String res = result.getString("team_1_total") + ":" + result.getString("team_2_total") + " (" +
                                result.getString("team_1_first_half") + ":" + result.getString("team_2_first_half") + ") "
                                + "(" + result.getString("team_1_second_half") + ":" + result.getString("team_2_second_half") + ") ";
                        String over_team_1 = result.getString("team_1_overtime");
                        String over_team_2 = result.getString("team_2_overtime");
                        // The overtime pair is appended only when at least one side is not the
                        // exact string "0". For example, "3" and "0" add "(3:0)", while "0" and
                        // "0" add nothing. The comparison is textual, so a value such as "00"
                        // counts as non-zero.
                        if (!over_team_1.equals("0") || !over_team_2.equals("0")) {
                            res += "(" + over_team_1 + ":" + over_team_2 + ")";
                        }
                        map.put(MATCH_RESULT_RESULTS, res);
                        arraylistResults.add(map);
                    }

                    // Get head_to_head matches object;
                    JSONArray headToHead = jsonobject.getJSONArray("headtohead");
                    for (int j = 0; j < headToHead.length(); j++) {
                        JSONObject match = headToHead.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("MATCH_TEAM_01", match.getString("team_1_name"));
                        map.put("MATCH_TEAM_02", match.getString("team_2_name"));
                        map.put("MATCH_TEAM_01_COUNTRY", match.getString("team_1_country"));
                        map.put("MATCH_TEAM_02_COUNTRY", match.getString("team_2_country"));
                        map.put("MATCH_TEAM_01_RESULT", match.getString("team_1_total_result"));
                        map.put("MATCH_TEAM_02_RESULT", match.getString("team_2_total_result"));
                        map.put("MATCH_LINK", match.getString("link"));
                        arraylistHeadToHead.add(map);
                    }
                }

            } catch (JSONException e) {
                // Lists that were partly filled before the failure keep their rows. Setting
                // mapMatch to null is what makes onPostExecute skip them all.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                mapMatch = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // On failure or with no match, only the dialog is dismissed. The lists and views stay
            // unbound.
            if (mapMatch == null) {
                mProgressDialog.dismiss();
                return;
            }
            // Pass the results into ListViewAdapter.java
            adapterTeam01Players = new ListviewAdapterTeams(MatchActivity.this,
                    arraylistTeam01Players);
            // Binds the Adapter to the ListView
            listviewPlayers01.setAdapter(adapterTeam01Players);
            // set listViewPlayers Height dynamically
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listviewPlayers01.getLayoutParams();
            // Each player row is given a fixed 57 dp, and the list's height is set to rows × 57 dp
            // so it is tall enough to show every row at once. For example, 5 players give 285 dp,
            // which dpToPx from Base_Activity converts to pixels for the screen density.
            final int heightOfItem = 57;
            lp.height = dpToPx(arraylistTeam01Players.size() * heightOfItem);
            listviewPlayers01.setLayoutParams(lp);

            // Pass the results into ListViewAdapter.java
            adapterTeam02Players = new ListviewAdapterTeams(MatchActivity.this,
                    arraylistTeam02Players);
            // Binds the Adapter to the ListView
            listviewPlayers02.setAdapter(adapterTeam02Players);
            // set listViewPlayers Height dynamically
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) listviewPlayers02.getLayoutParams();
            // Team 2's list uses the same 57 dp row height. The cast to LinearLayout.LayoutParams
            // requires the list's parent to be a LinearLayout.
            lp1.height = dpToPx(arraylistTeam02Players.size() * heightOfItem);
            listviewPlayers02.setLayoutParams(lp1);

            // Capture button clicks on ListView01 items
            listviewPlayers01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long id) {

                    try {
                        // Send the player object_id
                        Intent intent = new Intent(getApplicationContext(),
                                PlayerActivity.class);
                        intent.putExtra("ID_PLAYER", arraylistTeam01Players.get(position).get("OBJECT_ID"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("itemclick", e.toString());
                    }
                }
            });
            // Capture button clicks on ListView02 items
            listviewPlayers02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long id) {

                    try {
                        // Send the player object_id
                        Intent intent = new Intent(getApplicationContext(),
                                PlayerActivity.class);
                        intent.putExtra("ID_PLAYER", arraylistTeam02Players.get(position).get("OBJECT_ID"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("itemclick", e.toString());
                    }
                }
            });

            // Pass the results into ListViewAdapter.java
            adapterMatchResults = new ListViewAdapterMatchResults(MatchActivity.this,
                    arraylistResults);
            // Binds the Adapter to the ListView
            listviewResults.setAdapter(adapterMatchResults);
            // set listviewResults Height dynamically
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) listviewResults.getLayoutParams();
            // Results rows share the 57 dp height. With no results the list collapses to 0 dp, and
            // its header is hidden just below.
            lp2.height = dpToPx(arraylistResults.size() * heightOfItem);
            listviewResults.setLayoutParams(lp2);

            // hide results header text
            if (arraylistResults.size() == 0) {
                TextView txtResultsHeader = (TextView) findViewById(R.id.txtResultsHeader);
                txtResultsHeader.setVisibility(View.GONE);
            }

            // Pass the results into ListViewAdapter.java
            adapterHeadToHeadMatches = new ListViewAdapterHotMatches(MatchActivity.this,
                    arraylistHeadToHead);
            // Binds the Adapter to the ListView
            listviewHeadToHead.setAdapter(adapterHeadToHeadMatches);
            // set listViewHeadToHead Height dynamically
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) listviewHeadToHead.getLayoutParams();
            // Head-to-head rows are taller, at 73 dp each. For example, 3 past matches give 219 dp
            // before the pixel conversion.
            final int heightOfItem3 = 73;
            lp3.height = dpToPx(arraylistHeadToHead.size() * heightOfItem3);
            listviewHeadToHead.setLayoutParams(lp3);

            // hide header "Head to Head matches" text
            if (arraylistHeadToHead.size() == 0) {
                // Hides the head-to-head header the same way when there are no past meetings.
                TextView txtHeaderHeadTohead = (TextView) findViewById(R.id.txtHeaderHeadTohead);
                txtHeaderHeadTohead.setVisibility(View.GONE);
            }

            // A tap opens a new MatchActivity with that row's link as "LINK". The new instance
            // overwrites the static LINK in its onCreate and downloads the other match.
            listviewHeadToHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long id) {

                    try {
                        // Send the match link to MatchActivity
                        Intent intent = new Intent(getApplicationContext(),
                                MatchActivity.class);
                        intent.putExtra("LINK", arraylistHeadToHead.get(position).get(TeamActivity.MATCH_LINK));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("itemclick", e.toString());
                    }
                }
            });

            // Set strings from mapMatch into textviews
            String title = mapMatch.get("team_1_name") + " vs " + mapMatch.get("team_2_name");
            setTitle(title);
            // HashMap iteration order is unspecified, so each case below reads any other values it
            // needs, such as status, match_start and totals, directly from mapMatch. It never
            // relies on another case having run first.
            for (Iterator<String> iterator = mapMatch.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = mapMatch.get(key);
                switch (key) {
                    case "stream":
                        // The stream button is shown only when a stream value exists and the
                        // status is not "Match over". Otherwise it keeps its visibility from the
                        // layout.
                        if (!value.isEmpty() && !mapMatch.get("status").equals("Match over")) {
                            btnLiveStream.setVisibility(View.VISIBLE);
                            btnLiveStream.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Open the live stream with its channel and link
                                        Intent i = new Intent(getApplicationContext(),
                                                WatchMatchActivity.class);
                                        // The channel comes from the stream link's "channel" query
                                        // parameter and is null if the link has none. The full
                                        // link is passed along as well.
                                        Uri uri = Uri.parse(value);
                                        String channel = uri.getQueryParameter("channel");
                                        i.putExtra("CHANNEL", channel);
                                        i.putExtra("STREAM_LINK", value);
                                        startActivity(i);
                                    } catch (Exception e) {
                                        Log.e("CHANNEL EX", e.toString());
                                    }
                                }
                            });
                        }
                        break;
                    case "team_1_name":
                        String team_1_total_result = "";
                        // The total in parentheses is shown only for finished matches, for example
                        // "Team A (2)". Before the end it shows the name followed by a single
                        // space.
                        if (mapMatch.get("status").equals("Match over")) {
                            team_1_total_result = "(" + mapMatch.get("team_1_total_result") + ")";
                        }
                        txtTeam01.setText(value + " " + team_1_total_result);
                        // The players section header reuses the same team name, for example
                        // "PLAYERS OF Team A".
                        txtTeam1.setText("PLAYERS OF " + value);
                        break;
                    case "team_2_name":
                        String team_2_total_result = "";
                        if (mapMatch.get("status").equals("Match over")) {
                            team_2_total_result = "(" + mapMatch.get("team_2_total_result") + ")";
                        }
                        txtTeam02.setText(value + " " + team_2_total_result);
                        txtTeam2.setText("PLAYERS OF " + value);
                        break;
                    case "event_name":
                        txtEvent.setText(value);
                        break;
                    case "best_of":
                        txtBestOf.setText(value);
                        break;
                    case "status":
                        String status = value;
                        String time = "";
                        String matchStartText = mapMatch.get("match_start");

                        // matchStarted comes from Base_Activity. If the match has started and the
                        // status is neither "Live" nor "Match over", time stays empty and the view
                        // shows "status: " with nothing after it.
                        if (matchStarted(matchStartText)) {
                            switch (status) {
                                case "Live": {
                                    Date matchStart = null, currentTime = null;
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
                                    // Appending " +0200" makes match_start parse as a fixed UTC+2
                                    // time. This pattern needs Base_Activity.getDateTime to return
                                    // the same "yyyy-MM-dd HH:mm:ss Z" layout, including a zone.
                                    String strMatchStart = mapMatch.get("match_start") + " +0200";
                                    String strNow = Base_Activity.getDateTime();
                                    try {
                                        matchStart = format1.parse(strMatchStart);
                                        currentTime = format1.parse(strNow);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The difference in milliseconds is divided by 1000 because
                                    // formatElapsedTime takes seconds. For example, a start of
                                    // 18:00:00 and a current time of 19:05:30 give 3930 s,
                                    // formatted as "1:05:30" before covertRemTime and the " ago"
                                    // suffix are applied.
                                    time = DateUtils.formatElapsedTime((currentTime.getTime() - matchStart.getTime()) / 1000);
                                    time = covertRemTime(time) + " ago";
                                    break;
                                }
                                case "Match over":
                                    // Finished matches show their start time through
                                    // formatDateTimeZ, with a pattern that has no zone, in place
                                    // of an elapsed time.
                                    time = formatDateTimeZ(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), null, matchStartText);
                                    break;
                            }
                        } else {
                            Date matchStart = null, currentTime = null;
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
                            String strMatchStart = mapMatch.get("match_start") + " +0200";
                            String strNow = Base_Activity.getDateTime();
                            try {
                                matchStart = format1.parse(strMatchStart);
                                currentTime = format1.parse(strNow);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Matches not yet started count down instead, as start minus now. For
                            // example, 90 seconds to go formats as "01:30", which is then passed
                            // through covertRemTime and prefixed with "in ".
                            time = DateUtils.formatElapsedTime((matchStart.getTime() - currentTime.getTime()) / 1000);
                            time = "in " + covertRemTime(time);
                        }
                        // The final line reads "status: time", for example "Live: ... ago".
                        txtTime.setText(status + ": " + time);
                        break;
                    case "additional_info":
                        txtInfo.setText(value);
                        // The note text is always set, but its whole table row is removed when
                        // there is no additional info.
                        if (value.isEmpty()) {
                            tableRow3Note.setVisibility(View.GONE);
                        }
                        break;
                    case "team_1_country":
                        String url_flag_team_1 = "http://matches-api.example/flag/" + value + ".png";
                        // Spaces in country names are percent-encoded, so a value such as "United
                        // Kingdom" gives a usable image address.
                        url_flag_team_1 = url_flag_team_1.replace(" ", "%20");
                        imageLoader = new ImageLoader(getApplicationContext());
                        imageLoader.DisplayImage(url_flag_team_1, imgTeam01Flag);
                        break;
                    case "team_2_country":
                        String url_flag_team_2 = "http://matches-api.example/flag/" + value + ".png";
                        url_flag_team_2 = url_flag_team_2.replace(" ", "%20");
                        // A fresh ImageLoader is created for each flag. The field keeps only the
                        // last one.
                        imageLoader = new ImageLoader(getApplicationContext());
                        imageLoader.DisplayImage(url_flag_team_2, imgTeam02Flag);
                        break;
                }
                // handle onClick for LL team01
                LinearLayout llTeam01 = (LinearLayout) findViewById(R.id.llTeam01);
                llTeam01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send the team id
                        Intent intent = new Intent(getApplicationContext(),
                                TeamActivity.class);
                        intent.putExtra("TEAM_ID", mapMatch.get("team_1_id"));
                        startActivity(intent);
                    }
                });
                // handle onClick for LL team02
                LinearLayout llTeam02 = (LinearLayout) findViewById(R.id.llTeam02);
                // The same applies to team 2: the last listener attached wins, and it passes
                // team_2_id to TeamActivity as "TEAM_ID".
                llTeam02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send the team id
                        Intent intent = new Intent(getApplicationContext(),
                                TeamActivity.class);
                        intent.putExtra("TEAM_ID", mapMatch.get("team_2_id"));
                        startActivity(intent);
                    }
                });
                // handle onClick for txtEvent
                TextView txtEvent = (TextView) findViewById(R.id.txtEvent);
                txtEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send the event id and event name
                        Intent intent = new Intent(getApplicationContext(),
                                ArchiveActivity.class);
                        intent.putExtra("EVENT_ID", mapMatch.get("event"));
                        intent.putExtra("EVENT_NAME", mapMatch.get("event_name"));
                        startActivity(intent);
                    }
                });

            }


            // Close the progressdialog
            mProgressDialog.dismiss();
        }
    }

}
