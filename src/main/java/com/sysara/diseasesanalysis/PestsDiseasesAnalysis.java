/*
 * Holds one submitted pest or disease question: the plant, description, attempted actions,
 * submission date, attached file paths and any diagnoses. It is Serializable so a fragment can
 * store it in its argument Bundle. Its fields and constructors are package-private, so only
 * classes in this package can create or fill it; everything else reads it through the getters.
 */
package com.sysara.diseasesanalysis;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class PestsDiseasesAnalysis implements Serializable {
    int id;
    String gardenPlan;
    String description;
    LocalDate submitted;
    String actions;
    String plantName;
    String[] files;
    PestsDiseasesAnalysisDiagnosis[] diagnoses;

    PestsDiseasesAnalysis() {
    }

    PestsDiseasesAnalysis(int id, String gardenPlan, String description, LocalDate submitted, String actions, String plantName, String[] files, PestsDiseasesAnalysisDiagnosis[] diagnoses) {
        this.id = id;
        this.gardenPlan = gardenPlan;
        this.description = description;
        this.submitted = submitted;
        this.actions = actions;
        this.plantName = plantName;
        this.files = files;
        this.diagnoses = diagnoses;
    }

    public int getId() {
        return id;
    }

    public String getGardenPlan() {
        return gardenPlan;
    }

    public String getDescription() {
        return description;
    }

    public LocalDate getSubmitted() {
        return submitted;
    }

    /**
     * Formats the date as a two-digit day, a two-digit month and a four-digit year separated by
     * dots. A null submission date returns an empty string instead of throwing.
     */
    public String getSubmittedString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return submitted != null ? dateFormat.format(submitted.toDate()) : "";
    }

    public String getActions() {
        return actions;
    }

    public String getPlantName() {
        return plantName;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this object
     * too.
     */
    public String[] getFileList() {
        return files;
    }

    public PestsDiseasesAnalysisDiagnosis[] getDiagnoses() {
        return diagnoses;
    }
}
