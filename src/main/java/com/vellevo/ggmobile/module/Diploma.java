package com.vellevo.ggmobile.module;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.CertificateJson;
import com.vellevo.ggmobile.utils.When;

/**
 * The user's portfolio and certificates. Both carry their PDF link under "diploma_pdf_url".
 */
public class Diploma {

    /**
     * Initialised here so a missing key gives an empty portfolio and no certificates rather than
     * null.
     */
    @SerializedName("portfolio")
    private Portfolio portfolio = new Portfolio();

    @SerializedName("certificates")
    private CertificateJson[] certificates = new CertificateJson[0];

    public Diploma() {
        super();
    }

    public Portfolio getPortfolio() {
        return portfolio;
    }

    public CertificateJson[] getCertificates() {
        return certificates;
    }

    /**
     * The portfolio PDF; empty when the server gives no link.
     */
    public static class Portfolio {

        @SerializedName("diploma_pdf_url")
        private String pdfUrl;

        public Portfolio() {
            super();
        }

        public String getPdfUrl() {
            return pdfUrl;
        }

        public boolean isEmpty() {
            return !When.isUsable(pdfUrl);
        }
    }
}
