package com.ixtafen.nativead;

/**
 * Position translation tables built from the ad positions (merged positions, ascending). Past its
 * end a table's last value holds.
 */
final class VectorCalculator {

    interface Callback {
        boolean isAd(int position);

        int size();

        int keyAt(int index);
    }

    private final Callback callback;

    VectorCalculator(Callback callback) {
        this.callback = callback;
    }

    /** By merged position: the ads before it, so that position - value is the child position. */
    int[] toChildVector() {
        // Each getter rebuilds all three tables from the callback.
        return vectors()[0];
    }

    /** By child position: the ads before its row, so that position + value is the merged one. */
    int[] fromChildVector() {
        return vectors()[1];
    }

    /** By merged position: the ads up to and including it. */
    int[] injectedCountVector() {
        return vectors()[2];
    }

    private int[][] vectors() {
        int size = callback.size();
        // Positions 0 .. end: the last ad and the row after it.
        int end = size == 0 ? 0 : callback.keyAt(size - 1) + 1;
        int[] toChild = new int[end + 1];
        // Keys must be distinct ad positions, ascending. Example: ads at 1 and 3 give end 4,
        // toChild [0,0,1,1,2], fromChild [0,1,2], injected [0,1,1,2,2].
        int[] fromChild = new int[end + 1 - size];
        int[] injected = new int[end + 1];
        int ads = 0;
        int child = 0;
        for (int position = 0; position <= end; position++) {
            toChild[position] = ads;
            // isAd must be true at exactly the size key positions, or fromChild gets the wrong
            // length.
            if (callback.isAd(position)) {
                ads++;
            } else {
                fromChild[child++] = ads;
            }
            injected[position] = ads;
        }
        return new int[][]{toChild, fromChild, injected};
    }
}
