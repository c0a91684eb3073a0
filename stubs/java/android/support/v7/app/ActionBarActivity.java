/*
 * Stand-in for the appcompat library's ActionBarActivity, which no registry serves: a support
 * FragmentActivity whose support action bar is the framework's own action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Framework ActionBar, not appcompat's own.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
