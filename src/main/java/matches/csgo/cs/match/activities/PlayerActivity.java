/*
 * Shows one player's profile and teammates from a server response fetched for the id passed in the
 * launching Intent. onCreate sets up the toolbar and drawer, then starts DownloadJSON only when
 * the network is available. The task binds the views on the UI thread, fetches and parses the
 * response in the background, and fills the screen in onPostExecute. The task's steps share state
 * through the activity fields mapPlayer (player details) and arraylistPlayers (teammate rows). A
 * teammate tap opens a new PlayerActivity for that teammate, and the team row opens TeamActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import matches.csgo.cs.match.list_adapters.ListviewAdapterTeams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends Base_Activity {

	TextView txtPlayerNick, txtPlayerName, txtAge, txtCountry, txtTotalKills,
			txtHeadshot, txtTotalDeaths, txtKDRatio, txtMapsPlayed,
			txtRoundsPlayed, txtAverageKillsPerRound,
			txtAverageAssistsPerRound, txtAverageDeathsPerRound, txtTeamName;
	ImageView imgPlayer, imgCountryPlayer, imgTeamCountry;
	RelativeLayout btnToTeam;
	// Declare Variables
	JSONObject jsonobject;
	JSONArray jsonarray;
	ListView listviewPlayers;
	ImageLoader imageLoader;
	ListviewAdapterTeams adapter;
	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> arraylistPlayers;
	/**
	 * Because this field is static, all instances share it, so a launch without extras posts
	 * whatever id the previous PlayerActivity stored.
	 */
	public static String ID_PLAYER = null;
	HashMap<String, String> mapPlayer;
	public static String PLAYER_NICKNAME = "PLAYER_NICKNAME";
	public static String PLAYER_ID = "PLAYER_ID";
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		/* Navigation drawer */
		NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
		// Only the "ID_PLAYER" string extra is read; its key matches the one the teammate click
		// handler below puts into the Intent.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			ID_PLAYER = extras.getString("ID_PLAYER");
		}
		
		// With no network the task never runs, so findViews is not called and the layout stays as
		// inflated, with no data or click handlers.
		if (isNetworkAvailable()) {
			new DownloadJSON().execute();
			load_ad();
		} else {
			Toast.makeText(getApplicationContext(), "No internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	// DownloadJSON AsyncTask
	private class DownloadJSON extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before doInBackground, so the views bound by findViews are ready
		 * when onPostExecute fills them.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(PlayerActivity.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
			findViews();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create an array
			arraylistPlayers = new ArrayList<HashMap<String, String>>();
			// The request carries a single parameter, id_player, taken from the static ID_PLAYER.
			HashMap<String, String> postMap = new HashMap<>();
			postMap.put("id_player", ID_PLAYER);
			// Retrieve JSON Objects from the given URL address
			jsonobject = JSONfunctions.getJSONfromURL(
					"http://tracker.example/json/new/player.php", postMap);

			// Any missing key or wrong type stops parsing at that field. The player is then
			// dropped and the screen is left unfilled.
			try {
				// Locate the array name in JSON
				jsonarray = jsonobject.getJSONArray("player");

				// mapPlayer is replaced on every pass, so only the last element's fields reach the
				// screen, while teammates from every element are appended to arraylistPlayers.
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					// Retrieve JSON Objects
					mapPlayer = new HashMap<String, String>();
					mapPlayer.put("id", jsonobject.getString("id"));
					mapPlayer.put("link", jsonobject.getString("link"));
					mapPlayer.put("nickname", jsonobject.getString("nickname"));
					mapPlayer.put("name", jsonobject.getString("name"));
					mapPlayer.put("age", jsonobject.getString("age"));
					mapPlayer.put("country", jsonobject.getString("country"));
					mapPlayer.put("team_id", jsonobject.getString("team_id"));
					mapPlayer.put("total_kills",
							jsonobject.getString("total_kills"));
					mapPlayer.put("headshot_percentage",
							jsonobject.getString("headshot_percentage"));
					mapPlayer.put("total_deaths",
							jsonobject.getString("total_deaths"));
					mapPlayer.put("k_d_ratio",
							jsonobject.getString("k_d_ratio"));
					mapPlayer.put("maps_played",
							jsonobject.getString("maps_played"));
					mapPlayer.put("rounds_played",
							jsonobject.getString("rounds_played"));
					mapPlayer.put("average_kills_per_round",
							jsonobject.getString("average_kills_per_round"));
					mapPlayer.put("average_assists_per_round",
							jsonobject.getString("average_assists_per_round"));
					mapPlayer.put("average_deaths_per_round",
							jsonobject.getString("average_deaths_per_round"));
					mapPlayer.put("team_name", jsonobject.getString("team_name"));
					mapPlayer.put("team_country",
							jsonobject.getString("team_country"));
					JSONArray playersAr = jsonobject.getJSONArray("teammates");
					for (int j = 0; j < playersAr.length(); j++) {
						// Each teammate becomes a row map with PRIMARY_TEXT, OBJECT_ID and
						// AVATAR_URL; the click handler reads OBJECT_ID back by list position.
						JSONObject player = playersAr.getJSONObject(j);
						// Retrieve JSON Objects
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("PRIMARY_TEXT", player.getString("nickname"));
						map.put("OBJECT_ID", player.getString("id"));
						// The avatar address is the player image path plus the teammate id, e.g.
						// id 42 gives ".../players/42.jpg", the same pattern the "id" case below
						// uses for the main photo.
						map.put("AVATAR_URL",
								"http://tracker.example/players/"
										+ player.getString("id") + ".jpg");
						arraylistPlayers.add(map);
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				// Clearing mapPlayer is the signal onPostExecute checks to skip filling the views.
				mapPlayer = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// mapPlayer is also still null here if the "player" array was empty, because the loop
			// never assigned it; the dialog is dismissed either way.
			if (mapPlayer == null) {
				mProgressDialog.dismiss();
				return;
			}
			adapter = new ListviewAdapterTeams(PlayerActivity.this,
					arraylistPlayers);
			listviewPlayers.setAdapter(adapter);

			// Dynamically change the size of the listview
			LinearLayout.LayoutParams lpPlayers = (LinearLayout.LayoutParams) listviewPlayers
					.getLayoutParams();

			// The list height is the teammate count times 57, passed to dpToPx; for example 4
			// teammates give 228.
			int heightOfItem = 57;
			lpPlayers.height = dpToPx(arraylistPlayers.size() * heightOfItem);
			listviewPlayers.setLayoutParams(lpPlayers);

			// Capture listview menu item click
			listviewPlayers
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							// position indexes arraylistPlayers, the same list the adapter was
							// built from, so the row and the map line up.
							try {
								Intent intent = new Intent(
										getApplicationContext(),
										PlayerActivity.class);
								intent.putExtra("ID_PLAYER",
										arraylistPlayers.get(position).get(
												"OBJECT_ID"));
								startActivity(intent);

							} catch (Exception e) {
								Log.e("itemclick", e.toString());

							}
						}

					});
			
			//onClick for team button
			btnToTeam.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							TeamActivity.class);
					// team_id is read from mapPlayer when the row is tapped, not when the listener
					// is set.
					intent.putExtra("TEAM_ID",
							mapPlayer.get("team_id"));
					startActivity(intent);					
				}
			});

			// Set player nickname as title
			String title = mapPlayer.get("nickname");
			setTitle(title);
			// HashMap iteration order is unspecified, but each case sets a different view, so the
			// order does not change the result; keys with no case, such as "link" and "team_id",
			// are skipped.
			Iterator<String> iterator = mapPlayer.keySet().iterator();

			// Populate views from the map values
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = mapPlayer.get(key);
				switch (key) {

				case "nickname":
					txtPlayerNick.setText(value);
					break;
				case "name":
					txtPlayerName.setText(value);
					break;
				case "age":
					txtAge.setText(value);
					break;
				case "total_kills":
					txtTotalKills.setText(value);
					break;
				case "headshot_percentage":
					txtHeadshot.setText(value);
					break;
				case "total_deaths":
					txtTotalDeaths.setText(value);
					break;
				case "k_d_ratio":
					txtKDRatio.setText(value);
					break;
				case "maps_played":
					txtMapsPlayed.setText(value);
					break;
				case "rounds_played":
					txtRoundsPlayed.setText(value);
					break;
				case "average_kills_per_round":
					txtAverageKillsPerRound.setText(value);
					break;
				case "average_assists_per_round":
					txtAverageAssistsPerRound.setText(value);
					break;
				case "average_deaths_per_round":
					txtAverageDeathsPerRound.setText(value);
					break;
				case "team_name":
					txtTeamName.setText(value);
					break;
				case "country":
					// Spaces are encoded for the URL, e.g. country "South Africa" gives
					// ".../flag/South%20Africa.png"; the plain name is still shown in txtCountry.
					String url_flag = "http://tracker.example/flag/" + value
							+ ".png";
					url_flag = url_flag.replace(" ", "%20");
					// A new ImageLoader is created for each image case and overwrites the field,
					// so after the loop it holds whichever loader was made last.
					imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(url_flag, imgCountryPlayer);
					txtCountry.setText(value);
					break;
				// Only the flag image is set for the team country; no text view shows it.
				case "team_country":
					String url_flag_team = "http://tracker.example/flag/"
							+ value + ".png";
					url_flag_team = url_flag_team.replace(" ", "%20");
					imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(url_flag_team, imgTeamCountry);
					break;
				case "id":
					String url_img_player = "http://tracker.example/players/"
							+ value + ".jpg";
					url_img_player = url_img_player.replace(" ", "%20");
					imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(url_img_player, imgPlayer);
					break;
				}
			}

			// Close the progressdialog
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Called from onPreExecute, once per task run, before any field below is used; each id must
	 * exist in activity_player or the field is null.
	 */
	public void findViews() {
		txtPlayerNick = (TextView) findViewById(R.id.txtPlayerNick);
		txtPlayerName = (TextView) findViewById(R.id.txtPlayerName);
		txtAge = (TextView) findViewById(R.id.txtAge);
		txtCountry = (TextView) findViewById(R.id.txtCountry);
		txtTotalKills = (TextView) findViewById(R.id.txtTotalKills);
		txtHeadshot = (TextView) findViewById(R.id.txtHeadshot);
		txtTotalDeaths = (TextView) findViewById(R.id.txtTotalDeaths);
		txtKDRatio = (TextView) findViewById(R.id.txtKDRatio);
		txtMapsPlayed = (TextView) findViewById(R.id.txtMapsPlayed);
		txtRoundsPlayed = (TextView) findViewById(R.id.txtRoundsPlayed);
		txtAverageKillsPerRound = (TextView) findViewById(R.id.txtAverageKillsPerRound);
		txtAverageAssistsPerRound = (TextView) findViewById(R.id.txtAverageAssistsPerRound);
		txtAverageDeathsPerRound = (TextView) findViewById(R.id.txtAverageDeathsPerRound);
		txtTeamName = (TextView) findViewById(R.id.txtTeamName);
		imgPlayer = (ImageView) findViewById(R.id.imgPlayer);
		imgCountryPlayer = (ImageView) findViewById(R.id.imgCountryPlayer);
		imgTeamCountry = (ImageView) findViewById(R.id.imgTeamCountry);
		listviewPlayers = (ListView) findViewById(R.id.listviewPlayers);
		btnToTeam = (RelativeLayout) findViewById(R.id.btnToTeam);
	}

}
