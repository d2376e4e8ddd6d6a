/*
 * Rebuilds SstMatchingData from a Parcel through its package-private Parcel constructor and makes
 * typed arrays of it; SstMatchingData.CREATOR holds one instance.
 */
package jp.co.zaltelio.sst.data;

import android.os.Parcel;
import android.os.Parcelable;

final class MatchingDataCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) { return create(in); }
	public SstMatchingData create(Parcel in) { return new SstMatchingData(in); }
	@Override
	public Object[] newArray(int size) { return createArray(size); }
	public SstMatchingData[] createArray(int size) { return new SstMatchingData[size]; }
}
