package com.sysara.seeds_exchange;

import java.io.Serializable;

/**
 * Another user as embedded in seed and exchange JSON: the e-mail and the exchange profile.
 */
public class UserModel implements Serializable {

    private String userEmail;
    private SeedInfoModel seedInfoModel;

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public SeedInfoModel getSeedInfoModel() {
        return seedInfoModel;
    }

    public void setSeedInfoModel(SeedInfoModel seedInfoModel) {
        this.seedInfoModel = seedInfoModel;
    }
}
