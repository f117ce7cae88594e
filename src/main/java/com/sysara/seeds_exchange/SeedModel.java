/*
 * Serializable holder for one seed listing: its names, germination and storage details,
 * availability and exchange flags, an offer amount, attached images and the owning user. Every
 * property is a plain getter/setter pair except the three name setters, which take Object and
 * store "/" for anything that is not a String. Serializing a whole instance also requires
 * SeedImages and UserModel to be serializable, since both are non-transient fields.
 */
package com.sysara.seeds_exchange;

import java.io.Serializable;

public class SeedModel implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read or write them directly,
     * without the accessors and without the "/" substitution.
     */
    String seedId;
    String userId;
    String commonName;
    String latinName;
    String varietyName;
    String germination;
    String percentage;
    /**
     * Dates, counts and percentages are kept as the strings given; nothing here parses or checks
     * them.
     */
    String storageDate;
    String plantsNumber;
    String difficulty;
    String notes;
    String created_at;
    String updated_at;
    /**
     * The booleans start false and offerAmount starts at 0 until they are set.
     */
    boolean isAvailable;
    boolean willExchange;
    boolean willGift;
    boolean isExchanging;
    int offerAmount;
    SeedImages images;
    UserModel userModel;

    public int getOfferAmount() {
        return offerAmount;
    }

    public boolean isExchanging() {
        return isExchanging;
    }

    public void setExchanging(boolean exchanging) {
        isExchanging = exchanging;
    }

    public void setOfferAmount(int offerAmount) {
        this.offerAmount = offerAmount;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public SeedImages getImages() {
        return images;
    }

    public void setImages(SeedImages images) {
        this.images = images;
    }

    public String getSeedId() {
        return seedId;
    }

    public void setSeedId(String seedId) {
        this.seedId = seedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCommonName() {
        return commonName;
    }

    /**
     * Accepts Object so a raw JSON value can be passed straight in. A String is kept, while null,
     * JSONObject.NULL or a number such as 5 is stored as "/".
     */
    public void setCommonName(Object commonName) {
        if (commonName instanceof String) {
            this.commonName = (String) commonName;
        } else this.commonName = "/";
    }

    public String getLatinName() {
        return latinName;
    }

    /**
     * Same rule as setCommonName: only a String is kept, and anything else becomes "/".
     */
    public void setLatinName(Object latinName) {
        if (latinName instanceof String) {
            this.latinName = (String) latinName;
        } else this.latinName = "/";

    }

    public String getVarietyName() {
        return varietyName;
    }

    /**
     * Same String-or-"/" rule as the other two name setters.
     */
    public void setVarietyName(Object varietyName) {
        if (varietyName instanceof String) {
            this.varietyName = (String) varietyName;
        } else this.varietyName = "/";


    }

    public String getGermination() {
        return germination;
    }

    public void setGermination(String germination) {
        this.germination = germination;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getStorageDate() {
        return storageDate;
    }

    public void setStorageDate(String storageDate) {
        this.storageDate = storageDate;
    }

    public String getPlantsNumber() {
        return plantsNumber;
    }

    public void setPlantsNumber(String plantsNumber) {
        this.plantsNumber = plantsNumber;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * These two getters use the get prefix, unlike isAvailable and isExchanging, so callers must
     * use these exact names.
     */
    public boolean getWillGift() {
        return willGift;
    }

    public void setWillGift(boolean willGift) {
        this.willGift = willGift;
    }

    public boolean getWillExchange() {
        return willExchange;
    }

    public void setWillExchange(boolean willExchange) {
        this.willExchange = willExchange;
    }

}
