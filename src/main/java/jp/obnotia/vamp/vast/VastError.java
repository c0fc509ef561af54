/*
 * Immutable record of one VAST failure: its kind, a message and a site number. Only toString
 * exposes the site, as KIND(site): message, so the same kind raised at two places prints
 * differently, e.g. XML_PARSE_ERROR(2): No ad in VAST.
 */
package jp.obnotia.vamp.vast;

/**
 * A failure to load a VAST ad or to send one of its trackings.
 */
public final class VastError {
    public enum ErrorCode {
        NETWORK_ERROR,
        XML_PARSE_ERROR
    }

    private final ErrorCode errorCode;
    private final String message;
    /**
     * Tells the failure sites of VastAd apart, one number each.
     */
    private final int site;

    public VastError(ErrorCode errorCode, String message, int site) {
        this.errorCode = errorCode;
        this.message = message;
        this.site = site;
    }

    public final ErrorCode getErrorCode() {
        return errorCode;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return errorCode + "(" + site + "): " + message;
    }
}
