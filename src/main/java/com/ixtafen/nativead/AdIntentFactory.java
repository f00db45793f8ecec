package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open a card, and the scaling of its random gap.
 */
final class AdIntentFactory {

    private AdIntentFactory() {
    }

    /**
     * Launches the app when it is installed, else opens its store page; the card id goes with it
     * as the referrer.
     */
    static Intent createAppIntent(Context context, String id, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity.
        if (intent == null) {
            // The referrer is encoded so that the '=' in utm_source=id stays inside a single query
            // value.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
                    + "&referrer=" + Uri.encode("utm_source=" + id)));
        }
        return intent;
    }

    static Intent createUrlIntent(Context context, String url) {
        // Uri.parse does not validate url. Whatever it yields is handed to ACTION_VIEW unchanged.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Maps value from [fromMin, fromMax] linearly onto [toMin, toMax], rounded: 0.5 of [0, 1]
     * onto [4, 6] gives 5.
     */
    static int scale(double value, double fromMin, double fromMax, int toMin, int toMax) {
        // The result is not clamped: 2.0 of [0, 1] onto [4, 6] gives 8. Halves round up.
        return (int) Math.round(toMin + (value - fromMin) / (fromMax - fromMin) * (toMax - toMin));
    }
}
