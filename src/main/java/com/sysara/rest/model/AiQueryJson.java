package com.sysara.rest.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * An AI question and its answer as listed by GET /ai/query. queryDate is kept as the ISO text the
 * server sends and parsed on request, as PestsDiseasesAnalysisJson does.
 */
public class AiQueryJson {

    private long id;
    private String queryDate;
    private String question;
    private String answer;

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Z is matched as a literal, so the time is read in the device's default zone. An unparsable
     * date is logged and yields null.
     */
    public LocalDate getQueryDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date date = sdf.parse(queryDate);
            return LocalDateTime.fromDateFields(date).toLocalDate();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
