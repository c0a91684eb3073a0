package matches.csgo.cs.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the hourly alarm set by Base_Activity and starts MyAlarmService.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every alarm starts the service anew; the receiver itself does no other work.
        context.startService(new Intent(context, MyAlarmService.class));
    }
}
