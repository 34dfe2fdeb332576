/*
 * Tests SampleEncryptionEntry, an entry holding an IV and an array of clear/encrypted byte-count
 * pairs. The tests check which Pair subclass createPair picks for given counts and how getSize
 * counts bytes. They also check that equals, hashCode and toString all work on the IV and pairs by
 * value.
 */
package com.welsaza.cenc;

import static org.junit.Assert.*;

import com.welsaza.cenc.SampleEncryptionEntry.Pair;
import org.junit.Test;

public class SampleEncryptionEntryTest {
    /**
     * Sets the iv and pairs fields directly. Passing no pairs gives an empty array, while an
     * explicit (Pair[]) null leaves pairs null, and the tests treat those two cases differently.
     */
    private static SampleEncryptionEntry entry(byte[] iv, Pair... pairs) {
        SampleEncryptionEntry e = new SampleEncryptionEntry();
        e.iv = iv;
        e.pairs = pairs;
        return e;
    }

    @Test public void createPairPicksNarrowestFittingTypes() {
        SampleEncryptionEntry e = new SampleEncryptionEntry();
        long big = Integer.MAX_VALUE + 1L;
        // Each row is {clear count, encrypted count, expected class}. The rows straddle each width
        // limit: 127 fits a byte and 128 needs a short, 32767 fits a short and 32768 needs an int,
        // and Integer.MAX_VALUE + 1 needs a long.
        Object[][] cases = {
            {127, 127L, "ByteBytePair"}, {127, 128L, "ByteShortPair"}, {0, 32768L, "ByteIntPair"},
            {0, big, "ByteLongPair"}, {128, 127L, "ShortBytePair"}, {32767, 32767L, "ShortShortPair"},
            {128, 32768L, "ShortIntPair"}, {128, big, "ShortLongPair"}, {32768, 0L, "IntBytePair"},
            {32768, 128L, "IntShortPair"}, {Integer.MAX_VALUE, (long) Integer.MAX_VALUE, "IntIntPair"},
            {32768, Long.MAX_VALUE, "IntLongPair"}};
        for (Object[] c : cases) {
            Pair p = e.createPair((Integer) c[0], (Long) c[1]);
            assertEquals(c[2], p.getClass().getSimpleName());
            assertEquals(c[0], p.getClearBytes());
            assertEquals(c[1], p.getEncryptedBytes());
        }
        // A negative clear count wraps as an unsigned byte: -200 + 256 = 56.
        assertEquals(56, e.createPair(-200, 5).getClearBytes());
    }

    @Test public void getSizeAddsSubsampleTableOnlyWithPairs() {
        SampleEncryptionEntry e = new SampleEncryptionEntry();
        // An empty entry counts 0 bytes, and the 8-byte IV counts alone while pairs is null or
        // empty.
        assertEquals(0, e.getSize());
        e.iv = new byte[8];
        assertEquals(8, e.getSize());
        e.pairs = new Pair[0];
        assertEquals(8, e.getSize());
        Pair p = e.createPair(1, 2);
        e.pairs = new Pair[] {p, p, p};
        // Three pairs add 20 bytes: a 2-byte count plus 6 bytes per pair, as in the Common
        // Encryption subsample table. The count does not depend on the narrow Java type createPair
        // chose for (1, 2).
        assertEquals(28, e.getSize());
    }

    @Test public void equalsAndHashCodeCompareIvAndPairsByValue() {
        SampleEncryptionEntry f = new SampleEncryptionEntry();
        SampleEncryptionEntry a = entry(new byte[] {1, 2}, f.createPair(5, 16), f.createPair(300, 70000));
        SampleEncryptionEntry b = entry(new byte[] {1, 2}, f.createPair(5, 16), f.createPair(300, 70000));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // The IVs {1, 2} and {1, 3} differ in one byte, and that alone must make the entries
        // unequal.
        assertNotEquals(a, entry(new byte[] {1, 3}, a.pairs));
        assertNotEquals(a, entry(a.iv, f.createPair(5, 16), f.createPair(300, 70001)));
        // An entry with an empty pairs array is not equal to one whose pairs are null.
        assertNotEquals(entry(a.iv), entry(a.iv, (Pair[]) null));
        // Distinct IV arrays with the same content compare equal, even when pairs is null on both
        // sides.
        assertEquals(entry(a.iv, (Pair[]) null), entry(new byte[] {1, 2}, (Pair[]) null));
        assertNotEquals(a, null);
        assertNotEquals(f.createPair(5, 16), f.createPair(6, 16));
    }

    @Test public void toStringShowsHexIvAndPairs() {
        // A new entry prints its IV as empty text and its pairs as null.
        assertEquals("Entry{iv=, pairs=null}", new SampleEncryptionEntry().toString());
        SampleEncryptionEntry e = new SampleEncryptionEntry();
        // The IV prints as upper-case hex, so 10 and -1 become "0AFF". Each pair prints as
        // P(clear|encrypted).
        assertEquals("Entry{iv=0AFF, pairs=[P(5|16), P(300|70000)]}",
                entry(new byte[] {10, -1}, e.createPair(5, 16), e.createPair(300, 70000)).toString());
    }
}
