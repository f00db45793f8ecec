// Replacement for the maker's HTTP helper (com.zenratra.utils.http): one answer of a request.
package com.zenratra.utils.http;

public class HttpResponse {
    public byte[] body = new byte[0];
    /** The HTTP status, or -1 when no answer came. */
    public int responseCode = -1;
    public String message;
    /** True for a 2xx status. */
    public boolean success;
}
