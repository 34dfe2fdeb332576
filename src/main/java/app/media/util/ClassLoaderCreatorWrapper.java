/*
 * Adapts a CreatorCallbacks to the Android parcel creator interface by forwarding every call to
 * it.
 */
package app.media.util;

import android.os.Parcel;
import android.os.Parcelable;

final class ClassLoaderCreatorWrapper<T> implements Parcelable.ClassLoaderCreator<T>
{
    private final CreatorCallbacks<T> delegate;

    ClassLoaderCreatorWrapper(CreatorCallbacks<T> delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final T createFromParcel(Parcel in)
    {
        // A caller that gives no class loader gets null passed on to the delegate.
        return delegate.createFromParcel(in, null);
    }

    @Override
    public final T createFromParcel(Parcel in, ClassLoader loader)
    {
        return delegate.createFromParcel(in, loader);
    }

    @Override
    public final T[] newArray(int size)
    {
        return delegate.newArray(size);
    }
}
