/*
 * Travels between components as a Parcelable: writeToParcel writes the fields in one order and the
 * Parcel constructor reads them back in the same order. CREATOR is the factory Android uses to
 * rebuild instances and arrays. All fields start at their Java defaults when the empty constructor
 * is used.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tblSurveyConditions row of a Rule, e.g. value1 "Q5", value2 "P12", operator "equals".
 */
public class Condition implements Parcelable {

	private int id;
	private String value1;
	private String value2;
	private String operator;
	private int evaluateOrder;

	public Condition(){
	}

	/**
	 * Must read exactly in writeToParcel's order. A field added to one side must go to the same
	 * place on the other, or later fields are read wrong.
	 */
	public Condition(Parcel in){
		this.id = in.readInt();
		this.value1 = in.readString();
		this.value2 = in.readString();
		this.operator = in.readString();
		this.evaluateOrder = in.readInt();
	}

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(value1);
		dest.writeString(value2);
		dest.writeString(operator);
		dest.writeInt(evaluateOrder);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public int getEvaluateOrder() {
		return evaluateOrder;
	}

	public void setEvaluateOrder(int evaluateOrder) {
		this.evaluateOrder = evaluateOrder;
	}

	public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
		public Condition createFromParcel(Parcel in) {
			return new Condition(in);
		}

		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};
}
