/*
 * Gson model for four progress statistics, each stored as the raw string from the JSON key named
 * in its annotation. The object can be passed through an Android Parcel. writeToParcel writes
 * level, progression, lessons completed and participation rate, and the parcel constructor reads
 * them in that order, because a Parcel returns values by position, not by name. Nothing here
 * parses or checks the values as numbers, so they stay exactly as received.
 */
package com.vellevo.ggmobile.api.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatCacheJson implements Parcelable {


	/**
	 * Static creator that Android looks up by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<StatCacheJson> CREATOR
			= new Parcelable.Creator<StatCacheJson>() {
		public StatCacheJson createFromParcel(Parcel in) {
			return new StatCacheJson(in);
		}

		public StatCacheJson[] newArray(int size) {
			return new StatCacheJson[size];
		}
	};
	/**
	 * Only the annotation ties this field to its JSON key, so the field can be renamed but the
	 * annotation string must match the server's key.
	 */
	@SerializedName("StringGeneralLevelCurrent")
	private String level;
	@SerializedName("GeneralProgression")
	private String progression;
	@SerializedName("numberemailsdone")
	private String lessonsCompleted;
	@SerializedName("currentassiduity")
	private String participationRate;

	/**
	 * Leaves all four fields null; Gson fills only the keys present in the JSON.
	 */
	public StatCacheJson() {
		super();
	}

	/**
	 * Sets the fields directly and in any caller's order, independent of the parcel order.
	 */
	public StatCacheJson(String pLevel, String pProgression,
	                     String pLessonsCompleted, String pParticipationRate) {
		this.level = pLevel;
		this.progression = pProgression;
		this.lessonsCompleted = pLessonsCompleted;
		this.participationRate = pParticipationRate;
	}

	// Read in the same order as writeToParcel writes
	private StatCacheJson(Parcel source) {
		setLevel(source.readString());
		setProgression(source.readString());
		setLessonsCompleted(source.readString());
		setParticipationRate(source.readString());

	}

	@Override
	public int describeContents() {
		// Zero because only strings are written, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order without changing the parcel constructor to match would put values
		// into the wrong fields.
		dest.writeString(level);
		dest.writeString(progression);
		dest.writeString(lessonsCompleted);
		dest.writeString(participationRate);
	}

	public void setProgression(String pProgression) {
		this.progression = pProgression;
	}

	public String getProgression() {
		return progression;
	}

	public void setLevel(String pLevel) {
		this.level = pLevel;
	}

	public String getLevel() {
		return level;
	}

	public void setLessonsCompleted(String pLessonsCompleted) {
		this.lessonsCompleted = pLessonsCompleted;
	}

	public String getLessonsCompleted() {
		return lessonsCompleted;
	}

	public void setParticipationRate(String pParticipationRate) {
		this.participationRate = pParticipationRate;
	}

	public String getParticipationRate() {
		return participationRate;
	}

}
