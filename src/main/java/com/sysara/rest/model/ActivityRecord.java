/*
 * Builds one user-activity log entry whose object and type are stored as 1-based integer codes
 * taken from enum positions, always flagged as mobile, with a partner user id that can be set
 * afterwards.
 */
package com.sysara.rest.model;

public class ActivityRecord {
    /**
     * Stays null unless setPartnerUserId is called, and toString leaves it out.
     */
    private Long partnerUserId;

    /**
     * Each code is the constant's ordinal plus one, so NOTE becomes 1 and PEST_DISEASE_ANALYSIS
     * becomes 13; reordering or inserting constants in either enum changes the codes produced for
     * the same activity.
     */
    public ActivityRecord(Enum<ActivityObjects> activityObject, Enum<ActivityTypes> activityType, String activityDetails) {
        this.mobile = true;
        this.activityObject = activityObject.ordinal() + 1;
        this.activityType = activityType.ordinal() + 1;
        this.activityDetails = activityDetails;
    }

    public ActivityRecord(Enum<ActivityObjects> activityObject, Enum<ActivityTypes> activityType) {
        // Details default to an empty string, not null.
        this(activityObject, activityType, "");
    }

    private boolean mobile;
    private Integer activityObject;
    private Integer activityType;
    private String activityDetails;

    public void setPartnerUserId(Long partnerUserId) {
        this.partnerUserId = partnerUserId;
    }


    @Override
    public String toString() {
        return "ActivityRecord{" +
                "activityObject=" + activityObject +
                ", activityType=" + activityType +
                ", activityDetails='" + activityDetails + '\'' +
                ", mobile=" + mobile +
                '}';
    }

    public enum ActivityObjects {
        NOTE,
        GARDEN_PLAN,
        FORUM,
        SHOPS,
        SETTINGS,
        CONTENT,
        MAIL,
        AD,
        ONBOARDING_PROCESS, PRO_MODAL, VO_ACTIVITY, CHEATSHEET_ACTIVITY, PEST_DISEASE_ANALYSIS
    }

    public enum ActivityTypes {
        ADD, EDIT, REMOVE, VIEW, CALL, NAVIGATE_TO, SHARE, ERROR, SUCCESS, OPEN, CLOSE
    }


}
