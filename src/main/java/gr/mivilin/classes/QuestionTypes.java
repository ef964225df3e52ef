package gr.mivilin.classes;

/**
 * Integer codes for question kinds, as public static final int constants, not an enum. The values
 * have gaps: no constant here equals 11 or any number from 14 to 19.
 */
public class QuestionTypes {
	
	
	public static final int SimpleText = 0;
	public static final int InputText = 1;
	public static final int OneAnswer= 2;
	public static final int MultipleAnswer = 3;
	public static final int IntegerType = 4;
	public static final int FloatType = 5;
	public static final int TimeType = 6;
	public static final int DateType = 7;
	public static final int MultipleAnswerWithQuantities = 8;
	public static final int ImageSelectionType = 9;
	public static final int ImageInputType = 10;
	public static final int OneAnswerWithList = 12;
	public static final int MultipleAnswerWithList = 13;
	public static final int Group = 20;
	public static final int Signature = 21;
	public static final int Barcode = 22;
	
}
