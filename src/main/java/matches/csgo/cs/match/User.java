/*
 * Keeps a per-install user id, an account name, Steam profile fields and an ad flag as strings in
 * the app's default SharedPreferences, and sends device details to a backend. getUserId calls
 * createUserId first. On first use, createUserId makes a random id, starts a background insert
 * with the device id, time zone, country, device text and screen size, and then stores the id so
 * later calls skip the insert. All reads go through getStringFromPreferences, so a missing key
 * reads as an empty string. Uploads run on InsertUserToDbAT, an AsyncTask that posts fixed keys
 * and logs the server's "response" value.
 */
package matches.csgo.cs.match;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Preference keys shared by the getters and setters below; they are public static but not
     * final.
     */
    public static String refId = "refId";
    public static String refSteamId = "refSteamId";
    public static String refSteamAvatar = "refSteamAvatar";
    public static String refSteamPersonaName = "refPersonaName";
    public static String refAccountName = "refAccountName";
    public static String refAllowedAds = "refAllowedAds";
    /**
     * Set only by setAccountName, while getAccountName reads preferences instead. InsertUserToDbAT
     * copies this field when it is constructed, as the default account name it posts.
     */
    public String accountName;

    /**
     * Only the Context constructor sets this and context; the no-argument constructor leaves both
     * null, so any preference or device method needs an instance built with a Context.
     */
    private SharedPreferences preferences;
    Context context;

    public User(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public User() {
    }

    private SecureRandom random;

    /**
     * An empty stored value means no id exists yet. 130 random bits printed in base 32 give at
     * most 26 characters (32^26 = 2^130), or fewer when the leading bits are zero.
     */
    public void createUserId(){
        String uId = getStringFromPreferences(refId);
        if(uId.isEmpty()) {
            random = new SecureRandom();
            uId = new BigInteger(130, random).toString(32);
            Log.d("Creating uId", uId);
            UserIdToDb(uId, getDeviceId(), getTimeZone(), getCountryCode(), getDeviceText(), getDeviceDisplayMetrics());
            Log.i("USER INFO", "USER info from Class: " + System.getProperty("line.separator") + "getSteamId(): " + getSteamId() + System.getProperty("line.separator") + "getSteamAvatar(): " + getSteamAvatar() + System.getProperty("line.separator") + "getSteamPersonaName(): " + getSteamPersonaName() + System.getProperty("line.separator") + "getDeviceId(): " + getDeviceId() + System.getProperty("line.separator") + "getTimeZone(): " + getTimeZone() + System.getProperty("line.separator") + "getCountryCode(): " + getCountryCode() + System.getProperty("line.separator") + "getDeviceText(): " + getDeviceText() + System.getProperty("line.separator"));
            // The id is stored right after the upload is started, not after it succeeds, so a
            // failed upload is not retried by later calls.
            putStringToPreferences(refId, uId);
        } else {
            Log.d("Already created uId", uId);
        }
    }

    public void setAccountName(String name){
        this.accountName = name;
        putStringToPreferences(refAccountName, name);
    }

    public String getAccountName(){
        return getStringFromPreferences(refAccountName);
    }

    public void UserIdToDb(String uId){
        new InsertUserToDbAT(uId).execute();
    }

    public void UserIdToDb(String uId, String accountName){
        new InsertUserToDbAT(uId, accountName).execute();
    }

    public void UserIdToDb(String uId, String deviceId, String timezone, String countryCode, String deviceText, String deviceDisplay){
        new InsertUserToDbAT(uId, deviceId, timezone, countryCode, deviceText, deviceDisplay).execute();
    }

    /**
     * Because createUserId runs first and apply() updates the in-memory preferences at once, the
     * read below returns the id, including one just created.
     */
    public String getUserId(){
        createUserId();
        return getStringFromPreferences(refId);
    }

    /**
     * Ads are allowed when the flag is "true" or was never stored (empty string); any other stored
     * value, such as "false", turns them off.
     */
    public boolean adsAllowed(){
        return getStringFromPreferences(refAllowedAds).equals("true") || getStringFromPreferences(refAllowedAds).equals("");
    }

    /**
     * apply() changes the in-memory map immediately and writes to disk in the background, without
     * reporting failure.
     */
    public void putStringToPreferences(String key, String value){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * A missing key gives "" rather than null, which createUserId and adsAllowed rely on.
     */
    public String getStringFromPreferences(String key){
        return preferences.getString(key, "");
    }

    public String getOsVersion(){
        return System.getProperty("os.version");
    }

    public String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }

    /** The user-visible SDK version of the framework; its possible
     *  values are defined in Build.VERSION_CODES.
     */
    public String getApiLevel(){
        return Build.VERSION.SDK;
    }

    public String getProduct(){
        return Build.PRODUCT;
    }

    /** The end-user-visible name for the end product. */
    public String getModel(){
        return Build.MODEL;
    }

    /** The name of the industrial design. */
    public String getDevice(){
        return Build.DEVICE;
    }

    public String getManufacturer(){
        return Build.MANUFACTURER;
    }

    /**
     * Gives pixel sizes for the current orientation, for example "1080x1920".
     */
    public String getDeviceDisplayMetrics(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + "x" + height;
    }

    public String getDeviceText(){
        // Yields, for example, "<maker> <model> Android 7.0 (API24)", with no space after "API".
        return getManufacturer() + " " + getModel() + " Android " + getAndroidVersion() + " (API" + getApiLevel() + ")";
    }

    public String getTimeZone(){
        // The GMT calendar only provides the current instant. SimpleDateFormat formats "Z" in the
        // default zone, so the result looks like "GMT+0100, <zone id>, <short name>" and includes
        // any daylight-saving offset in force now.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        TimeZone tz = TimeZone.getDefault();
        return "GMT" + date.format(currentLocalTime) + ", " + tz.getID() + ", " + tz.getDisplayName(false, TimeZone.SHORT);
    }

    public String getCountryCode(){
        // Can be empty when the configured locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public String getSteamId(){
        return getStringFromPreferences(refSteamId);
    }

    public String getSteamAvatar(){
        return getStringFromPreferences(refSteamAvatar);
    }

    public String getSteamPersonaName(){
        return getStringFromPreferences(refSteamPersonaName);
    }

    /**
     * Removes only the three Steam keys; the user id, account name and ad flag stay.
     */
    public void SteamLogout(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(refSteamId);
        edit.remove(refSteamPersonaName);
        edit.remove(refSteamAvatar);
        edit.apply();
    }

    /**
     * After this, the next getUserId makes and uploads a new id.
     */
    public void clearUserId(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(refId);
        edit.apply();
    }

    public String getDeviceId(){
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String uid = tManager.getDeviceId();
        // When telephony gives no id, Build.SERIAL is used instead.
        if(uid == null){
            uid = Build.SERIAL;
        }
        return uid;
    }

    /**
     * Fields default to "", so the shorter constructors still post every key with empty values.
     */
    private class InsertUserToDbAT extends AsyncTask<Void, Void, Void> {
        String userId;
        String accountName = User.this.accountName;
        String deviceId = "";
        String timeZone = "";
        String countryCode = "";
        String deviceText = "";
        String deviceDisplay = "";

        public InsertUserToDbAT(String userId){
            this.userId = userId;
        }

        public InsertUserToDbAT(String userId, String accountName){
            this.userId = userId;
            this.accountName = accountName;
        }

        public InsertUserToDbAT(String userId, String deviceId, String timeZone, String countryCode, String deviceText, String deviceDisplay){
            this.userId = userId;
            this.deviceId = deviceId;
            this.timeZone = timeZone;
            this.countryCode = countryCode;
            this.deviceText = deviceText;
            this.deviceDisplay = deviceDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All seven keys are sent on every insert, whichever constructor was used.
            HashMap<String, String> postMap = new HashMap<>();
            postMap.put("userid", userId);
            postMap.put("accountname", accountName);
            postMap.put("deviceid", deviceId);
            postMap.put("timezone", timeZone);
            postMap.put("countrycode", countryCode);
            postMap.put("devicetext", deviceText);
            postMap.put("devicedisplay", deviceDisplay);
            JSONObject jsonobject = JSONfunctions.getJSONfromURL("https://backend.example/json/new/insert_user.php", postMap);

            try {
                // A missing "response" key throws JSONException, which is only logged; the result
                // is not passed back to User.
                Log.d("insert Uid Response", jsonobject.getString("response"));
            }
            catch (JSONException e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
