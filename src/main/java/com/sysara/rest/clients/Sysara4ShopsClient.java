/*
 * Exposes the server's partner and promotion endpoints as plain Java calls. Retrofit builds a
 * proxy of the nested RemoteT4SService interface from the adapter inherited from RestClient.
 * Either constructor can be used, with or without credentials, and both create the proxy the same
 * way. Query methods turn coordinates, a partner id or a language code into path segments and
 * return the parsed JSON. Report methods POST an event body that carries the user id only when it
 * is not -1. Every call is synchronous and blocks the calling thread until the response arrives.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.google.gson.JsonObject;
import com.sysara.rest.RestClient;
import com.sysara.rest.model.PromotivityJson;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Rest client for accessing Sysara4Shops remote service.
 */
public class Sysara4ShopsClient extends RestClient
{
    private static final String LOG_TAG = Sysara4ShopsClient.class.getName();

    /**
     * Proxy created once per instance in the constructor; every request method goes through it.
     */
    private RemoteT4SService mT4SService;

    public Sysara4ShopsClient(String endpoint)
    {
        super(endpoint);

        Log.i(LOG_TAG, "Creating anonymous client for accessing Sysara4Shops REST service");
        mT4SService = mRestAdapter.create(RemoteT4SService.class);
    }

    public Sysara4ShopsClient(String endpoint, String username, String secret)
    {
        super(endpoint, username, secret);

        Log.i(LOG_TAG, "Creating registered client for accessing Sysara4Shops REST service");
        // Same proxy creation as the anonymous constructor; only the credentials handed to
        // RestClient differ.
        mT4SService = mRestAdapter.create(RemoteT4SService.class);
    }

    public Long getPartnerId(Double latitude, Double longitude)
    {
        Log.i(LOG_TAG, "Getting partner id for location.");

        JsonObject jsonObject = mT4SService.getPartnerId(latitude, longitude);

        // The response must hold a numeric "id" member: if it is absent, get returns null and this
        // line throws a NullPointerException, and a non-numeric value makes getAsLong throw.
        return jsonObject.get("id").getAsLong();
    }

    public List<PromotivityJson> getPromotivitiesForLocalPartner(Long partnerId)
    {
        Log.i(LOG_TAG, "Retrieving promotivities for local partner.");

        return mT4SService.getPromotivitiesForLocalPartner(partnerId);
    }

    public List<PromotivityJson> getPromotivitiesForBrandPartners(Double latitude, Double longitude)
    {
        Log.i(LOG_TAG, "Retrieving promotivities for brand partners.");

        return mT4SService.getPromotivitiesForBrandPartners(latitude, longitude);
    }

    public List<PromotivityJson> getPromotivitiesForBrandPartnersByLang(String langCode)
    {
        Log.i(LOG_TAG, "Retrieving promotivities for brand partners.");

        return mT4SService.getPromotivitiesForBrandPartnersByLang(langCode);
    }

    public JsonObject getPartner(Long partnerId)
    {
        Log.i(LOG_TAG, "Getting partner for id.");

        // Returns the partner JSON unparsed, so callers read its fields themselves.
        return mT4SService.getPartnerMembership(partnerId);
    }

    public String reportPromotivityClick(Long promotivityId, Long partnerId, Long userId)
    {
        Log.i(LOG_TAG, "Reporting promotivity click.");

        JsonObject jo = new JsonObject();

        // A userId of -1 means no user, so the property is left out and the body is sent as an
        // empty object {}. The Long is unboxed here, so a null userId throws a
        // NullPointerException.
        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        return mT4SService.promotivityClicked(promotivityId, partnerId, jo);
    }

    public String reportPromotivityView(Long promotivityId, Long partnerId, Long userId)
    {
        Log.i(LOG_TAG, "Reporting promotivity view.");

        JsonObject jo = new JsonObject();

        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        return mT4SService.promotivityViewed(promotivityId, partnerId, jo);
    }

    public String reportPromotivityOpen(Long promotivityId, Long partnerId, Long userId, Boolean isUrl)
    {
        Log.i(LOG_TAG, "Reporting promotivity open.");

        JsonObject jo = new JsonObject();

        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        // isUrl is always added, even when the user id is omitted, so userId -1 with isUrl true
        // sends {"isUrl":true}.
        jo.addProperty("isUrl", isUrl);

        return mT4SService.promotivityOpened(promotivityId, partnerId, jo);
    }

    /**
     * Partner-level event with no promotivity id; the partner id alone fills the {id} path
     * segment, and the same -1 rule applies to the user id.
     */
    public String reportDefaultBannerView(Long partnerId, Long userId)
    {
        JsonObject jo = new JsonObject();

        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        return mT4SService.defaultBannerViewed(partnerId, jo);
    }

    public String reportDefaultBannerClick(Long partnerId, Long userId)
    {
        JsonObject jo = new JsonObject();

        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        return mT4SService.defaultBannerClicked(partnerId, jo);
    }

    public String reportSplashView(Long partnerId, Long userId)
    {
        JsonObject jo = new JsonObject();

        if (userId.longValue() != -1L) jo.addProperty("userId", userId);

        return mT4SService.splashViewed(partnerId, jo);
    }

    interface RemoteT4SService
    {
        @GET("/api/partner/location/{lat}/{lon}")
        JsonObject getPartnerId(@Path("lat") Double latitude, @Path("lon") Double longitude);

        @GET("/api/partner/{pId}")
        JsonObject getPartnerMembership(@Path("pId") Long pId);

        @GET("/api/partner/{pId}/promotivity")
        List<PromotivityJson> getPromotivitiesForLocalPartner(@Path("pId") Long pId);

        @GET("/api/partner/brand/promotivity/{lang}")
        List<PromotivityJson> getPromotivitiesForBrandPartnersByLang(@Path("lang") String langCode);

        @GET("/api/partner/brand/promotivity/{lat}/{lon}")
        List<PromotivityJson> getPromotivitiesForBrandPartners(@Path("lat") Double latitude, @Path("lon") Double longitude);

        @POST("/api/partner/{pId}/promotivity/{id}/clicked")
        String promotivityClicked(@Path("id") Long id, @Path("pId") Long pId, @Body JsonObject jo);

        @POST("/api/partner/{pId}/promotivity/{id}/opened")
        String promotivityOpened(@Path("id") Long id, @Path("pId") Long pId, @Body JsonObject jo);

        @POST("/api/partner/{pId}/promotivity/{id}/viewed")
        String promotivityViewed(@Path("id") Long id, @Path("pId") Long pId, @Body JsonObject jo);

        @POST("/api/partner/{id}/default-banner-viewed")
        String defaultBannerViewed(@Path("id") Long id, @Body JsonObject jo);

        @POST("/api/partner/{id}/default-banner-clicked")
        String defaultBannerClicked(@Path("id") Long id, @Body JsonObject jo);

        @POST("/api/partner/{id}/splash-viewed")
        String splashViewed(@Path("id") Long id, @Body JsonObject jo);
    }
}
