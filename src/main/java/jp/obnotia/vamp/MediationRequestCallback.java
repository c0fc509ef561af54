/*
 * Turns the mediation request's outcome for one manager into either a failed event (bit 16) under
 * the name "VAMP" with a VAMPError, or a call to startMediation for a valid response that lists
 * ads. Every failure goes through the manager's handleEvent, just like adapter events.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.diagnostics.ErrorDetail;
import jp.obnotia.vamp.diagnostics.HttpRequest;
import jp.obnotia.vamp.diagnostics.Logger;

class MediationRequestCallback implements HttpRequest.Callback {

    private VAMPManager manager;

    MediationRequestCallback(VAMPManager manager) { this.manager = manager; }

    @Override
    public void onSuccess(int responseCode, String responseBody) {
        Logger.info("HTTP request succeeded.");
        // Any status other than 200 is treated as a server error, even though the request itself
        // completed.
        if (responseCode != 200) {
            Logger.error("responseCode:" + responseCode);
            manager.handleEvent(new AdEvent(16, "VAMP", VAMPError.SERVER_ERROR,
                    new ErrorDetail().setMessage("HTTP response code " + responseCode)));
        } else {
            // The response is checked in this order: malformed responses first, then no-ad
            // responses; only a valid response with ads starts mediation.
            MediationResponse mediation = new MediationResponse(Clock.parseResponse(responseBody));
            if (mediation.isInvalid()) {
                String message = "Received response is not mediation. [PlacementId:" + manager.locationId + "]";
                Logger.error(message);
                manager.handleEvent(new AdEvent(16, "VAMP",
                        VAMPError.SERVER_ERROR, new ErrorDetail().setMessage(message)));
            } else {
                if (mediation.isNoAd()) {
                    Logger.info("Received NoAd.");
                    // An empty ads array is not a server error: it reports NO_ADNETWORK and
                    // carries no detail.
                    manager.handleEvent(new AdEvent(16, "VAMP", VAMPError.NO_ADNETWORK));
                } else {
                    VAMPManager.startMediation(manager, mediation);
                }
            }
        }
    }

    @Override
    public void onCancelled() {}

    @Override
    public void onError(Exception e, int responseCode, String message) {
        Logger.warning("HTTP request failed.");
        // Transport errors are reported as a server error, and the exception and response code are
        // not passed on.
        manager.handleEvent(new AdEvent(16, "VAMP", VAMPError.SERVER_ERROR,
                new ErrorDetail().setMessage("HTTP request failed.")));
    }
}
