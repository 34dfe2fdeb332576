package app.media.source;

/**
 * Handle to one track of a media source.
 */
public abstract class MediaTrack
{
}
