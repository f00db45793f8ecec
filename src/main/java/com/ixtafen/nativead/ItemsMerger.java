package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the merged list: the child's items in order, with an ad at each merged position that
 * holds one.
 */
final class ItemsMerger {
    /** Ad rows get ids far below any child id, one per merged position. */
    private static final long AD_ID_BASE = Long.MIN_VALUE;

    interface Source {
        boolean isAd(int position);

        int adCount();

        long stableId(int position);

        int adViewType(int index);

        int childCount();

        int childViewType(int position);

        int injectedCountUpTo(int position);

        int adViewTypeAt(int position);
    }

    interface DisplayPolicy {
        /** Ads show even when the child has no items. */
        boolean displayOnEmptyChildAdapter();

        /** An ad whose position comes after the child's last item still shows, at the end. */
        boolean displayOnLowerPosition();

        boolean showAds();
    }

    private final Source source;
    private final DisplayPolicy policy;

    ItemsMerger(Source source, DisplayPolicy policy) {
        this.source = source;
        this.policy = policy;
    }

    List<MergedItem> merge() {
        int childCount = source.childCount();
        // Ads show only when enabled, present, and the child has items or the policy allows an
        // empty child.
        boolean withAds = policy.showAds() && source.adCount() > 0
                && (childCount > 0 || policy.displayOnEmptyChildAdapter());
        // With an empty child, ads always go at the end, since there are no rows to place them
        // between.
        boolean trailingAds = withAds && (childCount == 0 || policy.displayOnLowerPosition());
        List<MergedItem> items = new ArrayList<>();
        int child = 0;
        // After the child's last item, the loop goes on only while the next position holds an ad.
        // Example: 2 items, ads at 1 and 3, trailing on: child, ad, child, ad.
        for (int position = 0; child < childCount || trailingAds && source.isAd(position); position++) {
            if (withAds && source.isAd(position)) {
                // The id depends only on the merged position, so an ad that keeps its position
                // keeps its id across merges.
                items.add(new MergedItem(AD_ID_BASE + position, source.adViewTypeAt(position), true));
            } else {
                items.add(new MergedItem(source.stableId(child), source.childViewType(child), false));
                child++;
            }
        }
        return items;
    }
}
