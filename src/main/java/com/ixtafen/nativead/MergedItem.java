package com.ixtafen.nativead;

/**
 * One row of the merged list: a child item or an ad card.
 */
final class MergedItem {
    /**
     * For an ad this is Long.MIN_VALUE plus its merged position, otherwise the child's stable id.
     */
    final long id;
    final int viewType;
    final boolean isAd;

    MergedItem(long id, int viewType, boolean isAd) {
        this.id = id;
        this.viewType = viewType;
        this.isAd = isAd;
    }
}
