/*
 * Static helpers for the promotion code: stream copying, cache-file naming, bitmap decoding,
 * install checks, store links, UI-thread toasts and the host package name.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies until end of stream; a read or write error reaches the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer, 0, buffer.length)) != -1)
            out.write(buffer, 0, count);
    }

    public static File getCacheFile(final Context context, final String oritext) {
        final File dirCache = context.getCacheDir();
        if (!dirCache.exists())
            dirCache.mkdirs();
        // The file is named by the text's hashCode, so the same text maps to the same file; for
        // example "abc" gives 96354, and two texts with equal hashes share one file.
        String name = String.valueOf(oritext.hashCode());
        return new File(dirCache, name);
    }

    public static Bitmap getBitmap(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath, opts);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openStore(Activity activity, String packageName) {
        // Tries the store app's market scheme first and falls back to the web store page when no
        // activity handles it; a failure of that fallback is not caught.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            activity.startActivity(intent);
        }
    }

    public static void showToast(final Activity activity, final String text) {
        // Posted to the UI thread so callers on worker threads can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getPackageName(Activity activity) {
        return activity.getApplicationContext().getPackageName();
    }
}
