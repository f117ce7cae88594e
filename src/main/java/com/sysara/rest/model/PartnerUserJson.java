/*
 * Links a user id to a partner id and a campaign name. The constructor sets all three, and each
 * can be replaced later through its setter.
 */
package com.sysara.rest.model;

public class PartnerUserJson {

    private Long partnerId;
    private String campaign;
    private Long userId;

    /**
     * Arguments come in the order partnerId, campaign, userId. Both ids are Long and are stored
     * unchecked, so null is accepted.
     */
    public PartnerUserJson(Long partnerId, String campaign, Long userId) {
        this.partnerId = partnerId;
        this.campaign = campaign;
        this.userId = userId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public String getCampaign() {
        return campaign;
    }

    public Long getUserId() {
        return userId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
