package com.mob.secverify.pure.entity;

/** Stand-in for MobTech SecVerify's one-tap result (vendor SDK, not served): the fields the app reads. */
public class VerifyResult {

    private String securityPhone;
    private String token;
    private String opToken;
    private String operator;

    public String getSecurityPhone() {
        return securityPhone;
    }

    public String getToken() {
        return token;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getOperator() {
        return operator;
    }

    public String toJson() {
        return "{\"securityPhone\":\"" + securityPhone + "\",\"operator\":\"" + operator + "\"}";
    }
}
