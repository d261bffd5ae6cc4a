package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * One order of the account. Dates are kept as the server's "yyyy-MM-dd" strings; endDate may be
 * null, in which case calculatedEndDate gives the end.
 */
public class OrdersJson {

    @SerializedName("description")
    private String description;

    @SerializedName("begindate")
    private String beginDate;

    @SerializedName("enddate")
    private String endDate;

    @SerializedName("calculated_enddate")
    private String calculatedEndDate;

    public OrdersJson() {
        super();
    }

    public String getDescription() {
        return description;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCalculatedEndDate() {
        return calculatedEndDate;
    }
}
