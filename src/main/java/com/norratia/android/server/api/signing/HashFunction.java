package com.norratia.android.server.api.signing;

import app.media.util.AppStorage;

/**
 * The hash that request signatures are built on: SHA-256.
 */
public class HashFunction {
    public byte[] hash(byte[] data) {
        // A SHA-256 digest is always 32 bytes, whatever the input length.
        return AppStorage.getDigest("SHA-256").digest(data);
    }
}
