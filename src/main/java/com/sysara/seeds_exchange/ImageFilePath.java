package com.sysara.seeds_exchange;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path. A content Uri is copied into the cache directory,
 * which works on every API level, since the MediaStore DATA column is not readable from API 29.
 */
public class ImageFilePath {

    private static final String LOG_TAG = ImageFilePath.class.getName();

    /**
     * Returns the path of a readable copy of the picked image, or null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Copying the picked image failed: " + uri, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
