package com.elvano.analysis;

/**
 * The analysis SDK's process-wide settings. The game sets isHttpReport once the player has agreed
 * to the collection of device data; until then the device reports carry only unconsented fields.
 */
public class AnalysisSDK {
    private static final String VERSION = "1.0.0";

    /** The player's consent to collecting device data. */
    public volatile boolean isHttpReport;

    /** The international build (pings its own host and 8.8.8.8). */
    public volatile boolean isForeign;

    private static final AnalysisSDK INSTANCE = new AnalysisSDK();

    private AnalysisSDK() {
    }

    public static AnalysisSDK getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }
}
