/*
 * Makes a VastAd for the end card by passing the XML to VastAd's constructor; nothing else is done
 * here.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;

import jp.obnotia.vamp.vast.VastAd;

/**
 * The VAST of one AR content, parsed again from the ad's XML for the end card. The parse needs
 * only the XML; the context, identifier and memory flag describe the request.
 */
final class ArVastRequest extends VastAd {

    ArVastRequest(Context context, String xml, String identifier, boolean lowMemory) {
        super(xml);
    }
}
