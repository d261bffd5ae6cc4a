/*
 * Gson model holding two lists of strings, read from the "required" and "optional" JSON keys, that
 * can also travel through an Android Parcel. The parcel constructor reads the lists in the same
 * order writeToParcel writes them, so the two must change together.
 */
package com.vellevo.ggmobile.api.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResourcesJson implements Parcelable {

	/**
	 * Android finds this static field by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ResourcesJson> CREATOR = new Parcelable.Creator<ResourcesJson>() {
		public ResourcesJson createFromParcel(Parcel in) {
			return new ResourcesJson(in);
		}

		public ResourcesJson[] newArray(int size) {
			return new ResourcesJson[size];
		}
	};
	/**
	 * Starts as an empty list, so a JSON object without this key leaves an empty list when Gson
	 * uses the no-argument constructor.
	 */
	@SerializedName("required")
	private List<String> required = new ArrayList<>();
	@SerializedName("optional")
	private List<String> optional = new ArrayList<>();

	public ResourcesJson() {
		super();
	}

	private ResourcesJson(Parcel source) {
		// Must run first so the field initializers create the lists that readStringList then fills
		// in place.
		this();
		source.readStringList(required);
		source.readStringList(optional);
	}

	@Override
	public int describeContents() {
		// Zero because the object holds only strings, no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(required);
		dest.writeStringList(optional);
	}

	public List<String> getRequired() {
		return required;
	}

	public List<String> getOptional() {
		return optional;
	}

	public void setRequired(List<String> required) {
		this.required = required;
	}

	public void setOptional(List<String> optional) {
		this.optional = optional;
	}
}
