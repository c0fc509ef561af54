/*
 * Reads the parsed body once and keeps only its ads array, so callers must check isInvalid first:
 * isNoAd and getAdList read the array and throw when it is null.
 */
package jp.obnotia.vamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server's answer to a mediation request: {"type": "mediation", "ads": [item, ...]}, each
 * item an ad network to try, in order.
 */
final class MediationResponse {
    private final JSONArray ads;

    MediationResponse(Object parsed) {
        JSONObject json = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        // Anything other than a JSONObject whose type is exactly "mediation" and whose "ads" is an
        // array leaves ads null.
        ads = json != null && "mediation".equals(json.optString("type")) ? json.optJSONArray("ads") : null;
    }

    boolean isInvalid() {
        return ads == null;
    }

    boolean isNoAd() {
        return ads.length() == 0;
    }

    ArrayList<Clock> getAdList() {
        ArrayList<Clock> list = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject item = ads.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array,
            // but the order is kept.
            if (item != null) {
                list.add(new Clock(item));
            }
        }
        return list;
    }
}
