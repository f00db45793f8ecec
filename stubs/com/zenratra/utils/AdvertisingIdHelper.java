// Stand-in for the maker's advertising-id lookup (com.zenratra.utils), which asks Google Play
// services for the advertising id. Those services are not in this build, so the listener hears an
// empty id, which the SDK does not store.
package com.zenratra.utils;

import android.content.Context;

public class AdvertisingIdHelper {

    public interface Listener {
        void onAdvertisingId(String advertisingId);
    }

    public static void requestAdvertisingId(Context context, Listener listener) {
        listener.onAdvertisingId("");
    }
}
