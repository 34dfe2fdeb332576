/*
 * Holds an ordered list of whitelist and blacklist entries, each matching one board or one device,
 * either on any SDK or on exactly one. Every add puts its entry at the front, so the most recent
 * matching entry wins in findMatch, which returns the first entry that matches the running build.
 */
package com.norratia.android.device;

import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

final class ListManager {
    private LinkedList<ListEntry> entries = new LinkedList<ListEntry>();
    private boolean listOnly;

    ListManager() {
    }

    final void enableListOnly() {
        this.listOnly = true;
    }

    final void clear() {
        this.entries.clear();
    }

    final void addWhitelistedDevice(final String device) {
        // An SDK of -1 means any version, and the empty board leaves the device name as the field
        // to match.
        entries.addFirst(new ListEntry("", device, -1, true));
    }

    final void addWhitelistedDeviceForSdk(final String device, final int sdkVersion) {
        entries.addFirst(new ListEntry("", device, sdkVersion, true));
    }

    final ListEntry findMatch() {
        // The build board is lowercased before comparison, so board entries must be added in
        // lowercase to match. The device name is compared exactly as reported.
        String board = Build.BOARD.toLowerCase(Locale.ENGLISH);
        String device = Build.DEVICE;
        int sdkVersion = Build.VERSION.SDK_INT;
        Iterator<ListEntry> it = this.entries.iterator();
        ListEntry entry;
        do {
            if (!it.hasNext()) {
                // The result is null when no entry matches, including when the list is empty.
                return null;
            }
            entry = it.next();
        } while (!((board.equals(entry.board) || device.equals(entry.device)) && (entry.sdkVersion < 0 || sdkVersion == entry.sdkVersion)));
        return entry;
    }

    final void addBlacklistedDevice(final String device) {
        entries.addFirst(new ListEntry("", device, -1, false));
    }

    final void addBlacklistedDeviceForSdk(final String device, final int sdkVersion) {
        entries.addFirst(new ListEntry("", device, sdkVersion, false));
    }

    final void addWhitelistedBoard(final String board) {
        entries.addFirst(new ListEntry(board, "", -1, true));
    }

    final void addWhitelistedBoardForSdk(final String board, final int sdkVersion) {
        entries.addFirst(new ListEntry(board, "", sdkVersion, true));
    }

    final void addBlacklistedBoard(final String board) {
        entries.addFirst(new ListEntry(board, "", -1, false));
    }

    final void addBlacklistedBoardForSdk(final String board, final int sdkVersion) {
        entries.addFirst(new ListEntry(board, "", sdkVersion, false));
    }
}
