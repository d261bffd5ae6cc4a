/*
 * Gson data holder for one certificate. Gson fills its fields by reflection through the
 * SerializedName keys. A key the server renames or leaves out does not fail the parse; the field
 * simply keeps its default, null or 0.
 */
package com.vellevo.ggmobile.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * One certificate (one per order): its text, raw dates and the link to its PDF.
 */
public class CertificateJson {

    /**
     * The JSON key is the order id, and a missing key leaves 0.
     */
    @SerializedName("idorder")
    private int id;

    @SerializedName("description")
    private String description;

    @SerializedName("begindate")
    private String beginDate;

    @SerializedName("enddate")
    private String endDate;

    @SerializedName("diploma_pdf_url")
    private String pdfUrl;

    public CertificateJson() {
        super();
    }

    public int getId() {
        return id;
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

    public String getPdfUrl() {
        return pdfUrl;
    }
}
