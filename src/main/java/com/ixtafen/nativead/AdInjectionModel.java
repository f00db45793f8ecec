package com.ixtafen.nativead;

/**
 * The cards that go into a list and where they go, as the nativeAdCard config describes them.
 */
public final class AdInjectionModel {

    /**
     * Only holds the nested types, so it is never created.
     */
    private AdInjectionModel() {
    }

    /** One card: it opens url when set, else the app packageName. Colors apply to top banners. */
    public static final class AdItem {
        public String id;
        /**
         * The row id that a refresh of this card's row is keyed on.
         */
        public String adId;
        /**
         * When empty, the card opens packageName instead.
         */
        public String url;
        public String packageName;
        public String title;
        public String brief;
        /** Above 0 while the card has not been clicked yet. */
        public int badge;
        public int bgColor;
        public int titleColor;
        public int briefColor;
        public int buttonColor;
    }

    /** The first card's position, then a gap drawn from [minInterval, maxInterval] per card. */
    public static final class AdConfig {
        /**
         * These stay 0 and false until NativeAdCard fills them from the config.
         */
        public int firstPosition;
        public int minInterval;
        public int maxInterval;
        /** Starts the cards over once each has been placed. */
        public boolean repeat;
    }
}
