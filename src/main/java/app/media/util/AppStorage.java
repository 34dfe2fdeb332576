/*
 * Static helpers for a media-recording app, grouped by job. They read and write unsigned integers
 * for MP4 boxes, convert between MP4 and Unix time, and handle UTF-8 text. They also choose a
 * Parcelable creator, merge recorded MP4 segments into one file, clean up old directories, sign
 * HTTP requests with an HMAC, query network and device info, and build storage paths.
 * createSession names a directory under getAppDirectory, which sits under getVideoDirectory;
 * mergeSegments runs extractTracks on each segment before writing the joined movie. The class
 * keeps no state of its own, so calls may come in any order.
 */
package app.media.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.IsoTypeWriter;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.util.Path;
import com.google.gson.Gson;
import com.norratia.android.Norratia;
import com.norratia.android.core.VoiceTrack;
import com.norratia.android.server.api.DeviceInfoRequest;
import com.norratia.android.server.api.signing.HashFunction;
import com.norratia.android.server.model.DeviceInfoBuilder;
import com.norratia.android.server.model.DeviceInfoBuilderResponse;
import com.norratia.social.utils.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppStorage
{

    /**
     * The argument is only null-checked and then dropped, so a null fails fast with
     * NullPointerException but nothing is kept on the instance.
     */
    public AppStorage(Field field)
    {
        requireNonNull(field);
    }

    /**
     * Reads an unsigned value of the given byte width from the buffer's current position and
     * advances it by that many bytes; size 3 reads three bytes into the low 24 bits, and any width
     * other than 1, 2, 3, 4 or 8 throws.
     */
    public static long readLong(ByteBuffer buf, int size)
    {
        switch (size)
        {
            case 1:
                return IsoTypeReader.readUInt8(buf);
            case 2:
                return IsoTypeReader.readUInt16(buf);
            case 3:
                return IsoTypeReader.readUInt24(buf);
            case 4:
                return IsoTypeReader.readUInt32(buf);
            case 8:
                return IsoTypeReader.readUInt64(buf);
            default:
                throw new RuntimeException("I don't know how to read " + size + " bytes");

        }

    }

    /**
     * Masks the value to the requested width before writing, so 0x1FF with size 1 writes 0xFF;
     * widths 4 and 8 pass the full long through to the writer.
     */
    public static void writeLong(long value, ByteBuffer buf, int size)
    {
        switch (size)
        {
            case 1:
                IsoTypeWriter.writeUInt8(buf, (int) (value & 0xff));
                break;
            case 2:
                IsoTypeWriter.writeUInt16(buf, (int) (value & 0xffff));
                break;
            case 3:
                IsoTypeWriter.writeUInt24(buf, (int) (value & 0xffffff));
                break;
            case 4:
                IsoTypeWriter.writeUInt32(buf, value);
                break;
            case 8:
                IsoTypeWriter.writeUInt64(buf, value);
                break;
            default:
                throw new RuntimeException("I don't know how to read " + size + " bytes");

        }

    }

    /**
     * Returns its argument so a check can wrap an assignment; a null throws NullPointerException
     * with no message.
     */
    public static <T> T requireNonNull(T obj)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * A false condition throws IllegalArgumentException with no message, so callers get no hint of
     * which check failed.
     */
    public static void requireTrue(boolean truth)
    {
        if (!truth)
        {
            throw new IllegalArgumentException();
        }
    }


    public static byte[] toUtf8Bytes(String s)
    {
        try
        {
            // Null maps to null rather than to an empty array, so callers must handle both.
            return s != null ? s.getBytes("UTF-8") : null;
        }
        catch (UnsupportedEncodingException e)
        {
            // Every implementation of the Java platform is required 
            // to support the standard charset "UTF-8".
            throw new Error(e);
        }
    }

    public static int utf8Length(String s)
    {
        try
        {
            // A null string counts as zero bytes; multi-byte characters count per encoded byte, so
            // "é" gives 2.
            return s != null ? s.getBytes("UTF-8").length : 0;
        }
        catch (UnsupportedEncodingException e)
        {
            // Every implementation of the Java platform is required 
            // to support the standard charset "UTF-8".
            throw new RuntimeException();
        }
    }


    public static String fromUtf8Bytes(byte[] bytes)
    {
        try
        {
            // Inverse of toUtf8Bytes: null in gives null out, and invalid UTF-8 sequences are
            // replaced rather than thrown.
            return bytes != null ? new String(bytes, "UTF-8") : null;
        }
        catch (UnsupportedEncodingException e)
        {
            // Every implementation of the Java platform is required 
            // to support the standard charset "UTF-8".
            throw new Error(e);
        }
    }

    /**
     * Gives the same text as fromUtf8Bytes; the Charset overload of the String constructor
     * declares no checked exception, so no try block is needed.
     */
    public static String decodeBytes(byte[] bytes)
    {
        // Null gives null. Otherwise the bytes are decoded as UTF-8.
        return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    public static MessageDigest getDigest(String algorithm)
    {
        try
        {
            // An unknown algorithm name is rethrown as the unchecked IllegalArgumentException, so
            // callers need no checked handling.
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    // 2082844800 is the number of seconds between 1904-01-01 (MP4 epoch) and 1970-01-01
    public static long toMp4Time(Date date)
    {
        // Milliseconds are cut to whole seconds and shifted to the 1904 epoch; the Unix epoch
        // gives 2082844800 and a date 1000 ms later gives 2082844801.
        return date.getTime() / 1000 + 2082844800;
    }

    public static Date toDate(long mp4Time)
    {
        // Undoes toMp4Time, so 2082844800 becomes Date(0); the sub-second part dropped on the way
        // in is not recovered.
        return new Date((mp4Time - 2082844800) * 1000);
    }

    public static int toIntChecked(long val)
    {
        // Both ends of the int range are checked; 2147483648L throws, while 2147483647L casts
        // unchanged.
        if (val > Integer.MAX_VALUE || val < Integer.MIN_VALUE)
        {
            throw new RuntimeException(
                    "A cast to int has gone wrong. Please contact the mp4parser discussion group ("
                            + val + ")");
        }
        return (int) val;
    }

    public static UUID toUuid(byte[] bytes)
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // The first eight bytes become the most significant half and the next eight the least; an
        // array shorter than 16 bytes makes getLong throw BufferUnderflowException.
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    public static void appendIdentity(Object obj, StringBuilder sb)
    {
        if (obj == null)
        {
            sb.append("null");
        }
        else
        {
            String simpleName = obj.getClass().getSimpleName();

            // Anonymous classes report an empty simple name, so the full name is cut after its
            // last dot; for example "a.b.Outer$1" becomes "Outer$1".
            if (simpleName == null || simpleName.length() <= 0)
            {
                simpleName = obj.getClass().getName();
                int lastDot = simpleName.lastIndexOf('.');
                if (lastDot > 0)
                {
                    simpleName = simpleName.substring(lastDot + 1);
                }
            }
            sb.append(simpleName);
            sb.append('{');
            // Appends the identity hash in hex right after the opening brace and adds no closing
            // brace.
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static String readStreamContents(InputStream stream)
    {
        Preconditions.checkNotNull(stream, "Cannot get String from a null object");
        try
        {
            // Reads in 64K-character chunks and decodes the stream as UTF-8 whatever its declared
            // type.
            char[] buffer = new char[65536];
            StringBuilder builder = new StringBuilder();
            Reader reader = new InputStreamReader(stream, "UTF-8");
            int read;
            // A read of 0 characters keeps looping; only -1 (end of stream) ends it.
            do
            {
                read = reader.read(buffer, 0, buffer.length);
                if (read > 0)
                {
                    builder.append(buffer, 0, read);
                }
            }
            while (read >= 0);
            // Closing the reader also closes the wrapped stream, so the caller must not reuse it.
            reader.close();
            return builder.toString();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Error while reading response body", e);
        }
    }

    public static <K, V> String mapToString(Map<K, V> map)
    {
        String result;
        // Null and empty maps are told apart: null gives "" and empty gives "{}".
        if (map == null)
        {
            result = "";
        }
        else if (map.isEmpty())
        {
            result = "{}";
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<K, V> entry : map.entrySet())
            {
                // Each entry adds a leading comma, so {a=1} builds ", a -> 1 "; toString is called
                // on every key and value, which must therefore be non-null.
                builder.append(String.format(", %s -> %s ", entry.getKey().toString(), entry.getValue().toString()));
            }
            // drop the leading comma
            result = "{" + builder.substring(1) + "}";
        }
        return result;
    }

    /**
     * Creator used below API 13, where Parcel provides no class loader.
     */
    static final class ParcelableCreatorWrapper<T> implements Parcelable.Creator<T>
    {
        private CreatorCallbacks<T> delegate;

        public ParcelableCreatorWrapper(CreatorCallbacks<T> delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public final T createFromParcel(Parcel in)
        {
            // Passes a null class loader to the delegate, which must handle that case.
            return delegate.createFromParcel(in, null);
        }

        @Override
        public final T[] newArray(int size)
        {
            return delegate.newArray(size);
        }
    }

    public static <T> Parcelable.Creator<T> createParcelableCreator(
            CreatorCallbacks<T> delegate)
    {
        // On API 13+ the creator also takes the class loader that Parcel hands it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // ClassLoaderCreatorWrapper is returned here so the loader Parcel supplies reaches the
            // delegate.
            return new ClassLoaderCreatorWrapper<T>(delegate);
        }

        // Below API 13 the returned creator is this plain wrapper.
        return new ParcelableCreatorWrapper<T>(delegate);
    }

    /**
     * Returns the value boxed as a {@link Boolean}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxBoolean(boolean val)
    {
        // A new instance is made on every call, so two results for the same value are equal but
        // never the same object.
        return new Boolean(val);
    }

    /**
     * Returns the value boxed as a {@link Short}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxShort(short val)
    {
        return new Short(val);
    }

    /**
     * Returns the value boxed as an {@link Integer}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxInt(int val)
    {
        return new Integer(val);
    }

    /**
     * Returns the value boxed as a {@link Double}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxDouble(double val)
    {
        return new Double(val);
    }

    /**
     * Returns the value boxed as a {@link Float}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxFloat(float val)
    {
        return new Float(val);
    }

    /**
     * Returns the value boxed as a {@link Long}
     *
     * @param val the value
     * @return the object
     */
    public static Object boxLong(long val)
    {
        return new Long(val);
    }


    public static Movie extractTracks(DataSource movieFile) throws IOException
    {
        IsoFile movie = new IsoFile(movieFile);
        Movie result = new Movie();
        for (TrackBox trackBox : movie.getMovieBox().getBoxes(TrackBox.class))
        {
            // The path reaches the scheme-type box that only encrypted sample entries carry; a
            // plain track yields null here.
            SchemeTypeBox schm = Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            // Only the "cenc" and "cbc1" scheme types get the encrypted track class; any other or
            // missing scheme is read as a plain MP4 track.
            if (schm != null && (schm.getSchemeType().equals("cenc") || schm.getSchemeType().equals("cbc1")))
            {

                // Each track is named by the source's string form followed by its track id in
                // brackets, for example "…[1]".
                result.addTrack(new CencMp4TrackImplImpl(movieFile.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));

            }
            else
            {
                result.addTrack(new Mp4TrackImpl(movieFile.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }
        }
        // The movie's display matrix is copied so the merged output keeps the source orientation.
        result.setMatrix(movie.getMovieBox().getMovieHeaderBox().getMatrix());
        return result;
    }

    /**
     * Concatenates the recorded segments into the output file and deletes the segments.
     * Returns the video duration of each segment in microseconds.
     */
    public static long[] mergeSegments(VoiceTrack voiceTrack)
    {
        // One slot per segment; in the single-segment branch no tracks are read, so every slot
        // stays 0.
        long[] segmentDurations = new long[voiceTrack.segmentCount];
        if (voiceTrack.segmentCount == 1)
        {
            // One segment needs no remuxing and is simply renamed to the output file; the boolean
            // result of renameTo is not checked.
            new File(voiceTrack.getSegmentPath(0)).renameTo(voiceTrack.getOutputFile());
        }
        else
        {
            try
            {
                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();
                List<DataSource> segmentSources = new LinkedList<DataSource>();
                for (int i = 0; i < voiceTrack.segmentCount; i++)
                {
                    String segmentPath = voiceTrack.getSegmentPath(i);
                    DataSource segmentSource = new FileDataSourceImpl(new File(segmentPath));
                    segmentSources.add(segmentSource);
                    // Only audio ("soun") and video ("vide") handlers are kept; tracks of any
                    // other handler are left out of the merge.
                    Iterator<Track> iterator = extractTracks(segmentSource).getTracks().iterator();
                    long durationMicros = 0L;
                    while (iterator.hasNext())
                    {
                        Track segmentTrack = iterator.next();
                        if (segmentTrack.getHandler().equals("soun"))
                        {
                            audioTracks.add(segmentTrack);
                        }
                        else if (segmentTrack.getHandler().equals("vide"))
                        {
                            videoTracks.add(segmentTrack);
                            // Converts track units to microseconds; a duration of 90000 at
                            // timescale 30000 gives 3.0 s, or 3,000,000. Several video tracks in
                            // one segment add up.
                            durationMicros += (long) ((double) segmentTrack.getDuration()
                                    / segmentTrack.getTrackMetaData().getTimescale() * 1E06);
                        }
                    }
                    segmentDurations[i] = durationMicros;
                }
                Movie merged = new Movie();
                if (audioTracks.size() > 0)
                {
                    // AppendTrack joins the tracks in list order, which is segment order because
                    // the loop runs from index 0 upward.
                    merged.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (videoTracks.size() > 0)
                {
                    merged.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }
                // Audio is added before video, so the merged movie holds at most one track of each
                // kind, in that order.
                Container container = new DefaultMp4Builder().build(merged);
                RandomAccessFile file = new RandomAccessFile(voiceTrack.getOutputPath(), "rw");
                try
                {
                    FileChannel channel = file.getChannel();
                    // Writing starts at offset 0 of a file opened "rw"; an existing longer file is
                    // not truncated first.
                    channel.position(0L);
                    container.writeContainer(channel);
                    channel.close();
                }
                finally
                {
                    file.close();
                }
                // The segment sources stay open until the container is written, because the
                // appended tracks written above are built on them.
                for (DataSource segmentSource : segmentSources)
                {
                    segmentSource.close();
                }
            }
            catch (IOException e)
            {
                // On failure the durations filled in so far are returned; segments not yet reached
                // still read 0.
                e.printStackTrace();
                // The segments are kept when merging fails, so the recording is not lost.
                return segmentDurations;
            }
            // Segments are deleted only after the merged file is written.
            for (int i = 0; i < voiceTrack.segmentCount; i++)
            {
                // The delete result is ignored, so a segment that cannot be removed stays on disk
                // without any signal.
                new File(voiceTrack.getSegmentPath(i)).delete();
            }
        }
        return segmentDurations;
    }

    /**
     * Deletes subdirectories older than 2 days
     */
    public static void deleteOldDirectories(File dirPath)
    {
        try
        {
            // A path that is not a directory does nothing; only direct subdirectories are
            // examined, and plain files at this level are never touched.
            if (dirPath.isDirectory())
            {
                String[] fileNames = dirPath.list();
                for (String fileNameStr : fileNames)
                {
                    File d = new File(dirPath, fileNameStr);
                    if (d.isDirectory())
                    {
                        long timeDiff = System.currentTimeMillis() - d.lastModified();
                        // Two days is 172,800,000 ms; an entry is removed only when its
                        // last-modified time is strictly older than that.
                        if (timeDiff > (2L * 24L * 60L * 60L * 1000L))
                        {
                            deleteRecursively(d);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null listing, is printed and swallowed so cleanup never
            // throws to the caller.
            e.printStackTrace();
        }
    }

    public static boolean deleteRecursively(File f)
    {
        boolean wasDeleted;
        try
        {
            if (f.isDirectory())
            {
                // An empty directory can be deleted at once; otherwise children must go first,
                // because File.delete fails on a non-empty directory.
                if (f.list().length == 0)
                {
                    f.delete();
                }
                else
                {
                    for (String fileNameStr : f.list())
                    {
                        File d = new File(f, fileNameStr);
                        deleteRecursively(d);
                    }

                    // The directory is listed again, and deleted only if every child was actually
                    // removed.
                    if (f.list().length == 0)
                    {
                        f.delete();
                    }
                }
            }
            else
            {
                f.delete();
            }
            // True means no exception was thrown, not that the files are gone, because delete
            // results are not checked.
            wasDeleted = true;
        }
        catch (Exception e)
        {
            wasDeleted = false;
        }
        return wasDeleted;
    }

    public static void signRequest(HttpRequestBase request)
    {
        // Builds a signature over key, tokens and body and adds it as a "signature" header, so it
        // must run after those headers and the body are set.
        HashFunction hashFunction = new HashFunction();

        String apiKey = Norratia.getDeveloperKey();

        String userToken = "";

        // A missing token header adds nothing to the signed content instead of failing.
        if (request.containsHeader("user-token"))
        {
            userToken = request.getFirstHeader("user-token").getValue();
        }

        String deviceToken = "";
        if (request.containsHeader("device-token"))
        {
            deviceToken = request.getFirstHeader("device-token").getValue();
        }

        String body = "";
        if (request instanceof HttpEntityEnclosingRequest)
        {
            try
            {
                // The body is read with the platform default charset; the entity's content stream
                // is what is consumed here.
                BufferedReader reader = new BufferedReader(new InputStreamReader((((HttpEntityEnclosingRequest) request).getEntity().getContent())));
                String line;

                StringBuilder bodyBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line terminators, so a multi-line body is signed with its
                    // lines run together.
                    bodyBuilder.append(line);
                }
                body = bodyBuilder.toString();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            // key == api secret
            byte[] key = Norratia.getDeveloperSecret().getBytes("UTF-8");

            // content == api key + user-token + device-token + body
            String contentString = apiKey + userToken + deviceToken + body;
            // Header and body bytes are concatenated without separators, so the server must
            // rebuild the string in the same order: key, user token, device token, body.
            byte[] content = contentString.getBytes("UTF-8");

            // signature == HMAC(content, key)
            byte[] signature = computeHmac(key, content, hashFunction);

            // Two hex digits per byte; a 32-byte signature gives 64, and the format string becomes
            // "%064x".
            int hexDigitCount = signature.length << 1;
            String formatString = String.format("%%0%dx", hexDigitCount);
            // convert to hexadecimal
            BigInteger bigInt = new BigInteger(1, signature);
            // The sign-magnitude 1 keeps the value positive, and the zero-padded width keeps
            // leading zero bytes as "00" so the hex length always matches the signature length.
            String hexString = String.format(Locale.ENGLISH, formatString, bigInt);

            request.addHeader("signature", hexString);

        }
        catch (UnsupportedEncodingException e)
        {
            // An encoding failure is only printed, and the request then goes out with no signature
            // header.
            e.printStackTrace();
        }
    }


    private static byte[] computeHmac(byte[] keyBytes, byte[] data, HashFunction hashFn)
    {
        // HMAC_CONTENT = hashFn(outer_key + hashFn(inner_key + content))

        ByteBuffer key = ByteBuffer.allocate(64);

        // A key longer than the 64-byte block is hashed first; shorter keys are zero-padded, so a
        // 10-byte key is followed by 54 zero bytes.
        if (keyBytes.length > key.capacity())
        {
            key.put(hashFn.hash(keyBytes));
        }
        else
        {
            key.put(keyBytes);
        }

        ByteBuffer xorOuterBlock = ByteBuffer.allocate(key.capacity());
        ByteBuffer xorInnerBlock = ByteBuffer.allocate(key.capacity());

        // Absolute put and get are used, so the buffer positions left by the earlier relative puts
        // do not matter.
        for (int i = 0; i < key.capacity(); i++)
        {
            xorOuterBlock.put(i, ((byte) (key.get(i) ^ 0x5C)));
            xorInnerBlock.put(i, ((byte) (key.get(i) ^ 0x36)));
        }

        // (inner_key + content)
        ByteBuffer innerContent = ByteBuffer.allocate(xorInnerBlock.capacity() + data.length);
        // The inner pad comes first, followed by the content; array() returns the whole backing
        // array, which is exactly full here.
        innerContent.put(xorInnerBlock.array());
        innerContent.put(data);

        // hashFn(inner_key + content)
        byte[] hashedInnerContent = hashFn.hash(innerContent.array());


        // outer_key + hashFn(inner_key + content)
        ByteBuffer hmac = ByteBuffer.allocate(xorOuterBlock.capacity() + hashedInnerContent.length);
        hmac.put(xorOuterBlock.array());
        hmac.put(hashedInnerContent);

        // hashFn(outer_key + hashFn(inner_key + content))
        return hashFn.hash(hmac.array());
    }

    public static boolean isNetworkConnected()
    {
        NetworkInfo ni;

        // Without an application context the result is false rather than an exception.
        if (Norratia.getApplicationContext() == null)
        {
            ni = null;
        }
        else
        {
            ConnectivityManager cm = (ConnectivityManager) Norratia.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        }

        // Reports true only when an active network exists and is in the connected state.
        if (ni == null || !ni.isConnected())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public static DeviceInfoBuilder fetchDeviceInfo()
    {
        DeviceInfoRequest request = new DeviceInfoRequest();
        DeviceInfoBuilder deviceInfo;
        try
        {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            // Only status 200 is parsed; any other status gives null, and the entity is left
            // unread.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                String json = EntityUtils.toString(response.getEntity(), "UTF-8");
                // Gson fills the wrapper class, and its response field is returned; a JSON null
                // there also yields null.
                deviceInfo = new Gson().fromJson(json, DeviceInfoBuilderResponse.class).response;
            }
            else
            {
                deviceInfo = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, including a network or parse failure, is printed and turned into
            // null, so callers must check for null.
            deviceInfo = null;
        }
        return deviceInfo;
    }

    public static String getVideoDirectory()
    {
        // A fixed subfolder of the external storage root; nothing here checks that storage is
        // mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Norratia";
    }

    /**
     * Returns the SHA-256 of the first 300000 bytes of the file as hex, or null on error
     */
    public static String hashFileHead(String path)
    {
        int totalRead = 0;
        File file = new File(path);
        String hash;
        try
        {
            MessageDigest digest = getDigest("SHA-256");
            InputStream stream = new FileInputStream(file);
            // Reads in 100000-byte chunks, each capped by the bytes left to the 300000 limit; a
            // 250000-byte file is read as 100000, 100000 and 50000, then -1.
            byte[] buffer = new byte[100000];
            while (true)
            {
                int read = stream.read(buffer, 0, Math.min(300000 - totalRead, buffer.length));
                // Once 300000 bytes are counted, the next request asks for 0 bytes, and this check
                // ends the loop.
                if (read == -1 || totalRead >= 300000)
                {
                    break;
                }
                totalRead += read;
                digest.update(buffer, 0, read);
            }
            // The hex from toString(16) is not zero-padded, so a digest whose first digit is 0
            // gives fewer than 64 characters.
            hash = new BigInteger(1, digest.digest()).toString(16);
            stream.close();
            return hash;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            hash = null;
        }
        return hash;
    }

    public static String getAppDirectory()
    {
        Context applicationContext = Norratia.getApplicationContext();
        // With no context the package part is empty, so the name may end in a bare dash.
        String packageName = "";
        if (applicationContext != null)
        {
            packageName = applicationContext.getApplicationInfo().packageName;
        }
        String developerKey = Norratia.getDeveloperKey();
        String dirName;
        if (developerKey != null && developerKey.length() > 0)
        {
            dirName = developerKey + "-" + packageName;
        }
        else
        {
            // Without a developer key the directory is named after the package alone.
            dirName = packageName;
        }
        // Names over 127 characters are cut to 126; a 130-character name keeps 126 and a
        // 127-character name is kept whole.
        String trimmedDirName = dirName.length() > 127 ? dirName.substring(0, 126) : dirName;
        return getVideoDirectory() + "/" + trimmedDirName;
    }

    /**
     * Creates a directory with a random 16 character name and returns it
     */
    public static VoiceTrack createSession()
    {
        // The seed keeps only the low 32 bits of the current time in milliseconds.
        int seed = (int) new Date().getTime();
        Random random = new Random(seed);
        String id = "";
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int length = alphabet.length();
        for (int i = 0; i < 16; i++)
        {
            // Java's % can return a negative value, so adding the length and taking the remainder
            // again keeps the index in 0..61; for example, -5 gives (-5 + 62) % 62 = 57.
            int index = (random.nextInt() % length + length) % length;
            id = id + alphabet.substring(index, index + 1);
        }
        String sessionPath = getAppDirectory() + "/" + id;
        // mkdir makes only the last path element, so the app directory must already exist; its
        // result is not checked.
        new File(sessionPath).mkdir();
        return new VoiceTrack(id, sessionPath);
    }
}
