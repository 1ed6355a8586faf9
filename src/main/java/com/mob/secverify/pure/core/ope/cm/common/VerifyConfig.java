/*
 * Plain mutable holder of string, numeric and flag fields with no behaviour besides its
 * constructor. Most strings start as empty text. operatorType, gatewayUrl, host and several others
 * stay null until assigned.
 */
package com.mob.secverify.pure.core.ope.cm.common;

import com.mob.secverify.pure.core.ope.cm.config.ConfigConstants;

import java.util.UUID;

public class VerifyConfig {
    public String packageName = "";
    public String appId = "";
    public String appSecret = "";
    public String signature = "";
    public String timestamp = "";
    public String deviceId = "";
    /**
     * The constructor replaces this "0" with ConfigConstants.Defaults.scene, as it does for
     * channel, platform and sdkType.
     */
    public String scene = "0";
    public boolean enabled = true;
    public String secretKey = "";
    public String imsi = "";
    public String mobileNumber = "";
    public String networkType = "";
    public String brand = "";
    public long expireTime;
    public String sessionId = "";
    public String protocolVersion = "";
    public String channel = "";
    public String platform = "";
    public String extraData = "";
    public String sdkType = "";
    public String macAddress = "";
    public boolean needPreLogin = false;
    public String operatorType;
    public int retryCount;
    /**
     * Kept as text, not a number.
     */
    public String timeoutSeconds = "50";
    public String gatewayUrl;
    public String host;
    /**
     * -1 until some caller stores a real code.
     */
    public int errorCode = -1;
    public long startTime;
    public String errorMessage;
    public String result;
    public boolean cached;
    public String callbackUrl;
    public boolean cancelled = false;
    public String tokenId;
    public String carrierCode;
    public String ipAddress;
    public boolean success = false;
    public String simState;
    public long durationMillis = 0;
    public String accessToken;
    public String actionName = "preGetMobile";

    public VerifyConfig() {
        this.scene = ConfigConstants.Defaults.scene;
        this.enabled = true;
        // Takes the first 16 characters of a random UUID in its 8-4-4-4-12 form, for example
        // "123e4567-e89b-12", so two hyphens are included.
        this.sessionId = UUID.randomUUID().toString().substring(0, 16);
        // The field starts as empty text and every new instance gets "3" here.
        this.protocolVersion = "3";
        this.channel = ConfigConstants.Defaults.channel;
        this.platform = ConfigConstants.Defaults.platform;
        this.sdkType = ConfigConstants.Defaults.sdkType;
    }
}
