package com.sysara.diseasesanalysis;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.sysara.auth.SysaraAccountManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A signed-in user of the stand-in server for the pests/diseases and AI tests, and direct calls to that server. */
public final class FeatureTestHost {
    public static final String PASSWORD = "secret1";

    private FeatureTestHost() {}

    /** Registers and confirms a user on the server, then stores the device account on the activity's context. */
    public static long signIn(Activity activity, String email) throws Exception {
        long id = Long.parseLong(call("POST", "/user/register", null, "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}"));
        call("POST", "/user/resend-confirmation/" + id, null, null);
        // Robolectric keeps accounts per context (the app reads them through the activity) and does not shadow
        // ContentResolver.requestSync(SyncRequest), which SysaraAccountManager calls while automatic sync is off.
        ContentResolver.setSyncAutomatically(new Account(email, "si.posadi"), "com.sysara", true);
        new SysaraAccountManager(activity, AccountManager.get(activity)).update(email, PASSWORD, id);
        return id;
    }

    /**
     * FileProvider keeps the roots it parsed in a static cache, which outlives a test in Robolectric's sandbox while
     * each test gets new app folders; without this a later test's camera file is "not in any configured root".
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** One request to the server's own backend (path after /api), with the user's Basic auth when email is set. */
    public static String call(String method, String path, String email, String body) throws Exception {
        return new String(send(method, path, email, body), StandardCharsets.UTF_8);
    }

    /** The bytes a GET without auth receives (problem files are fetched so). */
    public static byte[] bytes(String path) throws Exception {
        return send("GET", path, null, null);
    }

    private static byte[] send(String method, String path, String email, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api" + path).openConnection();
        c.setRequestMethod(method);
        if (email != null) {
            String token = Base64.encodeToString((email + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            c.setRequestProperty("Authorization", "Basic " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        if (status >= 400) throw new IllegalStateException(method + " " + path + " -> " + status + " " + buf);
        return buf.toByteArray();
    }
}
