/*
 * Lists eight moon phases with their short stored codes; equals(String) compares a code with a
 * phase's own code.
 */
package com.sysara.biodynamiccalendar;

public enum MoonPhase {
    FULL_MOON("full"), FIRST_QUARTER("fq"), LAST_QUARTER("lq"), NEW_MOON("new"),
    NEW_TO_FIRST("ntf"), FIRST_TO_FULL("ftf"), FULL_TO_LAST("ftl"), LAST_TO_NEW("ltn");

    private String mPhase;

    MoonPhase(String phase) {
        mPhase = phase;
    }

    public boolean equals(String phase) {
        return mPhase.equals(phase);
    }

}
