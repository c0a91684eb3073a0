/*
 * Base activity whose subclasses share its startup and helpers. On creation it loads the user and
 * schedules an hourly broadcast to MyReceiver. It also offers Steam login and logout handlers, a
 * connectivity check, ad loading, and date helpers. Match times arrive as zone-less strings, so
 * the date helpers append a fixed "+0200" offset and parse with the pattern "yyyy-MM-dd HH:mm:ss
 * Z". They compare the result against the current time, which getDateTime formats in that same
 * pattern.
 */
package matches.csgo.cs.match;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.csgo.tracker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import matches.csgo.cs.match.activities.SteamLoginActivity;

public class Base_Activity extends ActionBarActivity {
	/**
	 * Replaced on every onCreate of any subclass; static helpers read it, so it is null until an
	 * activity has been created.
	 */
	public static User user;
	ImageButton btnSteamLogin;
	LinearLayout steamUserInfoHolder;
    public PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        user = new User(getApplicationContext());
        user.getUserId();
		Log.d("ALLOWED ADS", user.getStringFromPreferences(User.refAllowedAds)+"");
		Intent myIntent = new Intent(this, MyReceiver.class);
        // Request code 0 and the same intent yield an equal PendingIntent on every onCreate, so
        // AlarmManager replaces the existing alarm rather than adding another one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The first broadcast is due immediately and then roughly hourly; the inexact form lets
        // the system batch it, and RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Bound as an onClick handler (View parameter); any failure to start SteamLoginActivity is
	 * swallowed.
	 */
	public void SteamLogin(View v){
		try{	
			Intent i = new Intent(getApplicationContext(),SteamLoginActivity.class);
			this.startActivity(i);
		}catch(Exception e){
		}
	}
	public void Logout(View v){
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        myAlertDialog.setTitle("Log out");
        myAlertDialog.setMessage("Log out from Steam account.");
  
        myAlertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
          
        // Assumes the current layout contains both steamLoginBtn and steamUserInfoHolder; after
        // logout the login button is shown again and the user info is hidden.
        myAlertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                user.SteamLogout();			
    			btnSteamLogin = (ImageButton) findViewById(R.id.steamLoginBtn);
    			steamUserInfoHolder = (LinearLayout) findViewById(R.id.steamUserInfoHolder);
    			btnSteamLogin.setVisibility(View.VISIBLE);
    			steamUserInfoHolder.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
		myAlertDialog.show();
	}
		

	/**
	 * Returns false when there is no active network at all (null info) and when the active one is
	 * not connected.
	 */
	public boolean isNetworkAvailable(){
	    ConnectivityManager cm = (ConnectivityManager) getSystemService( CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni != null) {
	        if (ni.isConnected()) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	    return false;
	}
	/**
	 * Converts dp to px, rounding to nearest: 10 at density 1.5 gives (int)(15.5) = 15.
	 */
	public int getPixelsFromDips(float dips) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    // Uses the physical xdpi instead of the density bucket, so the result can differ from
	    // getPixelsFromDips for the same input.
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	/**
	 * Computes date2 minus date1, so the result is negative when date2 is earlier; convert
	 * truncates, e.g. 90,000 ms in MINUTES gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Uses the same pattern that matchStarted and remainingTimeToMatch parse with, so the current
	 * time can be parsed back into a comparable Date.
	 */
	public static String getDateTime() {
	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
	    Date date = new Date();
	    return dateFormat.format(date);
	}
	public boolean matchStarted(String matchStart){
	    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
	    String Z = "+0200";
	    String strMatchStart = matchStart + " "+Z;
	    String strNow = getDateTime();
	    Date dateMatchStart = null;
	    Date dateNow = null;
	    try {
	        dateMatchStart = format1.parse(strMatchStart);
	        dateNow = format1.parse(strNow);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    // A start equal to now counts as not started.
	    return dateMatchStart.getTime() < dateNow.getTime();
	}
	
	/**
	 * Expects DateUtils.formatElapsedTime output and drops the seconds: "1:02:05" splits into
	 * three parts, giving "1h,02m"; "05:30" has two parts, so hours become "0" and the result is
	 * "0h,05m".
	 */
	public static String covertRemTime(String time){
		String HOURS,MINUTES;
		String[] units = time.split(":"); //will break the string up into an array
		HOURS = units[units.length-1];
		MINUTES = units[units.length-2];
		if(units.length > 2){
			HOURS = units[units.length-3];
		}else {
			HOURS = "0";
		}
		return HOURS+"h,"+MINUTES+"m";
		
	}
	/**
	 * The hidden view (ad_view) and the loaded view (adView) are different ids; exceptions are
	 * swallowed, so activities lacking these views still load.
	 */
	public void load_ad(){
		try{
			if(!user.adsAllowed()){
				findViewById(R.id.ad_view).setVisibility(View.GONE);
			}else {
				AdView mAdView = (AdView) findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}catch (Exception e){

		}
	}
	public static String formatDate(SimpleDateFormat formatFrom, SimpleDateFormat formatTo, String date){
		Date day = null;
		try {
			day = formatFrom.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return formatTo.format(day);
		
	}
	/**
	 * The offset is appended before parsing, so formatFrom must end with " Z" to match, as in
	 * MyAlarmService; formatTo then renders the instant in its own zone.
	 */
	public static String formatDateZ(SimpleDateFormat formatFrom, SimpleDateFormat formatTo, String date){
		String Z = "+0200";
		String strMatchStart = date + " "+Z;
		Date day = null;
		try {
			day = formatFrom.parse(strMatchStart);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return formatTo.format(day);
		
	}
	public String formatDateTimeZ(SimpleDateFormat formatFrom, SimpleDateFormat formatTo, String date){
		String Z = "+0200";
		String strMatchStart = date + " "+Z;
		Date day = null;
		// With no formatTo, the device's date format setting is used; when that setting is empty,
		// the locale's medium date format is used instead.
		if(formatTo == null){
			String dateFormat = android.provider.Settings.System.getString(getContentResolver(),android.provider.Settings.System.DATE_FORMAT);
			if (TextUtils.isEmpty(dateFormat)) {
			    formatTo = (SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
			} else {
			    formatTo = new SimpleDateFormat(dateFormat);
			}
		}
		try {
			day = formatFrom.parse(strMatchStart);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return formatTo.format(day);
		
	}
	/**
	 * Html.fromHtml drops the tags; trim removes leading and trailing whitespace, such as line
	 * breaks left by block elements.
	 */
	public static String html2text(String html) {
	    String out = Html.fromHtml(html).toString();
	    return out.trim();
	}
		public static String remainingTimeToMatch(String strMatchStart) {
		    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
		    String Z = "+0200";
		    String theDate = strMatchStart + " "+Z;
		    String strNow = getDateTime();
		    Date matchStart = null;
		    Date currentTime = null;
		    try {
		    	matchStart = format.parse(theDate);
		    	currentTime = format.parse(strNow);
		    } catch (ParseException e) {
		        e.printStackTrace();
		    }
			String remaining_time = null;
			// Example: a start 3725 s ahead gives formatElapsedTime "1:02:05", which becomes
			// "1h,02m"; a start at or before now gives "Live!".
			if(matchStart.getTime() > currentTime.getTime()){
			    remaining_time = covertRemTime(DateUtils.formatElapsedTime((matchStart.getTime() - currentTime.getTime()) / 1000));
			}else{
			    remaining_time = "Live!";
			}
		    return remaining_time;
		    
	}
}
