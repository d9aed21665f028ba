/*
 * Rebuilds ExtraInfo objects from a Parcel for the Parcelable machinery. Both createFromParcel
 * variants go through the same Parcel constructor, which loads array values with PlaybackInfo's
 * class loader whatever loader is passed in.
 */
package app.tracking;

import android.os.Parcel;
import android.os.Parcelable;

final class ExtraInfoCreator implements Parcelable.ClassLoaderCreator<ExtraInfo> {

    @Override
    public ExtraInfo[] newArray(int size) {
        return new ExtraInfo[size];
    }

    @Override
    public ExtraInfo createFromParcel(Parcel source) {
        return new ExtraInfo(source);
    }

    @Override
    public ExtraInfo createFromParcel(Parcel source, ClassLoader classLoader) {
        return new ExtraInfo(source);
    }

}
