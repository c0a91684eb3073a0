/*
 * Starts the backend, launches the launcher activity from the package manifest, waits until its
 * list has an adapter, and prints the title and each row's text.
 */
package matches.csgo.cs.match;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.csgo.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): brings the backend up, launches the manifest's launcher activity
 * under Robolectric, waits for its download and prints the screen's title and rows. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This runs first, so the proxy settings are in place before the activity's download
        // starts.
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.csgo.tracker");
        // setup() takes the activity through create, start and resume, which is where MainActivity
        // begins its download.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter is set only in onPostExecute, so the wait has to idle the main looper for it
        // to run.
        Backend.waitFor(() -> list.getAdapter() != null);
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(texts(list.getAdapter().getView(i, null, list)).trim());
        }
    }

    /**
     * Joins the texts of every TextView in depth-first order, each followed by two spaces. A row
     * whose TextViews read "A" and "B" gives "A  B  ", and the caller trims that to "A  B".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "  ";
        String text = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }
}
