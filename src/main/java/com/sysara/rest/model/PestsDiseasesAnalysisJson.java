/*
 * Holds one pest or disease analysis: an id, a submission timestamp string, a description,
 * diagnoses, and either a plant with per-language descriptions or a plain plant name. It returns
 * the submission time as a Joda LocalDate and picks the plant name for a language.
 */
package com.sysara.rest.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PestsDiseasesAnalysisJson {

    private long id;
    private String submitted;
    private String description;

    private PestsDiseasesAnalysisDiagnosisJson[] diagnoses;
    private PlantJson plant;
    private String plantName;

    /**
     * The id parameter is a Long that is unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public PestsDiseasesAnalysisJson(Long id, String submitted, String description, String plantName, PlantJson plant, PestsDiseasesAnalysisDiagnosisJson[] diagnoses) {
        this.id = id;
        this.submitted = submitted;
        this.description = description;
        this.diagnoses = diagnoses;
        this.plant = plant;
        this.plantName = plantName;
    }

    /**
     * Expects year-month-day, a literal 'T', time with milliseconds and a literal 'Z'. The Z is
     * matched as a plain character, so the time is read in the default time zone, not as UTC. On a
     * parse failure it prints the stack trace and returns null.
     */
    public LocalDate parseIsoDate(String str) {

        SimpleDateFormat sdf_old = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date oldDate = sdf_old.parse(str);
            return LocalDateTime.fromDateFields(oldDate).toLocalDate();

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    public long getId() {
        return id;
    }

    public String getSubmitted() {
        return submitted;
    }

    public LocalDate getSubmittedDate() {
        return parseIsoDate(submitted);
    }

    /**
     * With a plant present, returns the name from the first description whose language equals
     * languageCode exactly, or "" if none matches. The plain plantName is used only when plant is
     * null.
     */
    public String getPlantName(String languageCode) {
        if(plant != null) {
            PlantDescriptionJson[] descriptions = plant.getDescription();
            for(int i = 0; i < descriptions.length; i++) {
                if(descriptions[i].getLanguage().equals(languageCode))
                    return descriptions[i].getName();
            }
            return "";
        } else return plantName;
    }

    public String getDescription() {
        return description;
    }

    public PestsDiseasesAnalysisDiagnosisJson[] getDiagnoses() {
        return diagnoses;
    }
}
