/*
 * Pairs a bold text part with a plain text part for display. Only this package can construct
 * instances, but any caller can change both parts through the public setters, and the no-argument
 * constructor leaves both null.
 */
package com.sysara.rest.model;

public class TaskDisplay {

    private String boldText;
    private String plainText;

    TaskDisplay() {}

    TaskDisplay(String boldText, String plainText) {
        this.boldText = boldText;
        this.plainText = plainText;
    }

    public void setBoldText(String boldText) {
        this.boldText = boldText;
    }

    public String getBoldText() {
        return boldText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public String getPlainText() {
        return plainText;
    }
}
