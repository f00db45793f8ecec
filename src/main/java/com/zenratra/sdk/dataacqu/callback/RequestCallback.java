package com.zenratra.sdk.dataacqu.callback;

/**
 * Receives the fid that the login returns on success, or a message on failure.
 */
public interface RequestCallback {
    void onSuccess(String fid);
    void onFailed(String msg);
}
