/*
 * Holds a survey's fields and is passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor use the same field order, and CREATOR rebuilds an instance from a parcel. The
 * empty constructor leaves strings null and numbers 0 for setters to fill.
 */
package gr.mivilin.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tblSurveys row. A null templateSql means the survey has no templates.
 */
public class Survey implements Parcelable {

	private int id;
	private String title;
	private String templateSql;
	private int baseScore;
	private int maxScore;
	private String scripts;
	private String questionFilter;

	public Survey(){
	}

	/**
	 * Reads in the order writeToParcel writes: id, title, templateSql, baseScore, maxScore,
	 * scripts, questionFilter. Changing one side alone shifts every later field.
	 */
	public Survey(Parcel in){
		this.id = in.readInt();
		this.title = in.readString();
		// readString gives back null for a null written by writeString, so a survey without
		// templates keeps templateSql null after parceling.
		this.templateSql = in.readString();
		this.baseScore = in.readInt();
		this.maxScore = in.readInt();
		this.scripts = in.readString();
		this.questionFilter = in.readString();
	}

	@Override
	public int describeContents(){
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(templateSql);
		dest.writeInt(baseScore);
		dest.writeInt(maxScore);
		dest.writeString(scripts);
		dest.writeString(questionFilter);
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

	public String getTemplateSql() {
		return templateSql;
	}

	public void setTemplateSql(String templateSql) {
		this.templateSql = templateSql;
	}

	public int getBaseScore() {
		return baseScore;
	}

	public void setBaseScore(int baseScore) {
		this.baseScore = baseScore;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public String getScripts() {
		return scripts;
	}

	public void setScripts(String scripts) {
		this.scripts = scripts;
	}

	public String getQuestionFilter() {
		return questionFilter;
	}

	public void setQuestionFilter(String questionFilter) {
		this.questionFilter = questionFilter;
	}

	public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
		public Survey createFromParcel(Parcel in) {
			return new Survey(in);
		}

		public Survey[] newArray(int size) {
			return new Survey[size];
		}
	};
}
