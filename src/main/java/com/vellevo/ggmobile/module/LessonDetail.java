/*
 * Holds a lesson's detail as Gson reads it from JSON: inputs, a header, a list of page strings and
 * a resources object. It is passed between Android components as a Parcelable, written and read in
 * the order inputs, header, pages, resources.
 */
package com.vellevo.ggmobile.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.ResourcesJson;

import java.util.ArrayList;
import java.util.List;

public class LessonDetail implements Parcelable
{
    // Constants
    public static final String KEY_EXTRAS = "com.vellevo.ggmobile.module.LessonDetails";

    @SerializedName("inputs")
    private String inputs;

    /**
     * Starts as an empty ArrayList because the Parcel constructor fills this existing list with
     * readStringList rather than assigning a new one. setPages replaces the list wholesale.
     */
    @SerializedName("pages")
    private List<String> pages = new ArrayList<>();

    @SerializedName("header")
    private String header;

    @SerializedName("resources")
    private ResourcesJson resources;

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.inputs);
        dest.writeString(this.header);
        dest.writeStringList(this.pages);
        // ResourcesJson goes in as a Parcelable and is read back with its own class loader.
        dest.writeParcelable(this.resources, flags);
    }


    public LessonDetail()
    {
        super();
    }


    /**
     * Private, so it is reached only through CREATOR. this() runs first so that pages already
     * holds its empty list before readStringList fills it.
     */
    private LessonDetail(Parcel in)
    {
        this();
        this.setInputs(in.readString());
        this.setHeader(in.readString());
        in.readStringList(this.pages);
        this.setResources((ResourcesJson) in.readParcelable(ResourcesJson.class.getClassLoader()));
    }

    public static final Parcelable.Creator<LessonDetail> CREATOR = new Parcelable.Creator<LessonDetail>()
    {
        public LessonDetail createFromParcel(Parcel source)
        {
            return new LessonDetail(source);
        }

        public LessonDetail[] newArray(int size)
        {
            return new LessonDetail[size];
        }
    };


    // ================================================= GETTERS ===================================================
    public String getInputs()
    {
        return this.inputs;
    }

    public List<String> getPages()
    {
        return this.pages;
    }

    public String getHeader()
    {
        return this.header;
    }

    public ResourcesJson getResources()
    {
        return this.resources;
    }
    // ================================================= SETTERS ===================================================
    public void setInputs(String inputs)
    {
        this.inputs = inputs;
    }

    public void setPages(List<String> pages){
        this.pages = pages;
    }

    public void setHeader(String header){
        this.header = header;
    }

    public void setResources(ResourcesJson resourcesJson)
    {
        this.resources = resourcesJson;
    }

}
