/*
 * Opens a match's stream in a WebView with JavaScript on, using the intent extras CHANNEL as the
 * title and STREAM_LINK as the address.
 */
package matches.csgo.cs.match.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.csgo.tracker.R;

import matches.csgo.cs.match.Base_Activity;

/**
 * Shows a match's stream: the channel as title and the stream link in a WebView.
 */
public class WatchMatchActivity extends Base_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        // In the stream test, the title comes out as "kestrelcast".
        setTitle(getIntent().getStringExtra("CHANNEL"));

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("STREAM_LINK"));
    }
}
