/*
 * Static Android helpers for signature hashing, logcat output, opening the Play Store and a
 * file-based debug switch. CheckLog joins them: when a named folder exists under the app's
 * external files directory, debug turns on, logPath points at Log.txt inside that folder, and
 * WriteLog appends a timestamped header to it. The external files directory can be null, in which
 * case the folder helpers treat the folder as absent.
 */
package com.galvator.xq.abroad.agf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class Utils {

    /**
     * This is the logcat tag for every message that Log writes.
     */
    public static final String TAG = "Tcon";

    /**
     * Returns one Base64 SHA-1 digest per signing certificate, each followed by " \n". DEFAULT
     * already appends a newline, so each 20-byte digest gives 28 characters plus "\n
     * \n". Any exception yields "" or a partial result.
     */
    public static String GetPackeHash(Activity activity, String pack) {

        PackageInfo packageInfo;
        String key = "";
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(
                    pack, PackageManager.GET_SIGNATURES);

            for (
                    Signature signature : packageInfo.signatures) {
                // A fresh digest is created for each certificate, so each hash covers one
                // signature only.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(signature.toByteArray());
                key += new String(Base64.encode(messageDigest.digest(),
                        Base64.DEFAULT))
                        + " \n";
            }

        } catch (Exception e) {
        }

        return key;
    }

    public static void Log(String log) {
        Log.d(TAG, log);
    }

    public static boolean CheckFolder(Context context, String dirPath) {
        // This can return null, for example when shared storage is unavailable, which is handled
        // below.
        File outFile = context.getExternalFilesDir("");
        if (outFile != null) {
            String path = outFile.getPath();
            File dir = new File(path + "/" + dirPath);
            // Only existence is checked, so a plain file with this name also counts.
            return dir.exists();
        }
        return false;
    }



    public static void ShowGooglePlayMarket(Activity activity,
                                            final String appPackageName) {
        try {

            // This returns null when the store package is missing or has no launch entry. The null
            // is turned into ActivityNotFoundException so both cases take the web fallback.
            Intent goToMarket = activity.getPackageManager()
                    .getLaunchIntentForPackage("com.android.vending");
            // No Play Store installed: use the web fallback below
            if (goToMarket == null) {
                throw new ActivityNotFoundException();
            }
            goToMarket.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            goToMarket.setData(Uri.parse("market://details?id="
                    + appPackageName));
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
            // This falls back to any app that handles http links. If no app does, this second
            // startActivity throws, and it is not caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * This builds the same path as CheckFolder but returns the File, or null when there is no
     * external files directory.
     */
    private static File GetFolder(Context context, String dirPath) {
        File outFile = context.getExternalFilesDir("");
        if (outFile != null) {
            String path = outFile.getPath();
            File dir = new File(path + "/" + dirPath);
            return dir;
        }
        return null;
    }

    /**
     * This stays empty until CheckLog finds the folder.
     */
    private static String logPath = "";

    /**
     * Never creates the folder; it only checks whether the folder exists.
     */
    public static boolean CheckLog(Context context, String dirPath) {
        File dir = GetFolder(context, dirPath);
        if (dir != null && dir.exists()) {
            logPath = dir.getPath() + "/" + "Log.txt";

            // If reading the calendar fails, the header is just four blank lines.
            String nowTime = "\n\n\n\n";
            try {
                Calendar cal = Calendar.getInstance();
                // MONTH is zero-based, hence the +1, so April's 3 prints as 4M. The fields are not
                // zero-padded, so 5 minutes prints as 5m.
                nowTime = "\n\n\n\n--------------------- "+cal.get(Calendar.YEAR)+"Y "+(cal.get(Calendar.MONTH)+1)+"M "+cal.get(Calendar.DATE)
                        +"D "+cal.get(Calendar.HOUR_OF_DAY)+"H "+cal.get(Calendar.MINUTE)+"m "+cal.get(Calendar.SECOND)+"s";
            }catch (Exception ex){

            }

            // A separator header is appended on each successful check, so one Log.txt collects a
            // block per call.
            WriteLog(logPath,nowTime);
            return true;
        }
        return false;
    }

    /**
     * Appends, and creates the file if it is missing.
     */
    private static void WriteLog(String filePath, String content) {
        FileWriter outstream = null;
        try {
            // The true argument opens the file for appending, so existing content is kept.
            outstream = new FileWriter(filePath,true);
            outstream.write(content);
            outstream.close();
        } catch (IOException e) {
            // Failures are only printed; CheckLog still returns true.
            e.printStackTrace();
        }
    }

}
