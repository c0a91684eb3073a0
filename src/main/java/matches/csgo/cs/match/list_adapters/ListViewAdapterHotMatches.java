/*
 * Turns a list of match records, each a map of string fields, into list rows that show two team
 * names with optional scores, a start time and two country flags. The adapter keeps the caller's
 * list itself, so getCount follows its current size. getView builds each row from the record at
 * its position and passes the flag URLs to the ImageLoader made in the constructor. getItem
 * returns null and getItemId returns 0 for every position.
 */
package matches.csgo.cs.match.list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.csgo.tracker.R;

import java.util.ArrayList;
import java.util.HashMap;

import matches.csgo.cs.match.activities.MainActivity;
import matches.csgo.cs.match.images.ImageLoader;

public class ListViewAdapterHotMatches extends BaseAdapter {

	// Declare Variables
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader;
	/**
	 * Overwritten on every getView call, so it only holds the record of the row built most
	 * recently.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	public ListViewAdapterHotMatches(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each call inflates a new row from listview_item_match and does not reuse convertView.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declare Variables
		TextView txtTeam01;
		TextView txtTeam02;
		TextView txtDate;
		ImageView imgTeam01Country;
		ImageView imgTeam02Country;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView;
		
		itemView = inflater.inflate(R.layout.listview_item_match, parent, false);
		// Get the item at this position
		resultp = data.get(position);

		// Locate the TextViews in listview_item_match.xml
		txtTeam01 = (TextView) itemView.findViewById(R.id.txtTeam01);
		txtTeam02 = (TextView) itemView.findViewById(R.id.txtTeam02);
		txtDate = (TextView) itemView.findViewById(R.id.txtDate);

		imgTeam01Country = (ImageView) itemView
				.findViewById(R.id.imgTeam01Country);
		imgTeam02Country = (ImageView) itemView
				.findViewById(R.id.imgTeam02Country);

		// Capture position and set to the TextViews
		String team_1_name;

		try {
			// Example: name "Alpha" with result "16" shows "Alpha (16)"; when the record has no
			// result key, only the name is shown.
			if (resultp.get("MATCH_TEAM_01_RESULT") != null) {
				team_1_name = resultp.get(MainActivity.MATCH_TEAM_01)
						+ " ("
						+ resultp.get("MATCH_TEAM_01_RESULT") + ")";
			} else {
				team_1_name = resultp.get(MainActivity.MATCH_TEAM_01);
			}
		} catch (IndexOutOfBoundsException e) {
			team_1_name = resultp.get(MainActivity.MATCH_TEAM_01);
		}

		txtTeam01.setText(team_1_name);

		String team_2_name;

		try {
			if (resultp.get("MATCH_TEAM_02_RESULT") != null) {
				team_2_name = resultp.get(MainActivity.MATCH_TEAM_02)
						+ " ("
						+ resultp.get("MATCH_TEAM_02_RESULT") + ")";
			} else {
				team_2_name = resultp.get(MainActivity.MATCH_TEAM_02);
			}
		} catch (IndexOutOfBoundsException e) {
			team_2_name = resultp.get(MainActivity.MATCH_TEAM_02);
		}

		txtTeam02.setText(team_2_name);

		// The start value is shown exactly as stored in the record, with no formatting.
		txtDate.setText(resultp.get(MainActivity.MATCH_START));

		// Flag image URLs are built from the country name, with spaces encoded
		String url_flag_team_01 = "http://matchdata.example/flag/"
				+ resultp.get(MainActivity.MATCH_TEAM_01_COUNTRY) + ".png";
		// Spaces in the country are encoded, so "United Kingdom" gives ".../United%20Kingdom.png";
		// a record with no country yields "null.png" through string concatenation.
		url_flag_team_01 = url_flag_team_01.replace(" ", "%20");

		// All rows share the single ImageLoader created in the constructor.
		imageLoader.DisplayImage(url_flag_team_01, imgTeam01Country);

		String url_flag_team_02 = "http://matchdata.example/flag/"
				+ resultp.get(MainActivity.MATCH_TEAM_02_COUNTRY) + ".png";
		url_flag_team_02 = url_flag_team_02.replace(" ", "%20");

		imageLoader.DisplayImage(url_flag_team_02, imgTeam02Country);

		return itemView;
	}
}
