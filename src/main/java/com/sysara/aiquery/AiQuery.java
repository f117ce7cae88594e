/*
 * Holds one question-and-answer record parsed from the server reply: the day it was asked,
 * validity and inappropriate flags, and an optional rating. The history adapter matches records to
 * calendar rows by queryDate.
 */
package com.sysara.aiquery;

import java.io.Serializable;

import org.joda.time.LocalDate;

public class AiQuery implements Serializable{

    int id;
    /**
     * Date only, with no time. It is null when the timestamp could not be parsed, and then the
     * record matches no row.
     */
    LocalDate queryDate;
    String question;
    String answer;
    Boolean invalid;
    /**
     * Null when the reply has no rating or a JSON null rating, so callers must not unbox it
     * blindly.
     */
    Integer rating;
    Boolean inappropriate;

    AiQuery(){}

    AiQuery(int id, LocalDate queryDate, String question, String answer, Boolean invalid, Integer rating, Boolean inappropriate){
        this.id = id;
        this.queryDate = queryDate;
        this.question = question;
        this.answer = answer;
        this.invalid = invalid;
        this.rating = rating;
        this.inappropriate = inappropriate;
    }

    public int getId() {
        return id;
    }

    public LocalDate getQueryDate() {
        return queryDate;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public Boolean getInvalid() {
        return invalid;
    }

    public Integer getRating() {
        return rating;
    }

    public Boolean getInappropriate() { return inappropriate; }
}
