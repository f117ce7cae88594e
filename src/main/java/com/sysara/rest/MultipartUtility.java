/*
 * Builds the multipart body by hand. The constructor opens the connection, sets the headers and
 * opens the output stream; each add call writes one part after a boundary line; finish writes the
 * closing delimiter, sends the request and returns the reply. Text goes through a UTF-8
 * PrintWriter while file bytes go straight to the underlying stream, so the writer is flushed
 * around every raw write to keep the two in order. An instance is used once: finish closes the
 * stream and disconnects.
 */
package com.sysara.rest;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.sysara.auth.SysaraAccountManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST to an already prepared URL. The request carries the device
 * account's Basic authorization, built as RestNetworkDAO builds it; without an account it is sent
 * without one. Call addFormField/addFilePart, then finish() once to send and read the reply.
 */
public class MultipartUtility {

    /**
     * Multipart headers and delimiters are separated by CRLF.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestUrl, Context context) throws IOException {
        // For example "----SysaraBoundary" followed by the current milliseconds; each part begins
        // with "--" plus this value.
        boundary = "----SysaraBoundary" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestUrl).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // Request headers must be set before getOutputStream connects, since HttpURLConnection
        // rejects setRequestProperty once connected.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        SysaraAccountManager accountManager = new SysaraAccountManager(context, AccountManager.get(context));
        String username = accountManager.getUsername();
        // A null or empty username leaves out the Authorization header altogether.
        if (username != null && !username.equals("")) {
            String token = Base64.encodeToString((username + ":" + accountManager.getPassword()).getBytes(), Base64.NO_WRAP);
            httpConn.setRequestProperty("Authorization", "Basic " + token);
        }

        outputStream = httpConn.getOutputStream();
        // Auto-flush acts only on println, and append never triggers it, hence the explicit flush
        // calls.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        // The blank line separates the part's headers from its value.
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // A name such as "photo.png" gives "image/png"; an unrecognised extension falls back to
        // application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        }

        // The CRLF ends the file content before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the request and returns the response body. A status outside 2xx throws IOException
     * with the status code.
     */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with "--" on both sides.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream, which ends the request body.
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Server returned status " + status + " for " + httpConn.getURL());
            }
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a reply of several lines is returned
                    // joined without newlines.
                    response.append(line);
                }
            }
            return response.toString();
        } finally {
            // Disconnects whether the body was read or an exception was thrown.
            httpConn.disconnect();
        }
    }
}
