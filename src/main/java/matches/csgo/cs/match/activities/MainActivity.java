/*
 * Lists the matches from the hot_matches endpoint and opens a match's page when its row is tapped.
 * onCreate sets up the toolbar and drawer and, only when the network is available, starts
 * DownloadJSON and the ads. DownloadJSON fetches and parses on a background thread into arraylist,
 * which the inner task and the click handler share. On the UI thread it then sets the adapter and
 * dismisses the progress dialog. With no network the list never gets an adapter and only a toast
 * is shown.
 */
package matches.csgo.cs.match.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.csgo.tracker.R;

import java.util.ArrayList;
import java.util.HashMap;

import matches.csgo.cs.match.Base_Activity;
import matches.csgo.cs.match.JSONfunctions;
import matches.csgo.cs.match.NavigationDrawerFragment;
import matches.csgo.cs.match.list_adapters.ListViewAdapterHotMatches;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the matches that are live or still to come, soonest first.
 */
public class MainActivity extends Base_Activity {

    /**
     * These are the keys of each row's map; the adapter reads the fields under them, and the click
     * handler reads MATCH_LINK.
     */
    public static String MATCH_TEAM_01 = "MATCH_TEAM_01";
    public static String MATCH_TEAM_02 = "MATCH_TEAM_02";
    public static String MATCH_TEAM_01_COUNTRY = "MATCH_TEAM_01_COUNTRY";
    public static String MATCH_TEAM_02_COUNTRY = "MATCH_TEAM_02_COUNTRY";
    public static String MATCH_START = "MATCH_START";
    public static String MATCH_LINK = "MATCH_LINK";
    /**
     * The download task fills these, and the activity reads them afterwards, because the task is
     * an inner class of the activity.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    ProgressDialog mProgressDialog;
    ArrayList<HashMap<String, String>> arraylist;
    ListViewAdapterHotMatches adapter;
    ListView listview;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Material Design - Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Material Design - Navigation drawer
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp needs the layout set and the toolbar created first, since it finds the drawer view
        // and sets the toolbar's navigation icon.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        listview = (ListView) findViewById(R.id.listview);

        if (isNetworkAvailable()) {
            new DownloadJSON().execute();
            load_ad();
        } else {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs in three stages: onPreExecute and onPostExecute on the UI thread, doInBackground on a
     * worker.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list is made on each run, so onPostExecute always has a list to hand to the
            // adapter, even if it stays empty.
            arraylist = new ArrayList<>();
            String url = "http://backend.example/json/new/hot_matches.php";
            jsonobject = JSONfunctions.getJSONfromURL(url, new HashMap<String, String>());
            try {
                // If the request fails, getJSONfromURL returns an empty object, so this throws
                // JSONException and the list stays empty. If one entry lacks a field, the entries
                // before it are kept.
                jsonarray = jsonobject.getJSONArray("matches");

                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    // jsonobject is reused, first for the whole response and then for each entry
                    // in turn.
                    jsonobject = jsonarray.getJSONObject(i);
                    map.put(MATCH_LINK, jsonobject.getString("link"));
                    map.put(MATCH_TEAM_01, jsonobject.getString("team_1_name"));
                    map.put(MATCH_TEAM_02, jsonobject.getString("team_2_name"));
                    map.put(MATCH_TEAM_01_COUNTRY, jsonobject.getString("team_1_country"));
                    map.put(MATCH_TEAM_02_COUNTRY, jsonobject.getString("team_2_country"));
                    // The start time is stored as the string remainingTimeToMatch returns, not as
                    // the raw match_start.
                    map.put(MATCH_START, remainingTimeToMatch(jsonobject.getString("match_start")));

                    arraylist.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            adapter = new ListViewAdapterHotMatches(MainActivity.this, arraylist);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {
                    Intent myIntent = new Intent(getApplicationContext(), MatchActivity.class);
                    // The row position indexes arraylist directly, because the adapter shows the
                    // rows in list order. The link passed on is the raw value from the feed.
                    myIntent.putExtra("LINK", arraylist.get(position).get(MATCH_LINK));
                    startActivity(myIntent);
                }
            });
            // The dialog is dismissed only after the adapter and click handler are in place.
            mProgressDialog.dismiss();
        }
    }
}
