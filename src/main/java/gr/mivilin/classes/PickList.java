/*
 * A code plus PickListTag entries held in a SparseArray keyed by each tag's id, which can be
 * written to and rebuilt from a Parcel.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class PickList implements Parcelable {

	private SparseArray<PickListTag> tags;
	private String code;

	public PickList() {
		tags = new SparseArray<PickListTag>();
	}

	public PickList(String code) {
		this.code = code;
		tags = new SparseArray<PickListTag>();
	}

	public PickList(Parcel in) {
		this.code = in.readString();
		int size = in.readInt();
		tags = new SparseArray<PickListTag>();
		PickListTag plTag;
		for (int i = 0; i < size; i++) {
			plTag = in.readParcelable(PickListTag.class.getClassLoader());
			// Tags are keyed by their own id again, so two tags with the same id leave only the
			// later one.
			tags.put(plTag.getId(), plTag);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeInt(tags.size());
		// SparseArray keeps its keys in ascending order, so tags are written sorted by id, not in
		// the order they were added.
		for (int i = 0; i < tags.size(); i++) {
			dest.writeParcelable(tags.valueAt(i), flags);
		}
		
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void addPickListTag(PickListTag tag) {
		// A tag whose id is already present replaces the earlier tag.
		tags.put(tag.getId(), tag);
	}

	/**
	 * Returns the live array, so changes made through it change this list.
	 */
	public SparseArray<PickListTag> getPickListTags() {
		return tags;
	}
	
	public static final Parcelable.Creator<PickList> CREATOR = new Parcelable.Creator<PickList>() {
        public PickList createFromParcel(Parcel in) 
        {
            return new PickList(in);
        }
     
        public PickList[] newArray(int size) 
        {
            return new PickList[size];
        }
    };

}
