/*
 * Reads a URL's Content-Type header on a background thread. The first parameter is opened as a
 * connection, the header is read and the connection is closed, with any failure turning into an
 * empty result. onPostExecute does nothing with the result.
 */
package com.sysara.biodynamiccalendar.note;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetContentTypeTask extends AsyncTask<String, Void, String> {

    private Exception exception;

    @Override
    protected String doInBackground(String... params) {

        try {
            // A malformed address leaves url null, so openConnection below throws and the outer
            // catch returns "".
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String contentType = "";
            URLConnection connection = null;
            try {
                connection = url.openConnection();
                // getHeaderField returns null when the header is absent; that null is turned into
                // "" below.
                contentType = connection.getHeaderField("Content-Type");

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnects only HTTP(S) connections, whether or not reading the header
                // succeeded.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            if (contentType != null) {
                return contentType;
            } else {
                return "";
            }
        } catch (Exception e) {
            // Kept in a field that nothing in this class reads.
            this.exception = e;
            return "";
        }
    }

    @Override
    protected void onPostExecute(String currencyResults) {
    }
}
