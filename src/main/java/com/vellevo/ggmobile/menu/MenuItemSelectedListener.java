/*
 * Receives the SlidingAction of a selected sliding menu item.
 */
package com.vellevo.ggmobile.menu;

public interface MenuItemSelectedListener {

    void onMenuItemSelected(SlidingAction slidingAction);
}
