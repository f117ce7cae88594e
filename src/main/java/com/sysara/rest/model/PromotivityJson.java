/*
 * Models one partner promotion: ids for the partner, author and file, text fields, and four
 * timestamps kept both as raw strings and as parsed Joda LocalDateTime values. The full
 * constructor and each string setter re-parse through tryParseTimestamp, so the parsed value
 * tracks its string. The LocalDateTime setters change only the parsed field. The no-argument
 * constructor parses nothing, so strings filled in without the setters stay unparsed until
 * updateDateTimes runs. isFilePDF looks up the stored file's content type over the network and
 * waits for the answer.
 */
package com.sysara.rest.model;

import android.app.Activity;

import com.sysara.R;
import com.sysara.biodynamiccalendar.note.GetContentTypeTask;
import com.sysara.rest.clients.Sysara4ShopsClient;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PromotivityJson {

    /**
     * Matches only the whole form of four-digit year, two-digit month and day, a space, then
     * two-digit hour, minute and second. Such strings go to FORMATTER, and any other string goes
     * to Joda's ISO parser.
     */
    private static final String FORMATTER_REGEX = "^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$";
    /**
     * Joda formatters are immutable and thread-safe, so one static instance can serve every
     * object.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Neither constructor sets type, so it stays 0 until setType is called.
     */
    private int type;

    private Long id;
    private Long partner;
    private Long author;
    private Long file;
    private String start;
    private String end;
    private String createdAt;
    private String scheduledFor;
    private String name;
    private String description;
    private String location;
    private String targetUrl;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime createdAtTime;
    private LocalDateTime scheduledForTime;

    public PromotivityJson() {
    }

    public PromotivityJson(Long id, Long partner, Long author, Long file, String start, String end,  String createdAt, String scheduledFor, String name, String description, String location, String targetUrl) {
        this.id = id;
        this.partner = partner;
        this.author = author;
        this.file = file;
        this.start = start;
        this.end = end;
        this.createdAt = createdAt;
        this.scheduledFor = scheduledFor;
        this.name = name;
        this.description = description;
        this.location = location;
        this.targetUrl = targetUrl;
        // Parsed values are derived after the strings are stored. An unparsable or null string
        // leaves the matching parsed field null.
        this.startTime = tryParseTimestamp(start);
        this.endTime = tryParseTimestamp(end);
        this.createdAtTime = tryParseTimestamp(createdAt);
        this.scheduledForTime = tryParseTimestamp(scheduledFor);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPartner() {
        return partner;
    }

    public void setPartner(Long partner) {
        this.partner = partner;
    }

    public Long getAuthor() {
        return author;
    }

    public void setAuthor(Long author) {
        this.author = author;
    }

    public Long getFile() {
        return file;
    }

    public void setFile(Long file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
        // Re-parsing keeps startTime in step with start. The end, createdAt and scheduledFor
        // setters do the same for their own fields.
        this.startTime = tryParseTimestamp(start);
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
        this.endTime = tryParseTimestamp(end);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        this.createdAtTime = tryParseTimestamp(createdAt);
    }

    public String getScheduledFor() {
        return scheduledFor;
    }

    public void setScheduledFor(String scheduledFor) {
        this.scheduledFor = scheduledFor;
        this.scheduledForTime = tryParseTimestamp(scheduledFor);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    /**
     * Does not touch the start string, so after this call getStart and getStartTime can disagree.
     */
    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public LocalDateTime getCreatedAtTime() {
        return createdAtTime;
    }

    public void setCreatedAtTime(LocalDateTime createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    public LocalDateTime getScheduledForTime() {
        return scheduledForTime;
    }

    public void setScheduledForTime(LocalDateTime scheduledForTime) {
        this.scheduledForTime = scheduledForTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null input returns null without a stack trace. A string with a space between date and time
     * matches the regex and uses FORMATTER. One with a 'T' separator does not match and goes to
     * LocalDateTime.parse. Any parse exception is printed and turned into null.
     */
    private LocalDateTime tryParseTimestamp(String str) {
        if ( str == null ) {
            return null;
        }

        try {
            LocalDateTime result;
            if (str.matches(FORMATTER_REGEX)) {
               result = LocalDateTime.parse(str, FORMATTER);
            } else {
               result = LocalDateTime.parse(str);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recomputes all four parsed values from the current strings. It is needed when the strings
     * were set without going through the string setters.
     */
    public void updateDateTimes() {
        this.startTime = tryParseTimestamp(start);
        this.endTime = tryParseTimestamp(end);
        this.createdAtTime = tryParseTimestamp(createdAt);
        this.scheduledForTime = tryParseTimestamp(scheduledFor);
    }

    /**
     * Blocks the calling thread until the task finishes, two seconds at most. If the task fails,
     * is interrupted or takes longer, contentType stays "" and the result is false.
     */
    public Boolean isFilePDF(Activity activity) {
        Sysara4ShopsClient client = new Sysara4ShopsClient(activity.getString(R.string.t4s_api_end_point));
        // Appends /api/partner/{partner}/file/{file} to the prepared endpoint. A null partner or
        // file appears as the text "null" in the path.
        String URL = client.prepareEndpoint(activity.getString(R.string.t4s_api_end_point)) + "/api/partner/" + getPartner() + "/file/" + getFile();
        GetContentTypeTask getTask = new GetContentTypeTask();
        String contentType = "";
        try {
            contentType = getTask.execute(URL).get(2, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // A plain substring test, so any content type containing "pdf" counts.
        return contentType.contains("pdf");
    }

    @Override
    public String toString() {
        // Prints only the raw strings and ids. The parsed times and type are left out.
        return "PromotivityJson{" +
                "id=" + id +
                ", partner=" + partner +
                ", author=" + author +
                ", file=" + file +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", scheduledFor='" + scheduledFor + '\'' +
                ", location='" + location + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                '}';
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
