/*
 * Holds one category name with its module entries, filled by Gson from the category and modules
 * keys and passed between Android components as a Parcelable. The parcel carries only the name and
 * the list; type is a separate ITEM or SECTION marker set by callers.
 */
package com.vellevo.ggmobile.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.ModulesJson;

import java.util.ArrayList;

public class ModuleCategory implements Parcelable {

    public static final String KEY_EXTRA = "com.vellevo.ggmobile.module.ModuleCategory";

    /**
     * New objects start as ITEM from the field initializer; type is not written to the parcel, so
     * an unparcelled copy is ITEM again.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    private int type = ITEM;

    @SerializedName("category")
    private String category;
    @SerializedName("modules")
    private ArrayList<ModulesJson> modules;

    public ModuleCategory() {
    }

    /**
     * Reads in the order writeToParcel wrote: the name, then the typed list; changing either side
     * alone breaks the round trip.
     */
    public ModuleCategory(Parcel source) {
        setCategory(source.readString());
        modules = new ArrayList<ModulesJson>();
        source.readTypedList(modules, ModulesJson.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeTypedList(modules);
    }

    public static final Creator<ModuleCategory> CREATOR =
            new Creator<ModuleCategory>() {
                public ModuleCategory createFromParcel(Parcel source) {
                    return new ModuleCategory(source);
                }

                public ModuleCategory[] newArray(int size) {
                    return new ModuleCategory[size];
                }
            };

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Copies into a new array on each call, so edits to it don't reach the list; modules must be
     * set first, or size() fails on null.
     */
    public ModulesJson[] getModules() {
        return modules.toArray(new ModulesJson[modules.size()]);
    }

    /**
     * Returns the live list itself, so edits through it change this object.
     */
    public ArrayList<ModulesJson> getOriginalModules() {
        return modules;
    }

    public void setModules(ArrayList<ModulesJson> modules) {
        this.modules = modules;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
