package com.tapjoy;

/** Stand-in for the Tapjoy SDK's TJPlacement: one named ad slot whose content is requested, then shown once. */
public final class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private String mediationName;
    private String adapterVersion;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        final TJPlacement placement = this;
        if (name == null || name.trim().isEmpty()) {
            Tapjoy.answer(() -> {
                if (listener != null) {
                    listener.onRequestFailure(placement, new TJError(1, "No placement name."));
                }
            });
            return;
        }
        // Always reports content and never checks Tapjoy.isConnected; the real SDK fails a request
        // made before connecting and may succeed with no content available.
        Tapjoy.answer(() -> {
            contentAvailable = true;
            if (listener != null) {
                listener.onRequestSuccess(placement);
            }
        });
        Tapjoy.answer(() -> {
            contentReady = true;
            if (listener != null) {
                listener.onContentReady(placement);
            }
        });
    }

    public void showContent() {
        final TJPlacement placement = this;
        final TJPlacementVideoListener video = videoListener;
        if (!contentReady) {
            if (video != null) {
                Tapjoy.answer(() -> video.onVideoError(placement, "No content to show."));
            }
            return;
        }
        // The content is used up by this show.
        contentAvailable = false;
        contentReady = false;
        Tapjoy.answer(() -> {
            if (listener != null) {
                listener.onContentShow(placement);
            }
        });
        if (video != null) {
            Tapjoy.answer(() -> video.onVideoStart(placement));
            Tapjoy.answer(() -> video.onVideoComplete(placement));
        }
        Tapjoy.answer(() -> {
            if (listener != null) {
                listener.onContentDismiss(placement);
            }
        });
    }
}
