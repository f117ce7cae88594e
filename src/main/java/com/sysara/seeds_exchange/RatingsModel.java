/*
 * Serializable holder for two user ratings, one for the sender and one for the receiver; both
 * start null and stay null until their setters run.
 */
package com.sysara.seeds_exchange;

import java.io.Serializable;

public class RatingsModel implements Serializable {

    private UserRatingModel senderRatingModel = null;
    private UserRatingModel receiverRatingModel = null;

    public void setSenderRating(UserRatingModel sender) {
        this.senderRatingModel = sender;
    }

    public UserRatingModel getSenderRating() {
        return senderRatingModel;
    }

    public void setReceiverRating(UserRatingModel receiver) {
        this.receiverRatingModel = receiver;
    }

    public UserRatingModel getReceiverRating() {
        return receiverRatingModel;
    }

}
