/*
 * Holds one ad: an optional local id, the ad's own id, and the URLs of its content and of its
 * click target.
 */
package com.sysara.rest.model;

public class AdJson {

    private Long id;
    private Long adId;
    private String contentUrl;
    private String targetUrl;

    public AdJson(Long adId, String contentUrl, String targetUrl) {
        // The id starts as null until setId assigns one.
        this(null, adId, contentUrl, targetUrl);
    }

    public AdJson(Long id, Long adId, String contentUrl, String targetUrl) {
        this.id = id;
        this.adId = adId;
        this.contentUrl = contentUrl;
        this.targetUrl = targetUrl;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTargetURl() {
        return targetUrl;
    }

    /**
     * The content URL is exposed under the image-URL getter; the target URL is exposed through
     * getTargetURl.
     */
    public String getImgUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "AdJson{" +
                "id=" + id +
                "adId=" + adId +
                "contentUrl=" + contentUrl +
                "targetUrl=" + targetUrl +
                '\'' +
                '}';
    }
}
