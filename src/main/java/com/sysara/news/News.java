/*
 * Holds a fixed, process-wide table of news feed sources keyed by language code and hands out the
 * array for a code. The map is filled once when the class loads, and getSources returns the stored
 * array itself, so enabled flags that the list fragment sets on these sources are seen by every
 * later call.
 */
package com.sysara.news;

import com.sysara.R;

import java.util.HashMap;

public class News {

    private static final HashMap<String, NewsSource[]> sources = new HashMap<String, NewsSource[]>() {{
        put("sl", new NewsSource[]{
                new RssNewsSource("Seedbed.example", "blog", R.string.fa_book_solid, "http://blog.seedbed.example/feed", "item", "title", "description", "pubDate", "link", "?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed"),
                new RssNewsSource("Seedbed.example", "video", R.string.fa_video_solid, "https://www.youtube.com/feeds/videos.xml?channel_id=UCGsy9F3tuxPWbBN1ETMWbQA", "entry", "title", "media:description", "published", "link.href", "?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed"),
                new RssNewsSource("Green Plot", "blog", R.string.fa_book_solid, "https://greenplot.example/objave/feed", "item", "title", "description", "pubDate", "link", "?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed"),
                new RssNewsSource("Green Plot", "video", R.string.fa_video_solid, "https://www.youtube.com/feeds/videos.xml?channel_id=UCsZ9_j7tgOafXVDcLeVrf5w", "entry", "title", "media:description", "published", "link.href", "?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed")
        });
        put("it", new NewsSource[]{
                new RssNewsSource("Rowcrop.example", "blog", R.string.fa_book_solid, "http://blog.rowcrop.example/feed", "item", "title", "description", "pubDate", "link", "?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed")
        });
    }};

    public static final NewsSource[] getSources(String lang) {
        if(sources.containsKey(lang)) {
            return sources.get(lang);
        } else {
            // Codes with no entry, compared against Locale.getLanguage() by the callers, get a
            // fresh empty array, which leaves the news list with no items.
            return new NewsSource[]{};
        }
    }

}
