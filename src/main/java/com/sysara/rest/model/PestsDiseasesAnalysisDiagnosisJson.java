/*
 * Wraps one diagnosis of an analysis as a single free-text string that is fixed at construction.
 */
package com.sysara.rest.model;

public class PestsDiseasesAnalysisDiagnosisJson {

    private String freetext;

    public PestsDiseasesAnalysisDiagnosisJson(String freetext) {
        this.freetext = freetext;
    }

    public String getFreetext() {
        return freetext;
    }
}
