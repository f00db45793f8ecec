/*
 * Parses the nativeAdCard JSON into three static pieces: the card list, the placement config, and
 * a map from package name to AdAppInfo. getItems parses lazily from the config provider on first
 * use, and initConfig can replace all three at any time. Clicked card ids are kept in a private
 * preferences file. initConfig reads them to clear badges, so a click shows in badges only from
 * the next parse.
 */
package com.ixtafen.nativead.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixtafen.nativead.AdAppInfo;
import com.ixtafen.nativead.AdInjectionModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The native ad cards, from the remote config value nativeAdCard, e.g.
 * {"firstPosition": 3, "minInterval": 4, "maxInterval": 6, "repeat": true, "cards": [{"id": "1",
 * "adId": "a1", "packageName": "com.example.app", "url": "", "title": "...", "brief": "...",
 * "image": "https://...", "badge": 1, "bgColor": "#FFFFFF", "titleColor": "#000000",
 * "briefColor": "#666666", "buttonColor": "#3190FF"}]}.
 * Until initConfig runs, the value is read through AdAppInfo's config provider.
 */
public final class NativeAdCard {
    private static final String KEY = "nativeAdCard";
    private static final String PREFS = "native_ad_card";
    private static final String CLICKED = "clicked";

    private static AdInjectionModel.AdConfig config = new AdInjectionModel.AdConfig();
    /**
     * Null means nothing has been parsed yet, and getItems uses that to start a parse. An empty
     * list means a parse found no cards.
     */
    private static List<AdInjectionModel.AdItem> items;
    private static Map<String, AdAppInfo> apps = Collections.emptyMap();

    private NativeAdCard() {
    }

    /** Replaces the cards; a card clicked before comes without its badge. Bad JSON gives none. */
    public static synchronized void initConfig(Context context, String json) {
        Set<String> clicked = prefs(context).getStringSet(CLICKED, Collections.<String>emptySet());
        AdInjectionModel.AdConfig newConfig = new AdInjectionModel.AdConfig();
        List<AdInjectionModel.AdItem> newItems = new ArrayList<>();
        Map<String, AdAppInfo> newApps = new HashMap<>();
        try {
            JSONObject root = new JSONObject(json);
            newConfig.firstPosition = root.optInt("firstPosition", 3);
            newConfig.minInterval = root.optInt("minInterval", 4);
            // Without maxInterval the gap is fixed: minInterval 4 alone gives a range of 4 to 4.
            newConfig.maxInterval = root.optInt("maxInterval", newConfig.minInterval);
            newConfig.repeat = root.optBoolean("repeat", true);
            JSONArray cards = root.optJSONArray("cards");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                AdInjectionModel.AdItem item = new AdInjectionModel.AdItem();
                item.id = card.getString("id");
                // getString throws when id or packageName is missing, so one such card drops every
                // card.
                item.adId = card.optString("adId", item.id);
                item.packageName = card.getString("packageName");
                item.url = card.optString("url");
                item.title = card.optString("title");
                item.brief = card.optString("brief");
                // A card whose id is in the clicked set gets badge 0, whatever the JSON says.
                item.badge = clicked.contains(item.id) ? 0 : card.optInt("badge");
                item.bgColor = color(card, "bgColor", Color.WHITE);
                item.titleColor = color(card, "titleColor", Color.BLACK);
                item.briefColor = color(card, "briefColor", Color.DKGRAY);
                item.buttonColor = color(card, "buttonColor", 0xFF3190FF);
                newItems.add(item);
                newApps.put(item.packageName, new AdAppInfo(item.title, card.optString("image", null)));
            }
        } catch (JSONException | RuntimeException e) {
            newItems.clear();
            newApps.clear();
        }
        // The fields are assigned only after parsing ends, so callers that take this same lock
        // never see a half-built list.
        config = newConfig;
        items = newItems;
        apps = newApps;
    }

    /** The cards; read from the config provider the first time, if initConfig has not run. */
    public static synchronized List<AdInjectionModel.AdItem> getItems(Context context) {
        if (items == null) {
            String json = AdAppInfo.getConfig(KEY);
            // A missing or empty config returns an empty list and leaves items null, so the next
            // call asks the provider again.
            if (TextUtils.isEmpty(json)) {
                return Collections.emptyList();
            }
            initConfig(context, json);
        }
        return items;
    }

    public static AdInjectionModel.AdConfig getConfig() {
        return config;
    }

    public static AdAppInfo getApp(String packageName) {
        return apps.get(packageName);
    }

    /** Keeps the card's badge off from now on. */
    public static void markClicked(Context context, String id) {
        SharedPreferences prefs = prefs(context);
        // Copies the stored set before adding to it, because the set returned by getStringSet must
        // not be changed in place.
        Set<String> clicked = new HashSet<>(prefs.getStringSet(CLICKED, Collections.<String>emptySet()));
        clicked.add(id);
        prefs.edit().putStringSet(CLICKED, clicked).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int color(JSONObject card, String name, int fallback) {
        String value = card.optString(name);
        // An absent or empty field uses the fallback. A value that parseColor rejects throws, and
        // initConfig treats that as a failed parse.
        return value.isEmpty() ? fallback : Color.parseColor(value);
    }
}
