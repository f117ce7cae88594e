package com.sysara.sync;

public class SyncConstants {

    /**
     * 30 × 20 = 600, so the value is in seconds.
     */
    public static final long SYNC_FREQUENCY = 30L * 20;  // 10 minutes (in seconds)
}
