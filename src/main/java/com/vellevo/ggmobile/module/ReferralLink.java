package com.vellevo.ggmobile.module;

import com.google.gson.annotations.SerializedName;

/**
 * The user's personal link to recommend the course.
 */
public class ReferralLink {

    @SerializedName("referral_link")
    private String referralLink;

    public ReferralLink() {
        super();
    }

    public String getReferralLink() {
        return referralLink;
    }
}
