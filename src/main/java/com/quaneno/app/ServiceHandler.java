package com.quaneno.app;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking form POST used by every AsyncTask that talks to the server. It must run off the main
 * thread.
 */
public class ServiceHandler {

    public ServiceHandler() {
    }

    /**
     * Posts params as an application/x-www-form-urlencoded form and returns the response body. A
     * null value is sent as an empty field. On any failure it returns "", never null, so callers
     * get a JSONException from new JSONObject(response).
     */
    public String getData(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                String value = param.getValue() == null ? "" : param.getValue();
                postData.append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            // Same limits as the OkHttp clients used for the ludo calls (10 s each).
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            os.write(postDataBytes);
            os.close();

            // An error status throws here, which also gives "".
            InputStream is = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuilder response = new StringBuilder();
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                response.append(buffer, 0, len);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            Log.e("ServiceHandler", "Request failed: " + e.getMessage());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
