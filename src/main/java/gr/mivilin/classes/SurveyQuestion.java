/*
 * Models one survey question: its settings, the answers given so far keyed by pick list id, its
 * rules keyed by evaluation order, dependent question ids and default value items. It extends
 * Rhino's ScriptableObject and is also Parcelable, with the reading constructor consuming fields
 * in the exact order writeToParcel produces them. addAnswer decides from the question type whether
 * a new answer replaces the stored ones or joins them. isRuleTrue then judges a rule against those
 * stored answers, checking each condition in checkIfConditionsMatchForTags and folding the results
 * in computeResultOfArray.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

import org.mozilla.javascript.ScriptableObject;

public class SurveyQuestion extends ScriptableObject implements Parcelable {
	
	private static final long serialVersionUID = -6560426011035200075L;

	private int id;
	private String title;
	private int type;
	private int position;
	private String defaultSQLValue;
	private String picklistCode;
	private int canIgnore;
	private QuestionPickList pickList;
	/**
	 * Read by isRuleTrue for every condition check, so what addAnswer keeps here decides which
	 * rules hold.
	 */
	private SparseArray<SurveyTagObject> answers;
	/**
	 * Iterated with valueAt in ascending key order, which is also the order the rules are written
	 * to a parcel.
	 */
	private SparseArray<Rule> rules;
	private boolean isVisible;
	private int group;
	private int DependOnQuestionID;
	private ArrayList<Integer> dependentQIds;
	private float weight;
	private ArrayList<SurveyQuestionDefaultValueItem> defautlValueItems;
	private boolean hasDefaultAnswers;
	private boolean autoClose;
	private int threshold;
    private String orientation = "horizontal";// default is horizontal
	

	/**
	 * Internal codes chosen by isRuleTrue from the rule's operator text and consumed by
	 * computeResultOfArray.
	 */
	public static  final int OPERATORS_AND = 1;
	public static  final int OPERATORS_OR = 2;

	/**
	 * The only operator checkIfConditionsMatchForTags acts on, compared ignoring case; a condition
	 * with any other operator never matches.
	 */
	public static  final String OPERATORS_EQUALS = "equals";


	public SurveyQuestion() {
		super();
		this.answers = new SparseArray<SurveyTagObject>();
		rules = new SparseArray<Rule>();
		dependentQIds = new ArrayList<Integer>();
		defautlValueItems = new ArrayList<SurveyQuestionDefaultValueItem>();
		isVisible = true;
		DependOnQuestionID = 0;
		// Weight starts at 1 here, while the field-setting constructor leaves it at 0.
		this.weight = 1;
	}

	/**
	 * Creates empty answer, rule, dependant and default item collections; weight, group and
	 * DependOnQuestionID keep their zero defaults and orientation keeps its horizontal
	 * initializer.
	 */
	public SurveyQuestion(int id, String title, int type, int position,
			String defaultSQLValue, String picklistCode, int canIgnore,
			boolean isVisible, boolean autoCLose, int threshold) {
		super();
		this.id = id;
		this.title = title;
		this.type = type;
		this.position = position;
		this.defaultSQLValue = defaultSQLValue;
		this.picklistCode = picklistCode;
		this.canIgnore = canIgnore;
		this.isVisible = isVisible;
		this.dependentQIds = new ArrayList<Integer>();
		this.answers = new SparseArray<SurveyTagObject>();
		defautlValueItems = new ArrayList<SurveyQuestionDefaultValueItem>();
		this.rules = new SparseArray<Rule>();
		this.autoClose = autoCLose;
		this.threshold = threshold;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change must be made on both
	 * sides.
	 */
	public SurveyQuestion(Parcel in) {
		this.id = in.readInt();
		this.title = in.readString();
		this.type = in.readInt();
		this.position = in.readInt();
		this.defaultSQLValue = in.readString();
		this.picklistCode = in.readString();
		this.canIgnore = in.readInt();

		// Booleans travel as ints; only 1 reads back as true.
		int tmpBool = in.readInt(); //isVisible
		if(tmpBool == 1){
			this.isVisible = true;
		}else{
			this.isVisible = false;
		}

		//dependent qIds
		int np = in.readInt();
		this.dependentQIds = new ArrayList<Integer>();
		for(int i=0; i< np; i++){
			dependentQIds.add(in.readInt());
		}

		//answers
		int numofAnswers = in.readInt();
		this.answers = new SparseArray<SurveyTagObject>();
		for(int i=0; i< numofAnswers; i++){
			SurveyTagObject answer = in.readParcelable(SurveyTagObject.class.getClassLoader());
			// Answers go straight into the map by pick list id, without addAnswer's type check, so
			// a restored single-answer question keeps whatever was written.
			this.answers.put(answer.getPickListID(), answer);
		}
		
		//defaultAnswerItems
		int numofDefaultItems = in.readInt();
		this.defautlValueItems = new ArrayList<SurveyQuestionDefaultValueItem>();
		for(int i=0; i< numofDefaultItems; i++){
			defautlValueItems.add(in.readParcelable(SurveyQuestionDefaultValueItem.class.getClassLoader()));
		}

		int numOfRules = in.readInt();
		this.rules = new SparseArray<Rule>();
		Rule rule;
		for(int i=0; i< numOfRules; i++){
			rule = in.readParcelable(Rule.class.getClassLoader());
			// Keyed by evaluation order, the same key addRule uses.
			this.rules.put(rule.getRuleEvaluateOrder(), rule);
		}
		
		//has default Answers
		int temp = in.readInt();
		if(temp == 1){
			hasDefaultAnswers = true;
		}else{
			hasDefaultAnswers = false;
		}
		
		int autoClose = in.readInt();
		this.autoClose = false;
		if (autoClose == 1) {
			this.autoClose = true;
		}

		this.threshold = in.readInt();
        // Read after the threshold because it is written there. It is null here if a null
        // orientation was written.
        this.orientation  =in.readString();
		this.weight = in.readFloat();
		this.group = in.readInt();
		this.DependOnQuestionID = in.readInt();
		// writeParcelable marks a null pick list, so a question written without one reads back
		// with null here.
		this.pickList = in.readParcelable(QuestionPickList.class.getClassLoader());
	}

	/**
	 * Android finds this field by name to rebuild questions from a parcel; it delegates to the
	 * reading constructor.
	 */
	public static final Parcelable.Creator<SurveyQuestion> CREATOR = new Parcelable.Creator<SurveyQuestion>() {
		@Override
		public SurveyQuestion createFromParcel(Parcel in) {
			return new SurveyQuestion(in);
		}

		@Override
		public SurveyQuestion[] newArray(int size) {
			return new SurveyQuestion[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Layout is: scalars, visibility flag, dependant count and ids, answers, default items, rules,
	 * then flags, threshold, orientation, weight, group, DependOnQuestionID and pick list. Each
	 * list is preceded by its size, which the reading constructor relies on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeInt(this.type);
		dest.writeInt(this.position);
		dest.writeString(this.defaultSQLValue);
		dest.writeString(this.picklistCode);
		dest.writeInt(this.canIgnore);
		dest.writeInt(this.isVisible == true ? 1 : 0);
		

		dest.writeInt(this.dependentQIds.size());
		for(int i=0; i< this.dependentQIds.size(); i++){
			dest.writeInt(this.dependentQIds.get(i));
		}

		dest.writeInt(this.answers.size());
		for (int i = 0; i < this.answers.size(); i++) {
			// valueAt walks the answers in ascending pick list id order, so the parcel holds them
			// sorted by key, not in the order they were added.
			dest.writeParcelable(this.answers.valueAt(i), flags);
		}
		
		dest.writeInt(this.defautlValueItems.size());
		for (int i = 0; i < this.defautlValueItems.size(); i++) {
			dest.writeParcelable(this.defautlValueItems.get(i), flags);
		}

		dest.writeInt(this.rules.size());
		for (int i = 0; i < this.rules.size(); i++) {
			dest.writeParcelable(this.rules.valueAt(i), flags);
		}
		
		dest.writeInt(this.hasDefaultAnswers ? 1 : 0);
		dest.writeInt(this.autoClose ? 1 : 0);
		dest.writeInt(this.threshold);
        dest.writeString(this.orientation);
		dest.writeFloat(this.weight);
		dest.writeInt(this.group);
		dest.writeInt(this.DependOnQuestionID);
		dest.writeParcelable(this.pickList, flags);
		
	}

	/**
	 * @return the answers
	 */
	public SparseArray<SurveyTagObject> getAnswers() {
		return answers;
	}

	/**
	 * @param answer
	 *            the answer to add
	 **/
	public void addAnswer(SurveyTagObject answer) {
		// question types 3, 8 and 13 keep several answers, the others hold only one
		if((this.getType() != QuestionTypes.MultipleAnswer) 
				&& (this.getType() != QuestionTypes.MultipleAnswerWithQuantities) 
				&& (this.getType() != QuestionTypes.MultipleAnswerWithList))
		{
			// For any other type, clearing first leaves at most one answer, so each new answer
			// replaces the previous one.
			this.answers.clear();
		}
		// Keyed by pick list id, so even for multiple-answer types an answer whose id is already
		// present replaces the old one, and answers built without a pick list id all share the key
		// -1.
		this.answers.put(answer.getPickListID(), answer);

	}
	
	public void clearAnswers(){
		this.answers.clear();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDefaultSQLValue() {
		return defaultSQLValue;
	}

	public void setDefaultSQLValue(String defaultSQLValue) {
		this.defaultSQLValue = defaultSQLValue;
	}

	public String getPicklistCode() {
		return picklistCode;
	}

	public void setPicklistCode(String picklistCode) {
		this.picklistCode = picklistCode;
	}
	
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getWeight() {
		return weight;
	}

	public int getCanIgnore() {
		return canIgnore;
	}

	public void setCanIgnore(int canIgnore) {
		this.canIgnore = canIgnore;
	}
	
	public void addRule(Rule rule) {
		// A rule with the same evaluation order as an existing one replaces it.
		this.rules.put(rule.getRuleEvaluateOrder(),rule);
	}
	
	public SparseArray<Rule> getRules() {
		return rules;
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	public boolean hasRules() {
		if(this.rules != null && this.rules.size() > 0)
			return true;
		else
			return false;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getDependOnQuestionID() {
		return DependOnQuestionID;
	}

	public void setDependOnQuestionID(int dependOnQuestionID) {
		DependOnQuestionID = dependOnQuestionID;
	}

	public ArrayList<Integer> getDependentQIds() {
		return dependentQIds;
	}

	public void addDependentQID(int qid) {
		this.dependentQIds.add(qid);
	}
	
	/**
	 * @return the pickList
	 */
	public QuestionPickList getPickList() {
		return pickList;
	}

	/**
	 * @param pickList the pickList to set
	 */
	public void setPickListAndSort(QuestionPickList pickList) {
		this.pickList = pickList;
	}
	
	public ArrayList<SurveyQuestionDefaultValueItem> getDefautlValueItems() {
		return defautlValueItems;
	}

	public void addDefautlValueItem(SurveyQuestionDefaultValueItem item) {
		this.defautlValueItems.add(item);
	}
	
	public boolean hasDefaultAnswers() {
		return this.hasDefaultAnswers;
	}

	public void setHasDefaultAnswers(boolean hasDefaultAnswers) {
		this.hasDefaultAnswers = hasDefaultAnswers;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Evaluates each of the rule's conditions against this question's answers, by index, then
     * folds the results with the rule's operator. For example, results [true, false] make an AND
     * rule false and an OR rule true.
     */
    public boolean isRuleTrue(Rule rule){
		
		boolean isTrue = false;
		boolean[] conditionArray = new boolean[rule.getConditions().size()];
		
		for(int i=0; i < rule.getConditions().size() ; i++){
			Condition condition = rule.getConditions().valueAt(i);
			conditionArray[i] = checkIfConditionsMatchForTags(this.answers, condition);
		}
		int operator;
		// Only the text AND, in any case, selects AND; any other text is treated as OR.
		if(rule.getConditionsLogicalOperator().equalsIgnoreCase("AND")){
			operator = OPERATORS_AND;
		}else{
			operator = OPERATORS_OR;
		}

		if (computeResultOfArray(operator, conditionArray)) {
			isTrue = true;
		}
		return isTrue;
	}
	/**
	 * Returns true when the condition holds against at least one answer. With no answers the loop
	 * never runs, so even a direct numeric comparison such as 5 equals 5 gives false.
	 */
	private boolean checkIfConditionsMatchForTags(
			SparseArray<SurveyTagObject> tags, Condition condition) {

		boolean isTrue = false;
		int nA = tags.size();
		for (int i = 0; i < nA; i++) {
			SurveyTagObject tag = tags.valueAt(i);
			String value1 = condition.getValue1();
			String value2 = condition.getValue2();
			// "Q<question>" with "P<picklist>" is matched against the answers, anything else is compared directly
			boolean direct = true;
			if((value1.startsWith("Q") || value1.startsWith("q")) && (value2.startsWith("P") || value2.startsWith("p"))){
				direct = false;
			}
			
			// Each prefix is stripped on its own, even when the other side lacks one: Q5 with 5
			// stays direct, parses to 5 and 5, and matches.
			if(value1.startsWith("Q") || value1.startsWith("q")){
				value1 = value1.substring(1);
			}
			if(value2.startsWith("P") || value2.startsWith("p")){
				value2 = value2.substring(1);
			}
			
			// The two start different so a failed parse fails the comparison; if value1 does not
			// parse, value2 is never parsed and the values stay -1 and -2.
			int v1 = -1;
			int v2 = -2;
			try{
				v1 = Integer.parseInt(value1);
				v2 = Integer.parseInt(value2);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			if (condition.getOperator().equalsIgnoreCase(OPERATORS_EQUALS)) {
				if(direct){
					if(v1 == v2)
						isTrue = true;
					// A direct comparison does not look at the answer, so the loop stops after the
					// first answer whether or not it matched.
					break;
				}else{
					// For example, Q12 with P40 holds only if some answer has question id 12 and
					// pick list id 40.
					if(v1 == tag.getQuestionID() && v2== tag.getPickListID()){
						isTrue = true;
						break;
					}
				}
			}
		}
		return isTrue;
	}
	
	/**
	 * Folds the condition results with AND or OR. For example, [true, false, true] gives false for
	 * AND and true for OR. An empty array gives true for AND and false for OR.
	 */
	private boolean computeResultOfArray(int operator, boolean[] Array) {
		int nA = Array.length;

		if (nA == 0) {
			return operator == OPERATORS_AND;
		}
		if (nA == 1) {
			return Array[0];
		}
		boolean result = Array[0];
		switch (operator) {
		case OPERATORS_AND:
			for (int i = 1, size = Array.length; i < size; i++) {
				result &= Array[i];
			}
			break;

		case OPERATORS_OR:
			for (int i = 1, size = Array.length; i < size; i++) {
				if (result || Array[i]) {
					result = true;
				} else {
					result = false;
				}
			}
			break;
		}
		return result;
	}


	/**
	 * Rhino uses this string as the class name of the object when it is exposed to scripts.
	 */
	@Override
	public String getClassName() {
		return "SurveyQuestion";
	}

}
