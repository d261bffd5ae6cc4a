package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * One pedagogical interest of a group. The id is sent back as the parameter name when the choices
 * are saved.
 */
public class InterestsJson {

    @SerializedName("id")
    private String id;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("translated_subtitle")
    private String translatedSubtitle;

    @SerializedName("selected")
    private boolean selectable;

    /**
     * Row kind in the list, set by the app: 0 editable item, 1 section header, 2 read-only item.
     */
    private int type;

    public InterestsJson() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTranslatedSubtitle() {
        return translatedSubtitle;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
