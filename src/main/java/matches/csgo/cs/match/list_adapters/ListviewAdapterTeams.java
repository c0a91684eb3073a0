/*
 * Adapts a list of row maps, one per player, to a list view. Each row shows the text under
 * PRIMARY_TEXT and loads the image under AVATAR_URL through an ImageLoader.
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

import matches.csgo.cs.match.images.ImageLoader;

/**
 * Each row is one player, stored as a map with the nickname under PRIMARY_TEXT and the photo URL
 * under AVATAR_URL.
 */
public class ListviewAdapterTeams extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader;

	public ListviewAdapterTeams(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		// The loader is created with placeholder on, and its cache is static, so an avatar already
		// fetched anywhere in the app shows at once.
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every call rather than reusing convertView.
		View itemView = inflater.inflate(R.layout.listview_item_player, parent, false);
		HashMap<String, String> resultp = data.get(position);

		TextView txtPrimary = (TextView) itemView.findViewById(R.id.txtPrimary);
		ImageView imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);

		txtPrimary.setText(resultp.get("PRIMARY_TEXT"));
		// On a cache miss the image view shows the placeholder and gets the avatar later, once a
		// worker has downloaded it.
		imageLoader.DisplayImage(resultp.get("AVATAR_URL"), imgAvatar);

		return itemView;
	}
}
