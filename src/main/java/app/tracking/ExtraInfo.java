/*
 * A PlaybackInfo that also carries a SparseArray of PlaybackInfo values and writes it after the
 * base fields when parceled. The Parcel constructor reads in the same order, base fields first and
 * then the array, so writeToParcel and that constructor must stay in step. ExtraInfoCreator is the
 * CREATOR that calls the constructor.
 */
package app.tracking;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import im.ene.toro.media.PlaybackInfo;

public class ExtraInfo extends PlaybackInfo {

    public static final Parcelable.Creator<ExtraInfo> CREATOR =
            new ExtraInfoCreator();

    public final SparseArray actualInfo;


    public ExtraInfo(SparseArray<PlaybackInfo> actualInfo) {
        this.actualInfo = actualInfo;
    }

    @Override
    public String toString() {
        return "ExtraInfo{" + "actualInfo=" + actualInfo + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeSparseArray(actualInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ExtraInfo(Parcel source) {
        super(source);
        // PlaybackInfo's class loader is used to unmarshal the array values.
        actualInfo = source.readSparseArray(PlaybackInfo.class.getClassLoader());
    }

}
