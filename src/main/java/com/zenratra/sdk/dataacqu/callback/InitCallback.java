package com.zenratra.sdk.dataacqu.callback;

/**
 * Callback for initialization, reporting success separately from a free-form string result.
 */
public interface InitCallback {
    void onInitSuccess();
    void onResult(String str);
}
