package com.zenratra.sdk.dataacqu.callback;

/**
 * Callback for initialization, reporting success, or failure with its message.
 */
public interface InitCallback {
    void onInitSuccess();
    void onInitFailed(String message);
}
