package com.vellevo.ggmobile.api.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One workbook module of a category list. The url is a path on the API domain.
 */
public class ModulesJson implements Parcelable {

    public static final Parcelable.Creator<ModulesJson> CREATOR = new Parcelable.Creator<ModulesJson>() {
        public ModulesJson createFromParcel(Parcel in) {
            return new ModulesJson(in);
        }

        public ModulesJson[] newArray(int size) {
            return new ModulesJson[size];
        }
    };

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public ModulesJson() {
        super();
    }

    // Read in the same order as writeToParcel writes
    private ModulesJson(Parcel source) {
        title = source.readString();
        url = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
