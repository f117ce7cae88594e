/*
 * Holds one feed entry and the source it came from, plus two helpers that turn it into list text:
 * the description becomes plain text capped near 200 characters and the publish date becomes
 * day.month.year.
 */
package com.sysara.news;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

public class NewsItem {

    private String title, url, description;
    private Date published;
    private NewsSource source;

    public NewsItem(String title, String description, String url, Date published, NewsSource source) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.published = published;
        this.source = source;
    }

    public Date getPublished() {
        return published;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getFormattedDate() {
        return formatDate(published);
    }

    public String getFormattedDescription() {
        return formatDescription(description);
    }

    public NewsSource getSource() {
        return source;
    }

    private String formatDescription(String content) {
        if(content.contains("<p>")) {
            // With HTML paragraphs, only the text between the first and second "<p>" is kept, e.g.
            // "intro<p>Body</p><p>More</p>" becomes "Body".
            content = content.split("<p>")[1].replace("</p>", "").replace("[&#8230;]", "...");
        }
        content = Jsoup.parse(content).text();
        // Over 203 characters the text is cut to 200 plus " ...", so a 250-character description
        // shows as 204 characters.
        return content.length() > 203 ? content.substring(0, 200) + " ..." : content;
    }

    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(date);
    }

}
