package jp.obnotia.vamp;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.obnotia.vamp.diagnostics.PlayServices;

class VAMPManager$1$1 implements PlayServices.AdIdListener {

    private VAMPManager$1 owner;

    VAMPManager$1$1(VAMPManager$1 owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(@Nullable AdvertisingIdClient.Info info) {
        // The advertising id info is not used here; the ad request starts even when it is null.
        VAMPManager.requestAd(owner.manager);
    }
}
