package app.media.source;

/**
 * Abstract media source exposing a header, tracks found by name or by index, and a per-track read
 * position. Callers should check isReady before reading samples, because samples may be
 * unavailable until the track headers are ready.
 */
public abstract class MediaSource
{
    /**
     * Returns the header of the media source,
     * this will provide important information about attributes
     */
    public abstract MediaHeader getHeader();

    /**
     * This will return handle to track with given name
     */
    public abstract MediaTrack getTrack(String name);

    /**
     * This will return handle to track at given index
     */
    public abstract MediaTrack getTrack(int index);


    /**
     * This will set position of next sample to be read
     */
    public abstract void setPosition(int value, int trackId);

    /**
     * True is returned if headers on media tracks are ready for reading samples, else if false is returned
     * the subsequent access to samples might not be available
     */
    public abstract boolean isReady();

    /**
     * Callback interface used to provide asynchronous callbacks
     */
    public interface Callback<T>
    {
        /**
         * Returns true if the actual operation related to this callback object
         * have been performed
         */
        public boolean isDone();

        /**
         * Returns true if the actual operation related to this callback object
         * have failed
         */
        public boolean isFailed();

        /**
         * Returns the result of the operation performed by the parent object
         */
        public T getResult();
    }
}
