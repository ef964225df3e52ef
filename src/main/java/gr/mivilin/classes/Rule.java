package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Holds a rule for one question: a description, the question id, a question id for the true result
 * and one for the false result, an evaluation order, a rule id, and conditions joined by a logical
 * operator string. Conditions live in a SparseArray keyed by each condition's evaluate order. The
 * rule can be written to and rebuilt from a Parcel, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
public class Rule implements Parcelable {

	
	private String description;
	private int qId;
	private int qIdIfTrue;
	private int qIdIfFalse;
	private int ruleEvaluateOrder;
	private int ruleId;
	private SparseArray<Condition> conditions;
	private String conditionsLogicalOperator;
	
	
	/**
	 * A new rule has no conditions and the operator "AND"; the ids and the order start at 0.
	 */
	public Rule(){
		this.conditions = new SparseArray<Condition>();	
		conditionsLogicalOperator="AND";
			
	}

	/**
	 * Takes the operator from the parcel instead of defaulting it to "AND", so a rule keeps the
	 * operator it was written with.
	 */
	public Rule(Parcel in){
		this.qId = in.readInt();
		this.description = in.readString();
		this.qIdIfTrue = in.readInt();
		this.qIdIfFalse = in.readInt();
		this.ruleEvaluateOrder = in.readInt();
		this.ruleId = in.readInt();
		int size = in.readInt();
		this.conditions = new SparseArray<Condition>();
		Condition cond;
		for (int i = 0; i < size; i++) {
			cond = in.readParcelable(Condition.class.getClassLoader());
			// Keyed by evaluate order, so two conditions with the same order leave only the later
			// one.
			this.conditions.put(cond.getEvaluateOrder(), cond);
		}
		this.conditionsLogicalOperator = in.readString();
		
	}	
	
	@Override
	public int describeContents(){
		return 0;		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(qId);
		dest.writeString(description);
		dest.writeInt(qIdIfTrue);
		dest.writeInt(qIdIfFalse);
		dest.writeInt(ruleEvaluateOrder);
		dest.writeInt(ruleId);
		dest.writeInt(conditions.size());
		// SparseArray iterates its keys in order, so conditions are written in ascending evaluate
		// order.
		for (int i = 0; i < conditions.size(); i++) {
			dest.writeParcelable(conditions.valueAt(i), flags);
		}
		dest.writeString(conditionsLogicalOperator);
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getqId() {
		return qId;
	}
	public void setqId(int qId) {
		this.qId = qId;
	}
	public int getqIdIfTrue() {
		return qIdIfTrue;
	}
	public void setqIdIfTrue(int qIdIfTrue) {
		this.qIdIfTrue = qIdIfTrue;
	}
	public int getqIdIfFalse() {
		return qIdIfFalse;
	}
	public void setqIdIfFalse(int qIdIfFalse) {
		this.qIdIfFalse = qIdIfFalse;
	}

	public int getRuleEvaluateOrder() {
		return ruleEvaluateOrder;
	}
	
	public void setRuleEvaluateOrder(int ruleEvaluateOrder){
		this.ruleEvaluateOrder = ruleEvaluateOrder;
	}
	
	
	public int getRuleId() {
		return ruleId;
	}
	
	public void setRuleId(int ruleId){
		this.ruleId = ruleId;
	}

	public void addCondition(Condition cond){
		// A condition whose evaluate order is already present replaces the earlier one.
		this.conditions.put(cond.getEvaluateOrder(), cond);
	}

	
	/**
	 * Returns the live array, so changes made through it change this rule.
	 */
	public SparseArray<Condition> getConditions() {
		return conditions;
	}

	public String getConditionsLogicalOperator() {
		return conditionsLogicalOperator;
	}
	
	public void setConditionsLogicalOperator(String conditionsLogicalOperator) {
		this.conditionsLogicalOperator = conditionsLogicalOperator;
	}

	/**
	 * Android calls createFromParcel to rebuild a rule through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Rule> CREATOR = new Parcelable.Creator<Rule>() {
		public Rule createFromParcel(Parcel in) {
			return new Rule(in);
		}

		public Rule[] newArray(int size) {
			return new Rule[size];
		}
	};	
	
	
	
}
