// Stand-in for mobile-ffmpeg's Statistics (not served here): the encoded time of one progress line.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final long time;

    public Statistics(long time) {
        this.time = time;
    }

    /** Encoded time in milliseconds. */
    public long getTime() {
        return time;
    }
}
