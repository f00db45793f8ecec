package com.zenratra.sdk.dataacqu.callback;

/**
 * Receives the server's upload strategy (rows per upload, seconds between uploads, whether to
 * encode, rows per encoded upload), or a failure message instead.
 */
public interface StatCallback {
    void onStats(int mount, int gap, int encode, int encodeMount);
    void onFailed(String message);
}
