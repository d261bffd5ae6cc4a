/*
 * Carries one module page's HTML, filled by Gson from the "html" key and passed between Android
 * components as a Parcelable whose parcel holds just that string.
 */
package com.vellevo.ggmobile.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One workbook module page: the HTML body shown in the module screen.
 */
public class Module implements Parcelable {

    public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>() {
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

    @SerializedName("html")
    private String html;

    public Module() {
        super();
    }

    /**
     * Reads back exactly what writeToParcel wrote, so any field added later must be written and
     * read in the same order.
     */
    private Module(Parcel source) {
        html = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
    }

    public String getHtml() {
        return html;
    }
}
