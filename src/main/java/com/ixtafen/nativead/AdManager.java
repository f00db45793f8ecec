package com.ixtafen.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixtafen.img_loader.ImageLoader;
import com.ixtafen.img_loader.request.ImageRequest;
import com.ixtafen.nativead.card.NativeAdCard;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Hands the cards to each list's adapter, loads their images by package name and refreshes the
 * rows that wait for an image.
 */
final class AdManager {
    /**
     * Created by from() and kept for the life of the process.
     */
    private static AdManager instance;

    private final Context context;
    /** The cards each adapter rotates through when one is clicked, and the next one's index. */
    final Map<NativeAdWrapAdapter, List<AdInjectionModel.AdItem>> adapterApps = new WeakHashMap<>();
    final Map<NativeAdWrapAdapter, Integer> adapterIndexes = new WeakHashMap<>();
    /**
     * Packages whose image has loaded once. Never cleared, so their rows refresh on the first load
     * only.
     */
    private final Set<String> loaded = new HashSet<>();

    final AdImageView.Callback adImageCallback = new AdImageView.Callback() {
        @Override
        public void onAdShown(AdInjectionModel.AdItem promptApp) {
            AdLogger.log("shown " + promptApp.id);
        }

        @Override
        public void onAdClicked(AdInjectionModel.AdItem promptApp) {
            AdLogger.log("clicked " + promptApp.id);
        }
    };

    private AdManager(Context context) {
        // The application context is kept, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two first calls share one instance. Contexts passed on later calls are
     * ignored.
     */
    static synchronized AdManager from(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    static boolean isAdAvailable() {
        // False until from() has run, even when cards are configured.
        return instance != null && !NativeAdCard.getItems(instance.context).isEmpty();
    }

    /** Places the cards in the adapter's list; without cards the list stays as it is. */
    void load(Activity activity, NativeAdWrapAdapter adapter) {
        List<AdInjectionModel.AdItem> items = NativeAdCard.getItems(context);
        if (items.isEmpty()) {
            return;
        }
        adapterApps.put(adapter, items);
        // An index kept from an earlier load stays, so rotation goes on instead of restarting.
        if (!adapterIndexes.containsKey(adapter)) {
            adapterIndexes.put(adapter, 0);
        }
        adapter.injectAds(items, NativeAdCard.getConfig());
    }

    void markClicked(String id) {
        NativeAdCard.markClicked(context, id);
    }

    boolean isLoaded(String packageName) {
        return loaded.contains(packageName);
    }

    void notifyAdapterUpdate(NativeAdWrapAdapter adapter) {
        adapter.notifyPendingUpdate();
    }

    /** Loads the card's image ahead of its row. */
    void load(String packageName) {
        // The view is thrown away. The point is to fill the memory cache so the row's own load
        // hits it.
        bindImage(new ImageView(context), packageName);
    }

    void bindImage(ImageView imageView, final String packageName) {
        AdAppInfo app = NativeAdCard.getApp(packageName);
        // Nothing is loaded for a package without configured cards.
        if (app == null) {
            return;
        }
        ImageLoader.INSTANCE.load(new ImageRequest(app.imageUrl, imageView) {
            @Override
            public void onLoaded(Bitmap bitmap) {
                super.onLoaded(bitmap);
                // add returns false after the first success, so rows refresh only once per
                // package.
                if (bitmap != null && loaded.add(packageName)) {
                    notifyAdChange(packageName);
                }
            }
        });
    }

    /** Refreshes the rows of every adapter that show this app's cards. */
    private void notifyAdChange(String packageName) {
        for (Map.Entry<NativeAdWrapAdapter, List<AdInjectionModel.AdItem>> entry : adapterApps.entrySet()) {
            // Several cards may share a package, and each of their rows refreshes.
            for (AdInjectionModel.AdItem item : entry.getValue()) {
                if (packageName.equals(item.packageName)) {
                    entry.getKey().notifyAdChange(item.adId);
                }
            }
        }
    }
}
