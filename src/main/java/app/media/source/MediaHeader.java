package app.media.source;

/**
 * Header of a media source, as returned by MediaSource.getHeader.
 */
public abstract class MediaHeader
{
}
