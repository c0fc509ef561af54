/*
 * Keeps one placement's impression count, limit, window in minutes and start time in milliseconds,
 * and combines them with the clock to decide whether another impression is allowed.
 */
package jp.obnotia.vamp;

/**
 * A placement's cap: at most impressionLimit impressions within timeLimit minutes of the first.
 */
final class FrequencyCap {
    private int impressions;
    private int impressionLimit;
    private int timeLimit;
    private long startTime;

    int getImpressions() {
        return impressions;
    }

    void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    int getImpressionLimit() {
        return impressionLimit;
    }

    void setImpressionLimit(int impressionLimit) {
        this.impressionLimit = impressionLimit;
    }

    int getTimeLimit() {
        return timeLimit;
    }

    void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    long getStartTime() {
        return startTime;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    boolean isSet() {
        // A zero or negative limit or window means no cap at all.
        return impressionLimit > 0 && timeLimit > 0;
    }

    boolean isCapped() {
        // Capped only while the count has reached the limit and the window still runs; once the
        // window ends, this is false even though the count stays until it is reset.
        return isSet() && impressions >= impressionLimit && getRemainingTime() > 0;
    }

    /**
     * Seconds left in the window that the first impression started, rounded up; 0 when no window
     * runs.
     */
    int getRemainingTime() {
        if (startTime <= 0) {
            return 0;
        }
        // For example, a 2-minute window started 90,500 ms ago leaves 29,500 ms, reported as 30 s;
        // the 60000L keeps the multiplication in long.
        long left = startTime + timeLimit * 60000L - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }
}
