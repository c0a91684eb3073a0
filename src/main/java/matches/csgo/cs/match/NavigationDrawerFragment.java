/*
 * Builds the drawer list with its two fixed rows, Matches at position 0 and Archive at position 1.
 * A row click closes the drawer and starts the matching activity. setUp ties the fragment to the
 * host's DrawerLayout and toolbar. Its two fields are read by the row and toolbar click handlers,
 * so setUp has to run before either is clicked. onResume chooses between the sign-in button and
 * the Steam user block each time the screen returns. That is how a sign-in made in another
 * activity shows up here.
 */
package matches.csgo.cs.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.csgo.tracker.R;

import java.util.ArrayList;

import matches.csgo.cs.match.activities.ArchiveActivity;
import matches.csgo.cs.match.activities.MainActivity;
import matches.csgo.cs.match.images.ImageLoader;

/**
 * The navigation drawer of every screen: the Matches and Archive rows, and below them the Steam
 * sign-in button or the signed-in Steam user.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Both fields are null until setUp assigns them.
     */
    private DrawerLayout mDrawerLayout;
    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        final ArrayList<Information> data = new ArrayList<>();
        data.add(information("Matches", android.R.drawable.ic_menu_agenda));
        data.add(information("Archive", android.R.drawable.ic_menu_recent_history));
        ListView drawerList = (ListView) layout.findViewById(R.id.drawerList);
        // A new row is inflated for every position, and the title and icon are filled from data by
        // index.
        drawerList.setAdapter(new ArrayAdapter<Information>(getActivity(), R.layout.drawer_row, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = getActivity().getLayoutInflater().inflate(R.layout.drawer_row, parent, false);
                ((TextView) row.findViewById(R.id.listText)).setText(data.get(position).title);
                ((ImageView) row.findViewById(R.id.listIcon)).setImageResource(data.get(position).iconId);
                return row;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(containerView);
                // Only position 0 goes to MainActivity; any other row goes to ArchiveActivity, and
                // neither intent carries extras.
                startActivity(new Intent(getActivity(), position == 0 ? MainActivity.class : ArchiveActivity.class));
            }
        });
        return layout;
    }

    private static Information information(String title, int iconId) {
        Information information = new Information();
        information.title = title;
        information.iconId = iconId;
        return information;
    }

    /**
     * Closing the drawer right away makes it start hidden. The toolbar's navigation button then
     * toggles it open or closed, based on isDrawerOpen.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.closeDrawer(containerView);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(containerView)) {
                    mDrawerLayout.closeDrawer(containerView);
                } else {
                    mDrawerLayout.openDrawer(containerView);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        View layout = getView();
        // A non-empty Steam id on the shared Base_Activity.user counts as signed in; an empty id
        // shows the login button and hides the user block.
        User user = Base_Activity.user;
        boolean signedIn = !user.getSteamId().isEmpty();
        layout.findViewById(R.id.steamLoginBtn).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        layout.findViewById(R.id.steamUserInfoHolder).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        if (signedIn) {
            ((TextView) layout.findViewById(R.id.steamPersonaName)).setText(user.getSteamPersonaName());
            // The avatar is loaded off the UI thread, with the placeholder shown until the image
            // arrives.
            new ImageLoader(getActivity()).DisplayImage(user.getSteamAvatar(),
                    (ImageView) layout.findViewById(R.id.steamAvatar));
        }
    }
}
