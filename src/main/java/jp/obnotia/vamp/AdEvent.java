/*
 * Wraps one ad event as an immutable value: an int whose bits say what happened, the name of the
 * ad network that raised it and, for failures, an error and a detail. Each is-method tests a
 * single bit, so one value can carry several outcomes at once.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.diagnostics.ErrorDetail;

/**
 * What happened to an ad, as bit codes: 1 start loading, 4 completed, 8 closed, 16 failed,
 * 32 expired, 64 impression (video start), 128 loaded, 256 load failed.
 */
public class AdEvent {
    /**
     * Tested bit by bit: type 12 (4 + 8) makes both isCompleted and isClosed true, while 0 makes
     * every test false.
     */
    private final int type;
    private final String adnwName;
    private final VAMPError error;
    private final ErrorDetail detail;

    public AdEvent(int type, String adnwName) {
        this(type, adnwName, null, null);
    }

    public AdEvent(int type, String adnwName, VAMPError error) {
        this(type, adnwName, error, null);
    }

    public AdEvent(int type, String adnwName, VAMPError error, ErrorDetail detail) {
        this.type = type;
        this.adnwName = adnwName;
        this.error = error;
        this.detail = detail;
    }

    public final boolean isStartLoading() {
        return (type & 1) != 0;
    }

    public final boolean isCompleted() {
        return (type & 4) != 0;
    }

    public final boolean isClosed() {
        return (type & 8) != 0;
    }

    public final boolean isFailed() {
        return (type & 16) != 0;
    }

    public final boolean isExpired() {
        return (type & 32) != 0;
    }

    public final boolean isImpression() {
        return (type & 64) != 0;
    }

    public final boolean isLoaded() {
        return (type & 128) != 0;
    }

    public final boolean isLoadFailed() {
        return (type & 256) != 0;
    }

    public final String getAdnwName() {
        return adnwName;
    }

    public final VAMPError getError() {
        return error;
    }

    @Override
    public String toString() {
        // Null parts are left out, so an event from "X" with no error and no detail prints just X.
        return adnwName + (error == null ? "" : " " + error) + (detail == null ? "" : " " + detail);
    }
}
