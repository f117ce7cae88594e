/*
 * Holds two float ratings, one for seeds and one for a user, in a Serializable object so they can
 * be stored or passed as one value; both are 0 until set.
 */
package com.sysara.seeds_exchange;

import java.io.Serializable;

public class UserRatingModel implements Serializable{

    private float seedRating;

    private float userRating;

    public UserRatingModel(){}

    public void setSeedRating(float  rating){
        seedRating = rating;
    }

    public float getSeedRating(){
        return seedRating;
    }

    public void setUserRating(float userRating){
        this.userRating = userRating;
    }

    public float getUserRating(){
        return userRating;
    }

}
