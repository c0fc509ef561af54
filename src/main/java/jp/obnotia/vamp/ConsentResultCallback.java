/*
 * Links the consent step of a manager's load to the advertising-id step. It is built with the
 * manager, stores whether consent was denied in a static flag shared by all managers, then starts
 * the lookup whose listener goes on to the ad request.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.diagnostics.PlayServices;

/**
 * load()'s consent callback: records a denied consent, then asks for the advertising id.
 */
class ConsentResultCallback implements VAMPPrivacySettings.ConsentCallback {

    final VAMPManager manager;

    ConsentResultCallback(VAMPManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompleted(VAMPPrivacySettings.ConsentStatus status) {
        VAMPManager.consentDenied = status == VAMPPrivacySettings.ConsentStatus.DENIED;
        PlayServices.loadAdId(manager.activity, new AdIdLoadedListener(this));
    }
}
