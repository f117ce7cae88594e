package com.sysara.forum;

/**
 * One question of a gardening Q&A feed: its title and the link to the full page.
 */
public class GardeningAdvice {

    private String title;
    private String url;

    public GardeningAdvice() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
