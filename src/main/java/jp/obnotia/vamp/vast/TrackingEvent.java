/*
 * Names the five playback points of a linear creative's tracking.
 */
package jp.obnotia.vamp.vast;

/**
 * The linear creative's tracking events that VastAd.sendTrackingEvent sends.
 */
public enum TrackingEvent {
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE
}
