package matches.csgo.cs.match;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a map of fields as a UTF-8 form and parses the answer as a JSON object; any failure of
 * the request or the parse gives an empty object, so reading the caller's fields from it throws
 * JSONException.
 */
public class JSONfunctions {

    public static JSONObject getJSONfromURL(String url, HashMap<String, String> params) {
        try {
            // Fields go in the map's iteration order. A null value posts the bare key with '=',
            // e.g. a=&b=1. Null params also end in the empty object.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                if (param.getValue() != null) form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so a 4xx or 5xx answer also gives the
            // empty object.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            // The whole body must be one JSON object. A top-level array or a blank body throws and
            // falls to the catch.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONfunctions", url + ": " + e);
            return new JSONObject();
        }
    }
}
