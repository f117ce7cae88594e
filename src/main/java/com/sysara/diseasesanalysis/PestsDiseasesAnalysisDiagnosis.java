/*
 * Holds one expert diagnosis of a reported plant problem. Every value is set once in the
 * constructor and afterwards only read through getters. getSubmittedString() turns the optional
 * submission date into display text.
 */
package com.sysara.diseasesanalysis;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class PestsDiseasesAnalysisDiagnosis implements Serializable {

    int id;
    String freetext;
    String suggestedProduct;

    public String getSuggestedProductUrl() {
        return suggestedProductUrl;
    }

    /**
     * May be null: parseDiagnoses passes null when the server value is JSON null rather than the
     * text "null".
     */
    String suggestedProductUrl;
    String pestDiseaseName;
    String elementName;
    String elementProblem;
    String authorName;
    String authorOrganization;
    /**
     * Receives the constructor's authorOrganizationId; parseDiagnoses passes 0 when the author has
     * no title, because then no partner is read.
     */
    int partnerId;
    int phase;
    int confidence;
    /**
     * Null when parseIsoDate could not parse the server text.
     */
    LocalDate submitted;

    public PestsDiseasesAnalysisDiagnosis(
            int id,
            String freetext,
            String suggestedProduct,
            String suggestedProductUrl,
            String pestDiseaseName,
            String elementName,
            String elementProblem,
            String authorName,
            String authorOrganization,
            int authorOrganizationId,
            int phase,
            int confidence,
            LocalDate submitted
    ) {

        this.id = id;
        this.freetext = freetext;
        this.suggestedProduct = suggestedProduct;
        this.suggestedProductUrl = suggestedProductUrl;
        this.pestDiseaseName = pestDiseaseName;
        this.elementName = elementName;
        this.elementProblem = elementProblem;
        this.authorName = authorName;
        this.authorOrganization = authorOrganization;
        this.partnerId = authorOrganizationId;
        this.phase = phase;
        this.confidence = confidence;
        this.submitted = submitted;
    }

    public String getFreetext() {
        return freetext;
    }

    public String getSuggestedProduct() {
        return suggestedProduct;
    }

    public String getPestDiseaseName() {
        return pestDiseaseName;
    }

    public String getElementName() {
        return elementName;
    }

    public String getElementProblem() {
        return elementProblem;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorOrganization() {
        return authorOrganization;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public int getPhase() {
        return phase;
    }

    public int getConfidence() {
        return confidence;
    }


    public LocalDate getSubmitted() {
        return submitted;
    }

    public String getSubmittedString() {
        // The pattern gives a two-digit day and month and a four-digit year, separated by dots;
        // for example, day 5 of month 3 prints as 05.03 followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String out = "";
        // Without a date the result is an empty string, never null.
        if (submitted != null) {
            // toDate() gives the start of that day in the default time zone, and format reads it
            // back in the same zone, so the calendar date is preserved.
            out = sdf.format(submitted.toDate());
        }
        return out;
    }
}
