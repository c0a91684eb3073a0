/*
 * Adapts a list of row maps to a list view. Each row shows the map's values under MatchActivity's
 * result map-name and result keys.
 */
package matches.csgo.cs.match.list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.csgo.tracker.R;

import java.util.ArrayList;
import java.util.HashMap;

import matches.csgo.cs.match.activities.MatchActivity;

/**
 * Each row is one map of a match: its name and its result with halves and overtime.
 */
public class ListViewAdapterMatchResults extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;

	/**
	 * The list is kept as given, so changes the caller makes to it show up when the list view next
	 * asks.
	 */
	public ListViewAdapterMatchResults(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
	}

	@Override
	public int getCount() {
		// The row count is the list size, and each getView call reads its row from the list by
		// position.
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
	 * Each call inflates a new row from listview_item_result and fills the two text views from the
	 * map at this position; a key the map lacks leaves its view empty.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.listview_item_result, parent, false);
		HashMap<String, String> resultp = data.get(position);

		TextView txtMapName = (TextView) itemView.findViewById(R.id.txtMapName);
		TextView txtResults = (TextView) itemView.findViewById(R.id.txtResults);

		txtMapName.setText(resultp.get(MatchActivity.MATCH_RESULT_MAP_NAME));
		txtResults.setText(resultp.get(MatchActivity.MATCH_RESULT_RESULTS));

		return itemView;
	}
}
