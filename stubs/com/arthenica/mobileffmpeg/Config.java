// Stand-in for mobile-ffmpeg's Config (not served here): return codes, log tag and the statistics callback.
package com.arthenica.mobileffmpeg;

/**
 * The callback field is public here; the library sets it via enableStatisticsCallback.
 */
public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    /** Told of each progress line ffmpeg prints while a command runs. */
    public static StatisticsCallback statisticsCallbackFunction;
}
