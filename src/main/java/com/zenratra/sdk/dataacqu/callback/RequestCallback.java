package com.zenratra.sdk.dataacqu.callback;

/**
 * Receives a string payload on success or a message on failure.
 */
public interface RequestCallback {
    void onSuccess(String str);
    void onFailed(String msg);
}
