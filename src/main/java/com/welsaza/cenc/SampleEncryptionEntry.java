/*
 * Holds one sample's encryption record: an IV byte array and an array of pairs of clear and
 * encrypted byte counts. createPair builds each pair as the narrowest of twelve inner classes that
 * fits both counts (byte, short or int for clear; byte, short, int or long for encrypted), all
 * read through the Pair interface. The pair classes share equality, hashing and printing through
 * AbstractPair. getSize gives the entry's byte size from the IV length and pair count, while
 * equals, hashCode and toString cover the IV and pairs together.
 */
package com.welsaza.cenc;

import com.coremedia.iso.Hex;
import java.util.Arrays;

public final class SampleEncryptionEntry
{
    /**
     * Starts empty rather than null, which getSize depends on because it reads iv.length directly;
     * hashCode also accepts null.
     */
    public byte[] iv = new byte[0];
    /**
     * Null and an empty array both add nothing in getSize, but equals tells them apart.
     */
    public SampleEncryptionEntry.Pair[] pairs = null;

    /**
     * Inner (non-static) classes, so each pair keeps a reference to the entry that created it and
     * can only be built through an entry, as createPair does. Constructors narrow the counts with
     * casts and the getters widen them back, so values inside the chosen range round-trip exactly.
     */
    final class ShortBytePair extends AbstractPair
    {
      private short clearBytes;
      private byte encryptedBytes;

      public ShortBytePair(int i, long l)
      {
        super((byte)0);
        clearBytes = (short)i;
        encryptedBytes = (byte)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ByteLongPair extends AbstractPair
    {
      private byte clearBytes;
      private long encryptedBytes;

      public ByteLongPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (byte)i;
        encryptedBytes = l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ShortLongPair extends AbstractPair
    {
      private short clearBytes;
      private long encryptedBytes;

      public ShortLongPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (short)i;
        encryptedBytes = l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ByteIntPair extends AbstractPair
    {
      private byte clearBytes;
      private int encryptedBytes;

      public ByteIntPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (byte)i;
        encryptedBytes = (int)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ShortIntPair extends AbstractPair
    {
      private short clearBytes;
      private int encryptedBytes;

      public ShortIntPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (short)i;
        encryptedBytes = (int)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ShortShortPair extends AbstractPair
    {
      private short clearBytes;
      private short encryptedBytes;

      public ShortShortPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (short)i;
        encryptedBytes = (short)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    /**
     * Widest combination with no narrowing cast, chosen when the clear count exceeds
     * Short.MAX_VALUE and the encrypted count exceeds Integer.MAX_VALUE.
     */
    final class IntLongPair extends AbstractPair
    {
      private int clearBytes;
      private long encryptedBytes;

      public IntLongPair(int i, long l)
      {
        super((byte)0);
        clearBytes = i;
        encryptedBytes = l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class IntIntPair extends AbstractPair
    {
      private int clearBytes;
      private int encryptedBytes;

      public IntIntPair(int i, long l)
      {
        super((byte)0);
        clearBytes = i;
        encryptedBytes = (int)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class ByteShortPair extends AbstractPair
    {
      private byte clearBytes;
      private short encryptedBytes;

      public ByteShortPair(int i, long l)
      {
        super((byte)0);
        clearBytes = (byte)i;
        encryptedBytes = (short)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class IntShortPair extends AbstractPair
    {
      private int clearBytes;
      private short encryptedBytes;

      public IntShortPair(int i, long l)
      {
        super((byte)0);
        clearBytes = i;
        encryptedBytes = (short)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    final class IntBytePair extends AbstractPair
    {
      private int clearBytes;
      private byte encryptedBytes;

      public IntBytePair(int i, long l)
      {
        super((byte)0);
        clearBytes = i;
        encryptedBytes = (byte)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    /**
     * Chosen for small counts, e.g. createPair(16, 100) stores 16 and 100 as bytes and returns
     * them unchanged.
     */
    final class ByteBytePair extends AbstractPair
    {
      private byte clearBytes;
      private byte encryptedBytes;

      public ByteBytePair(int i, long l)
      {
        super((byte)0);
        clearBytes = (byte)i;
        encryptedBytes = (byte)l;
      }

      @Override
      public final int getClearBytes()
      {
        return clearBytes;
      }

      @Override
      public final long getEncryptedBytes() {
        return encryptedBytes;
      }
    }

    abstract class AbstractPair
      implements SampleEncryptionEntry.Pair
    {
      private AbstractPair()
      {
      }

      /**
       * The marker byte is ignored; this constructor only forwards to the private no-argument one,
       * and every pair subclass calls it with 0.
       */
      AbstractPair(byte marker)
      {
        this();
      }

      /**
       * Requires the exact same class, so a ByteBytePair and a ShortShortPair with equal counts
       * are unequal; createPair with the same arguments always picks the same class, so such pairs
       * compare equal.
       */
      @Override
      public boolean equals(Object o)
      {
        boolean isEqual = true;
        if (this != o)
        {
          if ((o != null) && (getClass() == o.getClass()))
          {
            Pair pair = (Pair)o;
            if (getClearBytes() != pair.getClearBytes())
              isEqual = false;
            else if (getEncryptedBytes() != pair.getEncryptedBytes())
              isEqual = false;
          }
          else
            isEqual = false;
        }

        return isEqual;
      }

      @Override
      public int hashCode()
      {
        // Folds the encrypted count the same way as Long.hashCode, e.g. clear 5 and encrypted 10
        // give 31*5 + 10 = 165. It ignores the class, which stays consistent with equals because
        // equal pairs have equal counts.
        return 31 * getClearBytes() + (int) (getEncryptedBytes() ^ (getEncryptedBytes() >>> 32));
      }

      @Override
      public String toString()
      {
        // Prints, for example, P(5|10).
        StringBuilder builder = new StringBuilder("P(");
        builder.append(getClearBytes());
        builder.append("|");
        builder.append(getEncryptedBytes());
        builder.append(")");
        return builder.toString();
      }
    }

    /**
     * Read-only view of a count pair; the getters return widened values whatever storage the
     * implementing class uses.
     */
    public static abstract interface Pair
    {
      public abstract int getClearBytes();

      public abstract long getEncryptedBytes();
    }
  /**
   * Counts the IV bytes, adding 2 bytes plus 6 per pair only when pairs is non-empty, e.g. an
   * 8-byte IV with 3 pairs gives 8 + 2 + 18 = 28, and with null or empty pairs just 8.
   */
  public final int getSize()
  {
    int size = iv.length;
    if ((pairs != null) && (pairs.length > 0))
    {
      size += 2;
      size += 6 * pairs.length;
    }
    return size;
  }

  /**
   * Picks the pair class from the bounds Byte.MAX_VALUE, Short.MAX_VALUE and Integer.MAX_VALUE. The
   * clear count selects byte, short or int storage, and the encrypted count byte, short, int or
   * long storage, e.g. createPair(100, 40000) gives a ByteIntPair. Only upper bounds are checked,
   * so a negative count falls into the byte slot and is truncated by the cast, e.g. -200 is stored
   * as 56.
   */
  public final SampleEncryptionEntry.Pair createPair(int clearBytes, long encryptedBytes)
  {
    SampleEncryptionEntry.Pair pair;
    // Bounds are inclusive: a count of 127 still fits a byte and 128 moves to short; 32767 stays
    // short and 32768 moves up to int.
    if (clearBytes <= Byte.MAX_VALUE)
    {
      if (encryptedBytes <= Byte.MAX_VALUE)
      {
        pair = new ByteBytePair(clearBytes, encryptedBytes);
      } else if (encryptedBytes <= Short.MAX_VALUE)
      {
        pair = new ByteShortPair(clearBytes, encryptedBytes);
      } else if (encryptedBytes <= Integer.MAX_VALUE)
      {
        pair = new ByteIntPair(clearBytes, encryptedBytes);
      } else pair = new ByteLongPair(clearBytes, encryptedBytes);
    } else if (clearBytes <= Short.MAX_VALUE)
    {
      if (encryptedBytes <= Byte.MAX_VALUE)
      {
        pair = new ShortBytePair(clearBytes, encryptedBytes);
      } else if (encryptedBytes <= Short.MAX_VALUE)
      {
        pair = new ShortShortPair(clearBytes, encryptedBytes);
      } else if (encryptedBytes <= Integer.MAX_VALUE)
      {
        pair = new ShortIntPair(clearBytes, encryptedBytes);
      } else pair = new ShortLongPair(clearBytes, encryptedBytes);
    } else if (encryptedBytes <= Byte.MAX_VALUE)
    {
      pair = new IntBytePair(clearBytes, encryptedBytes);
    } else if (encryptedBytes <= Short.MAX_VALUE)
    {
      pair = new IntShortPair(clearBytes, encryptedBytes);
    } else if (encryptedBytes <= Integer.MAX_VALUE)
    {
      pair = new IntIntPair(clearBytes, encryptedBytes);
    } else pair = new IntLongPair(clearBytes, encryptedBytes);

    return pair;
  }

  /**
   * Compares IV contents, then the pair arrays element by element through each pair's equals, so
   * pair classes must match; a null pairs array equals only another null one.
   */
  @Override
  public final boolean equals(Object o)
  {
    boolean isEqual = true;
    if (this != o)
    {
      if ((o != null) && (getClass() == o.getClass()))
      {
        SampleEncryptionEntry entry = (SampleEncryptionEntry)o;
        if (!Arrays.equals(iv, entry.iv))
          isEqual = false;
        else if (pairs != null ? !Arrays.equals(pairs, entry.pairs) : entry.pairs != null)
          isEqual = false;
      }
      else
        isEqual = false;
    }

    return isEqual;
  }

  @Override
  public final int hashCode()
  {
    // Both arrays may be null; a null part contributes 0, giving 31 * ivHash + pairsHash.
    int ivHash;
    if (iv != null)
      ivHash = Arrays.hashCode(iv);
    else
      ivHash = 0;
    int result = ivHash * 31;
    int pairsHash;
    if (pairs != null)
      pairsHash = Arrays.hashCode(pairs);
    else
      pairsHash = 0;

    return result + pairsHash;
  }

  @Override
  public final String toString()
  {
    // Hex.encodeHex renders the IV as hex digits, and Arrays.toString prints each pair as
    // P(clear|encrypted), or the word null when the array is missing.
    StringBuilder builder = new StringBuilder("Entry{iv=");
    builder.append(Hex.encodeHex(iv));
    builder.append(", pairs=");
    builder.append(Arrays.toString(pairs));
    builder.append('}');
    return builder.toString();
  }
}
