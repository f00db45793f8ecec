// Replacement for the maker's HTTP helper (com.zenratra.utils.http): the outcome of a request,
// heard on the client's background thread.
package com.zenratra.utils.http;

public interface HttpCallback {

    /** A 2xx answer. */
    void onResponse(HttpResponse response);

    /** Any other answer, or no answer (code -1, with the error's message). */
    void onFailure(HttpResponse response, int code, String message);
}
