package com.vellevo.ggmobile.reception;

/**
 * Told by ReceptionViewHandler when the user switches a delivery day on or off.
 */
public interface OnReceptionViewUpdateListener {

    /**
     * @param active whether the day is now selected.
     * @param day the day that changed.
     */
    void onReceptionViewUpdated(boolean active, ReceptionDay day);
}
