/*
 * Seven per-day delivery flags, parsed by Gson and changeable through the setters. Each day stays
 * an int rather than a boolean, so the server's 1 or 0 is kept exactly as received. Serializable
 * lets the whole object go into an intent or bundle as one value.
 */
package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Delivery days: 1 when lessons are delivered on that day, 0 when not. The keys are also the
 * names of the POST parameters that save them.
 */
public class ReceptionDaysJson implements Serializable {

    /**
     * A key missing from the JSON leaves the day at 0, which reads as no delivery that day.
     */
    @SerializedName("deliveronmonday")
    private int monday;

    @SerializedName("deliverontuesday")
    private int tuesday;

    @SerializedName("deliveronwednesday")
    private int wednesday;

    @SerializedName("deliveronthursday")
    private int thursday;

    @SerializedName("deliveronfriday")
    private int friday;

    @SerializedName("deliveronsaturday")
    private int saturday;

    @SerializedName("deliveronsunday")
    private int sunday;

    /**
     * Gson calls this no-argument constructor, so days missing from the JSON keep the field
     * default of 0.
     */
    public ReceptionDaysJson() {
        super();
    }

    public int getMonday() {
        return monday;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;
    }

    public int getFriday() {
        return friday;
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public int getSunday() {
        return sunday;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;
    }
}
