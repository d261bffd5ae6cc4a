/*
 * Holds one interest group as Gson reads it from JSON: its name, its editable and pro flags, and
 * its categories, accessed through plain getters and setters.
 */
package com.vellevo.ggmobile.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.InterestsJson;

public class Interest implements Parcelable
{
    public static final String KEY_EXTRA = "com.vellevo.ggmobile.module.Interest";

    @SerializedName("editable")
    private boolean editable;

    /**
     * Filled from the JSON key "ispro". It is read with getIsPro and written with setPro.
     */
    @SerializedName("ispro")
    private boolean isPro;

    @SerializedName("name")
    private String name;

    /**
     * Filled from the JSON key "categories", even though the field and its accessors are named
     * interests.
     */
    @SerializedName("categories")
    private InterestsJson[] interests;

    public boolean getEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean getIsPro()
    {
        return isPro;
    }

    public void setPro(boolean isPro)
    {
        this.isPro = isPro;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public InterestsJson[] getInterests()
    {
        return interests;
    }

    public void setInterests(InterestsJson[] interests)
    {
        this.interests = interests;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcelled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
