/*
 * Adapts HttpRequestTask's result listener to a three-way Callback: a response of any status goes
 * to onSuccess with its code and body, a cancellation to onCancelled, and an exception to onError.
 * It holds only the URL and the callback, so Clock.sendRequest builds the task from getUrl.
 */
package jp.obnotia.vamp.diagnostics;

import jp.obnotia.vamp.network.HttpRequestTask;
import jp.obnotia.vamp.network.HttpResponse;

/**
 * A GET of one URL whose outcome goes to a Callback; the request itself is an HttpRequestTask
 * with this as its listener.
 */
public class HttpRequest implements HttpRequestTask.ResultListener {

    public interface Callback {
        void onSuccess(int responseCode, String responseBody);

        void onCancelled();

        void onError(Exception e, int responseCode, String message);
    }

    private final String url;
    private final Callback callback;

    public HttpRequest(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public final void onSuccess(HttpResponse response) {
        callback.onSuccess(response.getStatusCode(), response.getBody());
    }

    @Override
    public final void onCancelled() {
        callback.onCancelled();
    }

    /**
     * HttpRequestTask keeps no response for a failure, so the code is 0.
     */
    @Override
    public final void onError(Exception e) {
        callback.onError(e, 0, e == null ? null : e.getMessage());
    }
}
