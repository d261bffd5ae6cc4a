package com.vellevo.ggmobile.module;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.ReceptionDaysJson;

/**
 * Delivery settings of the account: holidays, reminder time and delivery days. Read from the
 * server, and filled from the screen before being posted back under the same names.
 */
public class Reception {

    @SerializedName("vacation_start")
    private String vacationStart;

    @SerializedName("vacation_end")
    private String vacationEnd;

    /**
     * "HH:mm:ss". Empty rather than null when absent, since the screen reads its length.
     */
    @SerializedName("reminder_time")
    private String reminderTime = "";

    @SerializedName("reminder_timezone")
    private String reminderTimeZone;

    @SerializedName("days")
    private ReceptionDaysJson receptionDays;

    public Reception() {
        super();
    }

    public String getVacationStart() {
        return vacationStart;
    }

    public void setVacationStart(String vacationStart) {
        this.vacationStart = vacationStart;
    }

    public String getVacationEnd() {
        return vacationEnd;
    }

    public void setVacationEnd(String vacationEnd) {
        this.vacationEnd = vacationEnd;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getReminderTimeZone() {
        return reminderTimeZone;
    }

    public void setReminderTimeZone(String reminderTimeZone) {
        this.reminderTimeZone = reminderTimeZone;
    }

    public ReceptionDaysJson getReceptionDays() {
        return receptionDays;
    }

    public void setReceptionDays(ReceptionDaysJson receptionDays) {
        this.receptionDays = receptionDays;
    }
}
