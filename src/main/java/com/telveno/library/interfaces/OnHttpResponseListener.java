package com.telveno.library.interfaces;

/**
 * Callback of the requests sent through HttpManager.
 */
public interface OnHttpResponseListener {

    /**
     * Called on the main thread when a request ends.
     *
     * @param requestCode the code given with the request, so one listener can tell its requests apart
     * @param resultJson  the response body, or null when the request failed
     * @param e           the failure, or null on success
     */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
