/*
 * Downloads an XML news feed, parses it into a DOM and turns its entry elements into NewsItem
 * objects, using tag names given to the constructor so that feeds with different element names can
 * be read. getLatest and getAll each open the feed URL with a parser whose entity resolver yields
 * empty content, then pass entry elements to getItem. getItem reads title, description, date and
 * link, rewrites the link's utm parameters through replaceUtmTags and converts the date with
 * parseDate. Errors are logged, not thrown: getLatest then returns null, and getAll returns what
 * it collected, with null for any entry getItem could not read.
 */
package com.sysara.news;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * RssNewsSource
 *
 * Used for fetching news from a RSS feed
 *
 */
public class RssNewsSource extends NewsSource {

    private static final String LOG_TAG = RssNewsSource.class.getName();

    // External entities and DTDs resolve to empty content instead of being fetched.
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Returning an empty source makes the parser read any DTD or external entity as empty
            // text instead of opening its system id.
            return new InputSource(new StringReader(""));
        }
    };

    private String url;
    /**
     * Tag name of one feed entry; every element with this name anywhere in the document counts as
     * an entry.
     */
    private String rssItem;
    private String rssTitle;
    private String rssDescription;
    private String rssDate;
    /**
     * Tag name of the link element; when rssUrlAttr is empty the link is that element's text,
     * otherwise the value of the named attribute.
     */
    private String rssUrl;
    private String rssUrlAttr;
    private String rssUtmTags;


    public RssNewsSource(String name, String type, int iconResourceId, String rssFeedUrl, String rssItem,
                         String rssTitle, String rssDescription, String rssDate, String rssLink,
                         String utmTags) {
        this.name = name;
        this.type = type;
        this.icon = iconResourceId;
        this.url = rssFeedUrl;
        this.rssItem = rssItem;
        this.rssTitle = rssTitle;
        this.rssDescription = rssDescription;
        this.rssDate = rssDate;

        // rssUrl might be an item attribute instead of a normal node item, and if
        // that is the case we need to split it and assign it accordingly
        if(rssLink.contains(".")){
            // The dot is escaped because split takes a regular expression; for "link.href" the
            // element is "link" and the attribute "href", and any third part is ignored.
            String[] elements = rssLink.split("\\.");

            this.rssUrl = elements[0];
            this.rssUrlAttr = elements[1];
        }
        else {
            this.rssUrl = rssLink;
            this.rssUrlAttr = "";
        }
        this.rssUtmTags = utmTags;
    }


    /**
     * Tries each pattern in order with English month and day names and returns the first
     * successful parse, or null when none fits, in which case NewsItem receives a null date.
     */
    private Date parseDate(String date){
        String[] formatStrings = new String[] {
                "EEE, dd MMM yyyy HH:mm:ss zzz",
                "EEE MMM d HH:mm:ss zzz yyyy",
                "yyyy-MM-dd'T'HH:mm:sszzz"
        };

        Date today = new Date();
        String todayStr = new SimpleDateFormat(formatStrings[2], Locale.ENGLISH).format(today);
        SimpleDateFormat formatter;
        Date newsDate;

        for(String fmtString : formatStrings) {
            formatter = new SimpleDateFormat(fmtString, Locale.ENGLISH);
            try {
                newsDate = formatter.parse(date);
                return newsDate;
            }
            catch(ParseException error) {
                continue;
            }
        }

        return null;
    }


    protected NewsItem getItem(Element elem) {

        try {
            // Takes the first matching descendant and the value of its first child node; if the
            // tag is missing, the resulting exception is caught below and the whole entry yields
            // null.
            String title = elem.getElementsByTagName(rssTitle).item(0).getChildNodes().item(0).getNodeValue();

            // could be null, cause description not always exists
            String description = "";
            // An empty description element has no child node, so the text stays empty; a missing
            // description element still throws and drops the entry.
            if (elem.getElementsByTagName(rssDescription).item(0).getChildNodes().item(0) != null) {
                description = elem.getElementsByTagName(rssDescription).item(0).getChildNodes().item(0).getNodeValue();
            }

            String date       = elem.getElementsByTagName(rssDate).item(0).getChildNodes().item(0).getNodeValue();
            Element link      = (Element) elem.getElementsByTagName(rssUrl).item(0);
            // The empty attribute name set by the constructor selects the element's text; any
            // other name selects that attribute's value.
            String url        = rssUrlAttr == "" ? link.getChildNodes().item(0).getNodeValue() : link.getAttribute(rssUrlAttr);
            url               = replaceUtmTags(url, rssUtmTags);

            NewsItem newsItem = new NewsItem(title, description, url, parseDate(date), this);

            return newsItem;
        }
        catch (Exception e){
            Log.e(LOG_TAG, "News RSS parsing failed: "+e.getMessage(), e);
        }
        return null;
    }


    /**
     * Drops every parameter starting with "utm" and puts utmParams right after the base. For
     * "p?id=7&utm_medium=rss" with utmParams "?utm_source=app" the result is
     * "p?utm_source=app&id=7"; a URL without "?" just gets utmParams appended.
     */
    private String replaceUtmTags(String url, String utmParams){
        String returnedUrl = "";
        if(url.indexOf("?") >= 0){
            String[] urlParts   = url.split("\\?");
            String[] parameters = urlParts[1].split("&");
            returnedUrl         = urlParts[0] + utmParams;

            for(String param : parameters){
                // Add the parameter to the URL string if it doesn't start with utm
                if(param.startsWith("utm")){
                    continue;
                }
                else{
                    returnedUrl += "&"+param;
                }
            }
        }
        else {
            returnedUrl = url + utmParams;
        }

        return returnedUrl;
    }


    @Override
    public NewsItem getLatest() {
        try {
            URL rssUrl                  = new URL(url);
            DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db          = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc;
            // try-with-resources closes the connection's stream even when parsing throws.
            try (InputStream in = rssUrl.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            // Normalizing merges adjacent text nodes, so getItem's first-child lookups see an
            // element's text as one node.
            doc.getDocumentElement().normalize();

            // Only the first entry in document order is read; with no entry, item(0) is null and
            // getItem catches the resulting exception and returns null.
            Element latestItem = (Element) doc.getElementsByTagName(rssItem).item(0);

            return getItem(latestItem);
        }
        catch (Exception e){
            Log.e(LOG_TAG, "News RSS parsing failed: "+e.getMessage(), e);
            return null;
        }
    }


    @Override
    public List<NewsItem> getAll() {
        List<NewsItem> allNews = new ArrayList<NewsItem>();

        try {
            URL rssUrl                = new URL(url);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db        = dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc;
            try (InputStream in = rssUrl.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            doc.getDocumentElement().normalize();

            NodeList items = doc.getElementsByTagName(rssItem);
            for(int i=0; i < items.getLength(); i++){
                 // getItem catches its own errors, so one bad entry adds null and the loop goes
                 // on; only a download or parse failure above leaves the list empty.
                 allNews.add(getItem((Element) items.item(i)));
            }
        }
        catch (Exception e){
            Log.e(LOG_TAG, "News RSS parsing failed: "+e.getMessage(), e);
        }

        return allNews;
    }
}
