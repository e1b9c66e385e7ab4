/*
 * Launches outside activities for links and feedback mail. Both go through one start helper that
 * catches ActivityNotFoundException.
 */
package com.mobile.clean.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mobile.clean.R;

public class BrowserUtils {

    /**
     * Opens the url in a browser. Nothing happens when no app can view it.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Opens a mail composer with the app name as the subject.
     */
    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps. No recipient is set, so
        // the user fills one in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only logged, and only while Logger's debug flag is on, so the user
            // sees nothing.
            Logger.printError(e);
        }
    }
}
