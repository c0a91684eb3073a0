/*
 * Shows a paged list of past matches from the backend. Filters are an event id from the intent
 * extras, a date chosen in a picker, and sort and team strings. onCreate starts DownloadJSON,
 * which replaces the shared arraylist and installs a new adapter and click handler. Scrolling near
 * the end of the list triggers LoadMoreJSON, which moves offset forward by limit and appends the
 * next page to the same list. searchMatches resets offset and reloads the first page with the
 * current filters. Both tasks share the jsonobject and jsonarray fields, and tapping a row opens
 * MatchActivity with that row's link.
 */
package matches.csgo.cs.match.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.csgo.tracker.R;

import java.util.ArrayList;
import java.util.HashMap;

import matches.csgo.cs.match.Base_Activity;
import matches.csgo.cs.match.DatePickerFragment;
import matches.csgo.cs.match.EndlessScrollListener;
import matches.csgo.cs.match.JSONfunctions;
import matches.csgo.cs.match.NavigationDrawerFragment;
import matches.csgo.cs.match.list_adapters.ListViewAdapterHotMatches;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveActivity extends Base_Activity implements DatePickerFragment.TheListener {

    /**
     * limit is the page size for scroll loads, and offset is the start of the last page requested.
     * DownloadJSON sends neither, so the backend decides the first page size; the first scroll
     * load then asks for offset 20, the next for 40, and so on.
     */
    public Integer limit = 20;
    public Integer offset = 0;
    /**
     * Filters copied into each task. In this class only date (returnDate) and event (extras) ever
     * change; sort and team stay "".
     */
    public String sort = "";
    public String date = "";
    public String team = "";
    public String event = "";
    /**
     * Scratch fields shared by both tasks; in the loops, jsonobject is overwritten with each array
     * element.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    ProgressDialog mProgressDialog;
    /**
     * Rows shown by adapter. DownloadJSON replaces this list and LoadMoreJSON appends to it.
     */
    ArrayList<HashMap<String, String>> arraylist;
    ArrayList<HashMap<String, String>> arraylistSearch;
    ListViewAdapterHotMatches adapter;
    ListViewAdapterHotMatches adapterSearch;
    ListView listview;
    ListView listviewSearch;
    private MenuItem mSearchAction;
    private SearchView mSearchView;
    private RelativeLayout listviewSearchHolder;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        // Get the intent extras
        Bundle extras = getIntent().getExtras();
        // Without extras, event stays "" (no event filter) and the default title is kept.
        if(extras != null) {
            // Get event id
            event = extras.getString("EVENT_ID");
            Log.d("BUNDLE", extras.getString("EVENT_ID") + " " + extras.getString("EVENT_NAME"));
            setTitle(extras.getString("EVENT_NAME"));
        }

        // Material Design - Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Material Design - Navigation drawer
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        findViews();

        // Without a network, no task runs and no scroll listener is set, so the list stays empty
        // until searchMatches is called.
        if (isNetworkAvailable()) {
            new DownloadJSON(sort, date, event, team).execute();  // zpracuju pozadavek a naplnim daty

            listview.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // offset is advanced before the request, and String.valueOf fixes its value
                    // into the task, so later scrolls do not change a request already running.
                    offset = offset + limit;
                    new LoadMoreJSON(String.valueOf(offset), String.valueOf(limit), sort, date, event, team).execute();// zpracuju pozadavek a naplnim daty
                }
            });
            load_ad();
        } else {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /** Init views */
    private void findViews() {
        listview = (ListView) findViewById(R.id.listview);
        listviewSearch = (ListView) findViewById(R.id.listviewSearch);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listviewSearchHolder = (RelativeLayout) findViewById(R.id.listviewSearchHolder);
    }

    @Override
    public void returnDate(String date) {
        this.date = date;
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void searchMatches(View v) {
        // Resetting offset makes the next scroll load ask for limit again (20), matching a fresh
        // first page.
        offset = 0;
        new DownloadJSON(sort, date, event, team).execute(); // zpracuju pozadavek a naplnim daty
    }

    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        /**
         * These shadow the activity's filter fields, so a running task keeps the values it was
         * created with.
         */
        String sort = "";
        String date = "";
        String event = "";
        String team = "";

        public DownloadJSON(String sort) {
            this.sort = sort;
        }

        public DownloadJSON(String sort, String date) {
            this.sort = sort;
            this.date = date;
        }

        public DownloadJSON(String sort, String date, String event, String team) {
            this.sort = sort;
            this.date = date;
            this.event = event;
            this.team = team;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog each run, which onPostExecute dismisses.
            mProgressDialog = new ProgressDialog(ArchiveActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is replaced off the UI thread. The old adapter keeps the previous list
            // until onPostExecute installs a new adapter.
            arraylist = new ArrayList<>();
            HashMap<String, String> postMap = new HashMap<>();
            postMap.put("sort", sort);
            postMap.put("date", date);
            // Joining with "" turns a null event or team, such as a missing EVENT_ID extra, into
            // the text "null".
            postMap.put("event", "" + event);
            postMap.put("team", "" + team);
            String url = "http://backend.example/json/new/past_matches.php";
            jsonobject = JSONfunctions.getJSONfromURL(url, postMap);
            try {

                // A missing "matches" key or a bad element throws JSONException. The loop stops
                // there, and the rows added so far are still shown.
                jsonarray = jsonobject.getJSONArray("matches");

                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    jsonobject = jsonarray.getJSONObject(i);
                    map.put("MATCH_ID", jsonobject.getString("id"));
                    map.put("MATCH_LINK", jsonobject.getString("link"));
                    map.put("MATCH_TEAM_01", jsonobject.getString("team_1_name"));
                    map.put("MATCH_TEAM_02", jsonobject.getString("team_2_name"));
                    map.put("MATCH_TEAM_01_COUNTRY", jsonobject.getString("team_1_country"));
                    map.put("MATCH_TEAM_02_COUNTRY", jsonobject.getString("team_2_country"));
                    map.put("MATCH_TEAM_01_RESULT", jsonobject.getString("team_1_total_result"));
                    map.put("MATCH_TEAM_02_RESULT", jsonobject.getString("team_2_total_result"));

                    arraylist.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            adapter = new ListViewAdapterHotMatches(ArchiveActivity.this, arraylist);
            listview.setAdapter(adapter);
            // The listener reads arraylist when a row is clicked, so positions also match rows
            // appended later by LoadMoreJSON.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {
                    try {
                        // Start single match activity
                        Intent myIntent = new Intent(getApplicationContext(), MatchActivity.class);
                        // The position indexes the current arraylist; any failure, such as a stale
                        // index, is only logged.
                        myIntent.putExtra("LINK", arraylist.get(position).get("MATCH_LINK"));
                        startActivity(myIntent);
                    } catch (Exception ex){
                        Log.e("itemclick", ex.toString());
                    }
                }
            });
            mProgressDialog.dismiss();
        }
    }

    /** Class for downloading JSON */

    private class LoadMoreJSON extends AsyncTask<Void, Void, Void> {

        /**
         * The six-argument constructor is the only one used here. With the shorter ones, date and
         * event stay null and are posted as "null".
         */
        String offset;
        String limit;
        String sort;
        String date;
        String event;
        String team = "";
        // Rows read in the background; added to the shown list on the UI thread
        ArrayList<HashMap<String, String>> more = new ArrayList<>();

        public LoadMoreJSON(String offset, String limit, String sort) {
            this.offset = offset;
            this.limit = limit;
            this.sort = sort;
        }

        public LoadMoreJSON(String offset, String limit, String sort, String date) {
            this.offset = offset;
            this.limit = limit;
            this.sort = sort;
            this.date = date;
        }

        public LoadMoreJSON(String offset, String limit, String sort, String date, String event, String team) {
            this.offset = offset;
            this.limit = limit;
            this.sort = sort;
            this.date = date;
            this.event = event;
            this.team = team;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the inline progress bar instead of a blocking dialog, so the list stays usable
            // while the next page loads.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> postMap = new HashMap<>();
            // Unlike DownloadJSON, this request sends limit and offset, for example limit "20" and
            // offset "40" on the second scroll load.
            postMap.put("limit", limit + "");
            postMap.put("offset", offset + "");
            postMap.put("sort", sort + "");
            postMap.put("date", date + "");
            postMap.put("event", event + "");
            postMap.put("team", team + "");

            String url = "http://backend.example/json/new/past_matches.php";
            jsonobject = JSONfunctions.getJSONfromURL(url, postMap);

            try {
                jsonarray = jsonobject.getJSONArray("matches");
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    jsonobject = jsonarray.getJSONObject(i);
                    map.put("MATCH_ID", jsonobject.getString("id"));
                    map.put("MATCH_LINK", jsonobject.getString("link"));
                    map.put("MATCH_TEAM_01", jsonobject.getString("team_1_name"));
                    map.put("MATCH_TEAM_02", jsonobject.getString("team_2_name"));
                    map.put("MATCH_TEAM_01_COUNTRY", jsonobject.getString("team_1_country"));
                    map.put("MATCH_TEAM_02_COUNTRY", jsonobject.getString("team_2_country"));
                    map.put("MATCH_TEAM_01_RESULT", jsonobject.getString("team_1_total_result"));
                    map.put("MATCH_TEAM_02_RESULT", jsonobject.getString("team_2_total_result"));

                    more.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Appended on the UI thread. If a newer DownloadJSON has already replaced arraylist,
            // these rows join the new list.
            arraylist.addAll(more);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs the refresh at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

            progressBar.setVisibility(View.GONE);
        }
    }
}
