/*
 * Represents one note a user wrote for a given day. It holds the content, an alarm value and two
 * identifiers: a nullable numeric id and a global note id string. Every field is boxed and can be
 * null.
 */
package com.sysara.rest.model;

public class NoteJson {
    private Long id;
    private String globalNoteId;
    private Long userId;
    private Long dayId;
    private String content;
    private Long alarm;

    /**
     * This constructor takes userId first and globalNoteId second. It passes them on swapped, with
     * a null id, to match the six-argument order, where globalNoteId comes before userId. userId,
     * dayId and alarm are all Long, so mixing them up still compiles.
     */
    public NoteJson(Long userId, String globalNoteId, Long dayId, String content, Long alarm) {
        this(null, globalNoteId, userId, dayId, content, alarm);
    }

    public NoteJson(Long id, String globalNoteId, Long userId, Long dayId, String content, Long alarm) {
        this.id = id;
        this.globalNoteId = globalNoteId;
        this.userId = userId;
        this.dayId = dayId;
        this.content = content;
        this.alarm = alarm;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGlobalNoteId() {
        return globalNoteId;
    }

    public void setGlobalNoteId(String globalNoteId) {
        this.globalNoteId = globalNoteId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDayId() {
        return dayId;
    }

    public void setDayId(Long dayId) {
        this.dayId = dayId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getAlarm() {
        return alarm;
    }

    public void setAlarm(Long alarm) {
        this.alarm = alarm;
    }

    @Override
    public String toString() {
        // Quotes the text fields, so a null content prints as 'null'.
        return "NoteJson{" +
                "id=" + id +
                ", globalNoteId='" + globalNoteId + '\'' +
                ", userId=" + userId +
                ", dayId=" + dayId +
                ", content='" + content + '\'' +
                ", alarm=" + alarm +
                '}';
    }
}
