/*
 * Captures a FrequencyCap as a snapshot for apps: its values are fixed when it is made, so it has
 * to be fetched again to get a fresh remaining time.
 */
package jp.obnotia.vamp;

/**
 * A placement's frequency cap as it stands: the remaining time is in seconds.
 */
public final class VAMPFrequencyCappedStatus {
    private final boolean capped;
    private final int impressions;
    private final int impressionLimit;
    private final int timeLimit;
    private final int remainingTime;

    VAMPFrequencyCappedStatus(boolean capped, int impressions, int impressionLimit, int timeLimit,
                              int remainingTime) {
        this.capped = capped;
        this.impressions = impressions;
        this.impressionLimit = impressionLimit;
        this.timeLimit = timeLimit;
        this.remainingTime = remainingTime;
    }

    public boolean isCapped() {
        return capped;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    @Override
    public String toString() {
        // For example, capped, 3 of 3, a 10-minute window and 95 s left prints capped:true
        // impressions:3/3 timeLimit:10min remaining:95s.
        return "capped:" + capped + " impressions:" + impressions + "/" + impressionLimit + " timeLimit:" + timeLimit
                + "min remaining:" + remainingTime + "s";
    }
}
