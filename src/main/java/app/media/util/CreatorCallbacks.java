/*
 * Callbacks that build an object, or an array of them, from a parcel with an optional class
 * loader.
 */
package app.media.util;

import android.os.Parcel;

public interface CreatorCallbacks<T>
{
    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
