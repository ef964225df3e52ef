package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adds an ArrayList of tags that can be sorted by each tag's position, while the inherited
 * SparseArray stays keyed by id. addPickListTag puts each tag into both. The list is sorted only
 * when setSortedPickListTags or sortPickList runs.
 */
public class QuestionPickList extends PickList implements Parcelable {

	
	private ArrayList<PickListTag> pickListTags;
	
	
	/**
	 * super(in) first reads the inherited code and id-keyed tags; the list follows with its own
	 * count and tags, so each tag is in the parcel twice.
	 */
	public QuestionPickList(Parcel in){
		super(in);
		int size = in.readInt();
		pickListTags = new ArrayList<PickListTag>();
		PickListTag plTag;
		
		for (int i = 0; i < size; i++) {
			plTag = in.readParcelable(PickListTag.class.getClassLoader());
			pickListTags.add(plTag);
		}
		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's part must come first, because the Parcel constructor reads it first through
		// super(in).
		super.writeToParcel(dest, flags);
		dest.writeInt(pickListTags.size());
		for (int i = 0; i < pickListTags.size(); i++) {
			dest.writeParcelable(pickListTags.get(i), flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public QuestionPickList(String code){
		super(code);
		pickListTags = new ArrayList<PickListTag>();
	}
	
	/**
	 * this(code) creates the empty list before the tags are copied in. Copied tags arrive in
	 * ascending id order and are then sorted by position.
	 */
	public QuestionPickList(PickList pickList){
		this(pickList.getCode());
		setSortedPickListTags(pickList);
	}
	
	public ArrayList<PickListTag> getSortedPickListTags() {
		return pickListTags;
	}
	
	@Override
	public void addPickListTag(PickListTag tag){
		super.addPickListTag(tag);
		pickListTags.add(tag);
	}
	
	public void setSortedPickListTags(PickList pickList){
		// addPickListTag also appends the tag to pickListTags
		for (int i = 0; i < pickList.getPickListTags().size(); i++) {
			addPickListTag(pickList.getPickListTags().valueAt(i));
		}
		// Example: tags with positions 3, 1, 2 end as 1, 2, 3. Collections.sort is stable, so tags
		// with equal positions keep their id order.
		Collections.sort(pickListTags, qPositionComparator);
	}
	
	/**
	 * Needed after addPickListTag, which only appends and does not sort.
	 */
	public void sortPickList(){
		Collections.sort(pickListTags, qPositionComparator);
		
	}
	
	/**
	 * Sorts by position in ascending order by subtracting one position from the other.
	 */
	Comparator<PickListTag> qPositionComparator = new Comparator<PickListTag>() {
		public int compare(PickListTag p1, PickListTag p2) {
			return p1.getPosition() - p2.getPosition();
		}
	};
	

	public static final Parcelable.Creator<QuestionPickList> CREATOR = new Parcelable.Creator<QuestionPickList>() {
        public QuestionPickList createFromParcel(Parcel in) 
        {
            return new QuestionPickList(in);
        }
     
        public QuestionPickList[] newArray(int size) 
        {
            return new QuestionPickList[size];
        }
    };
	
}
