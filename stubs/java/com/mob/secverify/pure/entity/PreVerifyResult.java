package com.mob.secverify.pure.entity;

/** Stand-in for MobTech SecVerify's pre-verify result (vendor SDK, not served): the fields the app reads. */
public class PreVerifyResult {

    private String securityPhone;
    private UiElement uiElement = new UiElement();

    public String getSecurityPhone() {
        return securityPhone;
    }

    public UiElement getUiElement() {
        return uiElement;
    }

    public static class UiElement {
        private String privacyUrl;
        private String privacyName;
        private String slogan;

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        public String getPrivacyName() {
            return privacyName;
        }

        public String getSlogan() {
            return slogan;
        }
    }
}
