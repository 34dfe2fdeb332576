/*
 * Unit tests for AppStorage's plain-Java helpers: pruning old folders, deleting trees, hashing a
 * file's head, fixed-width big-endian numbers, UTF-8 helpers, MP4 time, UUID and int conversion,
 * map and identity strings, and reading streams. Each test works on literal data or on files in a
 * JUnit temporary folder that is removed afterwards.
 */
package app.media.util;

import static app.media.util.AppStorage.*;
import static org.junit.Assert.*;

import java.io.*;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppStorageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void deleteOldDirectoriesOnlyOlderThanTwoDays() throws Exception {
        // Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172800000.
        long twoDays = 172800000L, now = System.currentTimeMillis();
        File old = tmp.newFolder("root", "old"), young = tmp.newFolder("root", "young");
        File oldFile = new File(old.getParentFile(), "file");
        new File(old, "a").createNewFile();
        oldFile.createNewFile();
        // One folder is one minute past the two-day limit and the other one minute short of it, so
        // the boundary is checked from both sides.
        old.setLastModified(now - twoDays - 60000);
        young.setLastModified(now - twoDays + 60000);
        // This file is older still, yet it is kept, because only directories are pruned.
        oldFile.setLastModified(now - 2 * twoDays);
        deleteOldDirectories(old.getParentFile());
        assertFalse(old.exists());
        assertTrue(young.exists());
        assertTrue(oldFile.exists());
    }

    @Test public void deleteRecursivelyRemovesTree() throws Exception {
        new File(tmp.newFolder("a", "b", "c"), "f").createNewFile();
        tmp.newFolder("a", "empty");
        File a = new File(tmp.getRoot(), "a");
        assertTrue(deleteRecursively(a));
        assertFalse(a.exists());
        // A null root is reported as false rather than throwing.
        assertFalse(deleteRecursively(null));
    }

    @Test public void hashFileHeadHashesFirst300000Bytes() throws Exception {
        byte[] data = new byte[400000];
        new Random(1).nextBytes(data);
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The expected hash covers bytes 0 to 299999 only. It is written as unsigned hex with no
        // leading zeros.
        md.update(data, 0, 300000);
        String head = hashFileHead(f.getPath());
        assertEquals(new BigInteger(1, md.digest()).toString(16), head);
        // A change past the head leaves the hash alone, while a change at the last head byte
        // alters it.
        data[350000]++;
        Files.write(f.toPath(), data);
        assertEquals(head, hashFileHead(f.getPath()));
        data[299999]++;
        Files.write(f.toPath(), data);
        assertNotEquals(head, hashFileHead(f.getPath()));
        assertNull(hashFileHead(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test public void readAndWriteLong() {
        // Indexed by width: width 1 expects 0xAB, 2 expects 0xABCD, 3 expects 0xABCDEF, 4 expects
        // 0xABCDEF01 and 8 expects 0x0123456789ABCDEF.
        long[] values = {0, 0xAB, 0xABCD, 0xABCDEF, 0xABCDEF01L, 0, 0, 0, 0x0123456789ABCDEFL};
        for (int size : new int[] {1, 2, 3, 4, 8}) {
            ByteBuffer b = ByteBuffer.allocate(size);
            writeLong(values[size], b, size);
            assertFalse(b.hasRemaining());
            // The first byte holds the top byte, so the order is big-endian. For width 3 the first
            // byte is 0xABCDEF >>> 16 = 0xAB.
            assertEquals(values[size] >>> 8 * (size - 1), b.get(0) & 0xff);
            b.rewind();
            assertEquals(values[size], readLong(b, size));
        }
        ByteBuffer b = ByteBuffer.allocate(8);
        // Only the low width bytes are written, so 0x1FF at width 1 reads back as 0xFF.
        writeLong(0x1FF, b, 1);
        b.rewind();
        assertEquals(0xFF, readLong(b, 1));
        for (int size : new int[] {0, 5}) {
            assertThrows(RuntimeException.class, () -> readLong(b, size));
            assertThrows(RuntimeException.class, () -> writeLong(1, b, size));
        }
    }

    @Test public void utf8HelpersAndDecodeBytes() {
        byte[] e = {(byte) 0xC3, (byte) 0xA9};
        assertArrayEquals(e, toUtf8Bytes("\u00e9"));
        assertEquals("\u00e9", fromUtf8Bytes(e));
        assertEquals("\u00e9", decodeBytes(e));
        assertEquals(3, utf8Length("a\u00e9"));
        assertEquals(0, utf8Length(null));
        assertNull(toUtf8Bytes(null));
        assertNull(fromUtf8Bytes(null));
        assertNull(decodeBytes(null));
    }

    @Test public void mp4Time() {
        // toMp4Time(Date(0)) is the MP4 time of the Unix epoch. 1999 ms truncates to one more
        // second, and converting back gives whole seconds.
        assertEquals(2082844800L, toMp4Time(new Date(0)));
        assertEquals(2082844801L, toMp4Time(new Date(1999)));
        assertEquals(new Date(1000), toDate(2082844801L));
    }

    @Test public void toUuidAndToIntChecked() {
        byte[] b = new byte[17];
        for (int i = 0; i < b.length; i++) b[i] = (byte) i;
        // Only the first sixteen bytes are read, big-endian, into the two halves; fifteen bytes
        // are too few.
        assertEquals(new UUID(0x0001020304050607L, 0x08090A0B0C0D0E0FL), toUuid(b));
        assertThrows(RuntimeException.class, () -> toUuid(new byte[15]));
        assertEquals(Integer.MIN_VALUE, toIntChecked(Integer.MIN_VALUE));
        assertEquals(Integer.MAX_VALUE, toIntChecked(Integer.MAX_VALUE));
        // One past either int bound fails instead of wrapping.
        assertThrows(RuntimeException.class, () -> toIntChecked(Integer.MAX_VALUE + 1L));
        assertThrows(RuntimeException.class, () -> toIntChecked(Integer.MIN_VALUE - 1L));
    }

    @Test public void mapToStringAndAppendIdentity() {
        Map<String, Object> map = new LinkedHashMap<>();
        assertEquals("", mapToString(null));
        assertEquals("{}", mapToString(map));
        map.put("a", 1);
        map.put("b", 2);
        // Entries print as "key -> value" between "{ " and " }", separated by " , ", in map order.
        // A null map gives "" and an empty one "{}".
        assertEquals("{ a -> 1 , b -> 2 }", mapToString(map));
        map.put("c", null);
        assertThrows(NullPointerException.class, () -> mapToString(map));

        StringBuilder sb = new StringBuilder();
        Object o = new Object(), anon = new Object() {};
        appendIdentity(null, sb);
        appendIdentity(o, sb);
        appendIdentity(anon, sb);
        // null appends "null". Any other object appends its class name without the package, then
        // "{" and its identity hash in hex, with no closing brace.
        assertEquals("nullObject{" + Integer.toHexString(System.identityHashCode(o)) + "AppStorageTest$1{"
                + Integer.toHexString(System.identityHashCode(anon)), sb.toString());
    }

    @Test public void readStreamContentsReadsAll() {
        StringBuilder sb = new StringBuilder();
        // Half the characters take two bytes in UTF-8, so the stream holds 105000 bytes.
        for (int i = 0; i < 70000; i++) sb.append(i % 2 == 0 ? 'a' : '\u00e9');
        String s = sb.toString();
        assertEquals(s, readStreamContents(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))));
        // A null stream is refused with IllegalArgumentException. An IOException while reading
        // comes out as IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> readStreamContents(null));
        assertThrows(IllegalStateException.class, () -> readStreamContents(new InputStream() {
            @Override public int read() throws IOException {
                throw new IOException();
            }
        }));
    }
}
