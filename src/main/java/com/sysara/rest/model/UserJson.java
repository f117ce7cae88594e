package com.sysara.rest.model;

/**
 * Registration body of POST /user/register. partnerUserId may be null.
 */
public class UserJson {

    private String email;
    private String password;
    private String promoCode;
    private String partnerUserId;

    public UserJson(String email, String password, String promoCode, String partnerUserId) {
        this.email = email;
        this.password = password;
        this.promoCode = promoCode;
        this.partnerUserId = partnerUserId;
    }
}
