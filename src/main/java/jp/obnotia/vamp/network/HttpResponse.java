/*
 * Mutable holder for one HTTP response, filled field by field through its setters and read back
 * through its getters. Until a setter runs, the status code reads 0 and the message and body read
 * null.
 */
package jp.obnotia.vamp.network;

/**
 * Status code, status message and body of one HTTP response.
 */
public final class HttpResponse {
    private int statusCode;
    private String statusMessage;
    private String body;

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }
}
