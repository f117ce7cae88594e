/*
 * Holds one exchange request and fills itself from a server JSON object. populateFromJSON copies
 * each scalar field whose key is present. It then builds the nested offered and requested seeds,
 * the sender and receiver users and the ratings through the protected helper methods. Ratings are
 * read last because they are matched against the sender and receiver ids set earlier in the same
 * pass. Any parsing exception is printed and stops the pass at that point, so the fields set
 * before it keep their values and later ones keep their old values. The class is Serializable, so
 * it can be passed as a single object.
 */
package com.sysara.seeds_exchange.exchanges;

import com.sysara.seeds_exchange.RatingsModel;
import com.sysara.seeds_exchange.SeedImages;
import com.sysara.seeds_exchange.SeedInfoModel;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.UserModel;
import com.sysara.seeds_exchange.UserRatingModel;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDetailsModel implements Serializable {
    private String requestId;
    private String senderId;
    private String receiverID;
    private String seedId;
    private String offerSeedId;
    private String amount;
    private String offerAmount;
    private String created_at;
    private String updated_at;
    /**
     * The step is kept as text; the exchange list parses it with Integer.parseInt when a row is
     * opened, so it must hold a whole number there.
     */
    private String step;
    private String status;
    private String stepName;
    private UserModel userModel;
    private UserModel userModelReceiver;
    private SeedModel seedModel;
    private SeedModel seedModelOffer;
    private List<SeedModel> mySeeds;
    /**
     * Set from the server's "is_mine" key; it is false until the JSON supplies it.
     */
    private boolean isMine;
    private boolean gift;
    private RatingsModel ratingsModel;

    public List<SeedModel> getMySeeds() {
        return mySeeds;
    }

    public void setMySeeds(List<SeedModel> mySeeds) {
        this.mySeeds = mySeeds;
    }

    public SeedModel getSeedModelOffer() {
        return seedModelOffer;
    }

    public void setSeedModelOffer(SeedModel seedModelOffer) {
        this.seedModelOffer = seedModelOffer;
    }

    public UserModel getUserModelReceiver() {
        return userModelReceiver;
    }

    public void setUserModelReceiver(UserModel userModelReceiver) {
        this.userModelReceiver = userModelReceiver;
    }

    public void setRatingsModel(RatingsModel ratingsModel) {
        this.ratingsModel = ratingsModel;
    }

    public RatingsModel getRatingsModel() {
        return ratingsModel;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public String getOfferSeedId() {
        return offerSeedId;
    }

    public void setOfferSeedId(String offerSeedId) {
        this.offerSeedId = offerSeedId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(String offerAmount) {
        this.offerAmount = offerAmount;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public String getSeedId() {
        return seedId;
    }

    public void setSeedId(String seedId) {
        this.seedId = seedId;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public SeedModel getSeedModel() {
        return seedModel;
    }

    public void setSeedModel(SeedModel seedModel) {
        this.seedModel = seedModel;
    }

    /**
     * A key that is absent leaves its field unchanged, so calling this on partial JSON updates
     * only the keys it carries. getBoolean and the nested getters throw on values of the wrong
     * type; the single catch at the end then skips every key after the failing one.
     */
    public void populateFromJSON(JSONObject jsonObject) {
        try{
            if(jsonObject.has("gift")){
                setGift(jsonObject.getBoolean("gift"));
            }
            if(jsonObject.has("is_mine")){
                setMine(jsonObject.getBoolean("is_mine"));
            }
            if(jsonObject.has("stepName")){
                setStepName(jsonObject.getString("stepName"));
            }
            if(jsonObject.has("id")){
                setRequestId(jsonObject.getString("id"));
            }
            if(jsonObject.has("senderId")){
                setSenderId(jsonObject.getString("senderId"));
            }
            if(jsonObject.has("receiverId")){
                setReceiverID(jsonObject.getString("receiverId"));
            }
            if(jsonObject.has("seedId")){
                setSeedId(jsonObject.getString("seedId"));
            }
            if(jsonObject.has("offerSeedId")){
                setOfferSeedId(jsonObject.getString("offerSeedId"));
            }
            if(jsonObject.has("amount")){
                setAmount(jsonObject.getString("amount"));
            }
            if(jsonObject.has("offerAmount")){
                setOfferAmount(jsonObject.getString("offerAmount"));
            }
            if(jsonObject.has("step")){
                setStep(jsonObject.getString("step"));
            }
            if(jsonObject.has("status")){
                setStatus(jsonObject.getString("status"));
            }
            if(jsonObject.has("createdAt")){
                setCreated_at(jsonObject.getString("createdAt"));
            }
            // Android's JSONObject.getString returns the text "null" for a JSON null, so this
            // check keeps updated_at unchanged instead of storing that text.
            if(jsonObject.has("updatedAt") && !"null".equals(jsonObject.getString("updatedAt"))){
                setUpdated_at(jsonObject.getString("updatedAt"));
            }
            // isNull is true both for a missing key and for a JSON null, so an exchange without a
            // seed, offer seed, user, receiver or ratings skips that part without an exception.
            if(!jsonObject.isNull("seed")){
                setSeedModel(getSeedModelFromJSON(jsonObject.getJSONObject("seed")));
            }
            if(!jsonObject.isNull("offerSeed")){
                setSeedModelOffer(getSeedModelFromJSON(jsonObject.getJSONObject("offerSeed")));
            }
            if(!jsonObject.isNull("user")){
                setUserModel(getUserModelFromJSON(jsonObject.getJSONObject("user")));
            }
            if(!jsonObject.isNull("receiver")){
                setUserModelReceiver(getUserModelFromJSON(jsonObject.getJSONObject("receiver")));
            }
            if(!jsonObject.isNull("ratings")){
                // This must stay after the senderId and receiverId reads. If it ran earlier, both
                // ids would still be null and the ratings model would come back with neither side
                // set.
                setRatingsModel(getRatingsModelFromJSON(jsonObject.getJSONArray("ratings"), getSenderId(), getReceiverID()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one side per known id. A null id leaves that side unset, and an id with no matching
     * entry sets that side to null.
     */
    protected RatingsModel getRatingsModelFromJSON(JSONArray jsonArray, String senderId, String receiverId) {
        RatingsModel ratingsModel = new RatingsModel();
        if (senderId != null) { // find ratings for the sender
            ratingsModel.setSenderRating(
                    getUserRatingsFromJSON(jsonArray, senderId)
            );
        }

        if (receiverId != null) {
            ratingsModel.setReceiverRating(
                    getUserRatingsFromJSON(jsonArray, receiverId)
            );
        }
        return ratingsModel;
    }

    /**
     * Scans every entry and keeps only those whose userId matches. An entry with a non-null
     * ratedSeedId sets the seed rating; otherwise it sets the user rating. A later match
     * overwrites an earlier one. For example, for user "7", the entries {userId "7", stars 4, no
     * ratedSeedId} and {userId "7", stars 5, ratedSeedId "3"} give a user rating of 4 and a seed
     * rating of 5. The result is null when nothing matches.
     */
    protected UserRatingModel getUserRatingsFromJSON(JSONArray jsonArray, String userId) {
        UserRatingModel userRatingModel = null;
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // stars is read before the user check, so an entry for any user that has no stars
                // throws, ends the scan and returns whatever was gathered up to that point.
                float stars = (float)object.getDouble("stars");
                String ratingUserId = object.getString("userId");
                if (ratingUserId.equals(userId)) { // belongs to user
                    if (userRatingModel == null) {
                        userRatingModel = new UserRatingModel();
                    }
                    if(!object.isNull("ratedSeedId")){
                        userRatingModel.setSeedRating(stars);
                    }
                    else{
                        userRatingModel.setUserRating(stars);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userRatingModel;
    }

    /**
     * The email is required, and the seedInfo block is optional. Inside seedInfo, every field
     * except city is required. If one is missing, the exception is caught before setSeedInfoModel
     * runs, so the returned user carries only the email.
     */
    protected UserModel getUserModelFromJSON(JSONObject jsonObject) {
        UserModel userModel = new UserModel();
        try {
            userModel.setUserEmail(jsonObject.getString("email"));
            if (!jsonObject.isNull("seedInfo")) {
                JSONObject object = jsonObject.getJSONObject("seedInfo");
                SeedInfoModel seedInfoModel = new SeedInfoModel();
                seedInfoModel.setUserId(object.getString("userId"));
                seedInfoModel.setFullName(object.getString("fullName"));
                seedInfoModel.setFirstName(object.getString("firstName"));
                seedInfoModel.setLastName(object.getString("lastName"));
                seedInfoModel.setCountry(object.getString("country"));
                seedInfoModel.setStreet(object.getString("street"));
                seedInfoModel.setZip(object.getString("zip"));
                seedInfoModel.setPhone(object.getString("phone"));
                seedInfoModel.setCreatedAt(object.getString("createdAt"));
                seedInfoModel.setImage(object.getString("image"));
                // city is the only seedInfo field that may be missing or null.
                if (!object.isNull("city"))
                    seedInfoModel.setCity(object.getString("city"));

                userModel.setSeedInfoModel(seedInfoModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * An absent name key leaves that name unset, while a name present with a non-string value,
     * such as a JSON null, becomes an empty string. images is optional, and each of its three
     * paths is copied only when not null. On an exception the partly filled seed is still
     * returned.
     */
    protected SeedModel getSeedModelFromJSON(JSONObject jsonObject) {
        SeedModel seed = new SeedModel();
        try {
            if (jsonObject.has("commonName")) {
                // A JSON null is stored as JSONObject.NULL, not a String, so it takes the
                // empty-string branch rather than becoming the text "null".
                if (jsonObject.get("commonName") instanceof String) {
                    seed.setCommonName(jsonObject.getString("commonName"));
                } else {
                    seed.setCommonName("");
                }
            }
            if (jsonObject.has("latinName")) {
                if (jsonObject.get("latinName") instanceof String) {
                    seed.setLatinName(jsonObject.getString("latinName"));
                } else {
                    seed.setLatinName("");
                }
            }
            if (jsonObject.has("varietyName")) {
                if (jsonObject.get("varietyName") instanceof String) {
                    seed.setVarietyName(jsonObject.getString("varietyName"));
                } else {
                    seed.setVarietyName("");
                }
            }
            if (jsonObject.has("willGift")) {
                seed.setWillGift(jsonObject.getBoolean("willGift"));
            }
            if (!jsonObject.isNull("images")) {
                JSONObject object = jsonObject.getJSONObject("images");
                SeedImages images = new SeedImages();
                if (!object.isNull("seed_img")) {
                    images.setSeedImage(object.getString("seed_img"));
                }
                if (!object.isNull("plant_img")) {
                    images.setPlantImage(object.getString("plant_img"));
                }
                if (!object.isNull("edible_part_img")) {
                    images.setEdiblePartImage(object.getString("edible_part_img"));
                }

                seed.setImages(images);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seed;
    }

}
