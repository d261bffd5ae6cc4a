/*
 * Holds the data for one sliding menu row: its action, the first-in-category and sub-list flags,
 * title string resource, icon and selection state. Items are made through Builder, which starts
 * with false flags, a null icon and a title id of 0. build() copies the collected values into a
 * new item. After building, only the selection flag can change, through setIsSelected; the adapter
 * reads the sub-list flag, icon, title and selection each time it binds a row.
 */
package com.vellevo.ggmobile.menu;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class SlidingMenuItem {

    /**
     * Not final, but only build() assigns it; it stays 0 when the builder never sets a title.
     */
    private int titleResId;
    private final boolean firstInCategory;
    private final boolean subListItem;
    private final SlidingAction action;
    private FontAwesomeIcons icon;
    /**
     * The one value that can change after construction; it is read again on every bind.
     */
    private boolean isSelected;

    public SlidingMenuItem(boolean firstInCategory, boolean subListItem, SlidingAction action) {
        this.firstInCategory = firstInCategory;
        this.subListItem = subListItem;
        this.action = action;
    }

    public boolean isFirstInCategory() {
        return firstInCategory;
    }

    public boolean isSubListItem() {
        return subListItem;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public SlidingAction getAction() {
        return action;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public FontAwesomeIcons getIcon() {
        return icon;
    }

    public static final class Builder {
        private boolean firstInCategory = false;
        private boolean subListItem = false;
        private final SlidingAction action;
        private FontAwesomeIcons icon;
        private int titleResId;
        private boolean isSelected;

        public Builder(SlidingAction action) {
            this.action = action;
        }

        /**
         * Both flag setters only turn a flag on, so a builder cannot clear a flag once it is set.
         */
        public Builder setFirstInCategory() {
            this.firstInCategory = true;
            return this;
        }

        public Builder setAsSublistItem() {
            this.subListItem = true;
            return this;
        }

        public Builder setIcon(FontAwesomeIcons icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
            return this;
        }

        /**
         * Icon, title and selection are assigned after construction because the constructor takes
         * only the final fields; each call returns a separate item.
         */
        public SlidingMenuItem build() {
            SlidingMenuItem slidingMenuItem =
                new SlidingMenuItem(firstInCategory, subListItem, action);
            slidingMenuItem.icon = this.icon;
            slidingMenuItem.titleResId = this.titleResId;
            slidingMenuItem.isSelected = this.isSelected;
            return slidingMenuItem;
        }

    }
}
