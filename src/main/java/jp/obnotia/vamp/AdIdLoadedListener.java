/*
 * Continues a manager's load once the advertising-id lookup has finished, taking the manager from
 * the consent callback that created it and starting that manager's ad request.
 */
package jp.obnotia.vamp;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.obnotia.vamp.diagnostics.PlayServices;

class AdIdLoadedListener implements PlayServices.AdIdListener {

    private ConsentResultCallback owner;

    AdIdLoadedListener(ConsentResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(@Nullable AdvertisingIdClient.Info info) {
        // The advertising id info is not used here; the ad request starts even when it is null.
        VAMPManager.requestAd(owner.manager);
    }
}
