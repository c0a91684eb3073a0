/*
 * Fetches the user's upcoming-match notifications as JSON by posting the user id, then turns each
 * entry into a map holding a title, message, link and match id. On the main thread it posts one
 * system notification per entry; tapping a notification opens MatchActivity with that match's
 * link. The list is filled only in doInBackground and read only in onPostExecute, which AsyncTask
 * runs after the background work ends.
 */
package matches.csgo.cs.match;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.csgo.tracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import matches.csgo.cs.match.activities.MatchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on each alarm. onCreate fetches the pending notifications, which are posted once the fetch
 * has ended; the service then stops itself.
 */
public class MyAlarmService extends Service {
    ArrayList<HashMap<String, String>> arraylistNotifications = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the whole response first, then is overwritten by each array element in the loop; this
     * is harmless because the array has already been pulled out.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    private NotificationManager mManager;
    String notiMsg = "";
    String notiTitle = "";
    @Override
    public IBinder onBind(Intent arg0)
    {
      // Not bindable; the service is only started.
      return null;
    }
 
    @Override
    public void onCreate()
    {
      super.onCreate();
      // The network call must stay off the main thread, so it runs inside the AsyncTask.
      GetUserNotificationInfoAT getUserNotificationInfoAT = new GetUserNotificationInfoAT();
      getUserNotificationInfoAT.execute();
    }
    /**
     * Fetching happens in onCreate, so a start request reaching an already running service does
     * not trigger a second fetch.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);
    }
    @Override
    public void onDestroy() {
      super.onDestroy();
    }
    private class GetUserNotificationInfoAT extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                String serviceUrl = "http://api.example/json/new/user_notification.php";
                HashMap<String, String> postMap = new HashMap<String, String>();
                postMap.put("userid", new User(getApplicationContext()).getUserId());
                jsonobject = JSONfunctions
                        .getJSONfromURL(serviceUrl,postMap);
                }catch(Exception e){
                    Log.e("Error", e.toString());
                }
            try {
                // A failed fetch gives an empty object, so this throws JSONException.
                jsonarray = jsonobject.getJSONArray("notifications");
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    jsonobject = jsonarray.getJSONObject(i);
                    // The match time gets the fixed offset appended and is rendered as HH:mm in
                    // the device's default zone, e.g. "A vs B 18:30".
                    String body = jsonobject.getString("team_1_name")+" vs "+jsonobject.getString("team_2_name")+" "+Base_Activity.formatDateZ(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH), new SimpleDateFormat("HH:mm"),jsonobject.getString("match_start"));
                    // Example message: "Match will start in: 1h,02m, BO3, EventName".
                    String subBody = "Match will start in: "+Base_Activity.remainingTimeToMatch(jsonobject.getString("match_start"))+", BO"+jsonobject.getString("best_of")+", "+jsonobject.getString("event_name");
                    map.put("title", body);
                    map.put("message", subBody);
                    map.put("link", jsonobject.getString("link"));
                    map.put("hltv_match_id",jsonobject.getString("hltv_match_id"));
                    arraylistNotifications.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            for (int i = 0; i < arraylistNotifications.size(); i++) {
                HashMap<String, String> result = arraylistNotifications.get(i);
                // hltv_match_id must be an integer string; Integer.parseInt throws otherwise.
                int matchId = Integer.parseInt(result.get("hltv_match_id"));
                mManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

                int icon = R.mipmap.ic_launcher;
                Intent myIntent = new Intent(getApplicationContext(), MatchActivity.class);
                myIntent.putExtra("LINK",result.get("link"));
                Notification notification = new Notification(icon, "Upcomming match in CS:GO", System.currentTimeMillis());
                // With CLEAR_TOP and SINGLE_TOP, a MatchActivity already on top receives the new
                // intent instead of a second instance being created.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The match id is the request code, so each notification keeps its own PendingIntent
                // and opens its own match.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity( getApplicationContext(), matchId,myIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Tapping the notification also dismisses it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(getApplicationContext(), result.get("title"), result.get("message"),pendingNotificationIntent);
                // Reusing the match id as the notification id means a later alarm replaces that
                // match's notification instead of stacking a duplicate.
                mManager.notify(matchId, notification);
            }
            // Done until the next alarm, which starts the service again and so fetches again.
            stopSelf();
        }
    }
}
