/*
 * Type 1 record holding an id, an 8-byte nonce, a 7-byte payload, an optional label and a flag,
 * passable between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep one field order: type, id, nonce, payload, a label-present int, the label if present,
 * then the flag int. The label is set only when read back from a Parcel. toQueryString returns
 * null.
 */
package jp.co.zaltelio.sst.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SstMatchingData implements Parcelable, MatchingData {
	private final int type;
	private final int id;
	private final byte[] nonce;
	private final byte[] payload;
	private String label;
	private boolean flagged;

	public SstMatchingData(int type, int id, byte[] nonce, byte[] payload, boolean flagged) {
		this.type = type;
		this.id = id;
		this.nonce = nonce;
		this.payload = payload;
		label = null;
		this.flagged = flagged;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String toQueryString(long timestamp) {
		return null;
	}

	@Override
	public int getId() {
		return id;
	}

	public static final Parcelable.Creator CREATOR = new MatchingDataCreator();

	SstMatchingData(Parcel in) {
		type = in.readInt();
		id = in.readInt();

		// Parcel.readByteArray throws if the stored length differs, so these sizes must match the
		// arrays that were written, as parse creates them.
		nonce = new byte[8];
		in.readByteArray(nonce);

		payload = new byte[7];
		in.readByteArray(payload);

		boolean hasLabel = in.readInt() != 0;
		if(hasLabel) {
			label = in.readString();
		} else {
			label = null;
		}

		flagged = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(id);
		out.writeByteArray(nonce);
		out.writeByteArray(payload);
		out.writeInt(label != null ? 1 : 0);
		if(label != null) {
			out.writeString(label);
		}
		out.writeInt(flagged ? 1 : 0);
	}
}
