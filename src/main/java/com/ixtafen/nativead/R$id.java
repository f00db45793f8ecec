/*
 * Integer resource ids for the ad layout's views; the adapter's inflater factory matches
 * native_ad_image.
 */
package com.ixtafen.nativead;

public final class R$id {
    public static final int native_ad_background = 2131297709;
    public static final int native_ad_brief = 2131297710;
    public static final int native_ad_button = 2131297711;
    public static final int native_ad_image = 2131297712;
    public static final int native_ad_title = 2131297713;

    private R$id() {
    }
}
