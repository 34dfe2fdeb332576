package com.norratia.android.device;

/**
 * One whitelist or blacklist entry. An empty board or device matches nothing, and a negative
 * sdkVersion matches every SDK level.
 */
final class ListEntry {
    final String board;
    final String device;
    final int sdkVersion;
    /**
     * True for a whitelist entry, false for a blacklist entry.
     */
    final boolean white;

    ListEntry(String board, String device, int sdkVersion, boolean white) {
        this.board = board;
        this.device = device;
        this.sdkVersion = sdkVersion;
        this.white = white;
    }
}
