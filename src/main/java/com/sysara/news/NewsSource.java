/*
 * Base class for a news feed: subclasses supply all items and the latest one, getLatestChange
 * returns the latest item's publish date or null when there is none, and an enabled flag, true by
 * default, marks whether the list loader fetches it.
 */
package com.sysara.news;

import java.util.Date;
import java.util.List;

public abstract class NewsSource {
    protected boolean enabled = true;
    protected String name, type;
    protected int icon;

    public abstract List<NewsItem> getAll();

    public abstract NewsItem getLatest();

    public Date getLatestChange() {
        NewsItem latest = getLatest();
        return latest != null ? latest.getPublished() : null;
    }

    public String getName() {
        return name;
    }
    public String getType() {
        return type;
    }
    public int getIcon() {
        return icon;
    }
    public boolean getEnabled() {
        return enabled;
    }
    public void setEnabled(boolean status) {
        enabled = status;
    }
}
