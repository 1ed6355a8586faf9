/*
 * Holds process-wide verification settings and results in one lazily created instance. Callers
 * write through setters and read through getters on that same instance. It keeps the token,
 * pre-verify result and access code alongside network, timeout, retry, scope and length settings.
 * The timeout getters and getScopes fill in defaults on first read and store them, so those reads
 * change state.
 */
package com.mob.secverify.pure.store;

import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.pure.entity.PreVerifyResult;

import java.util.ArrayList;
import java.util.List;

public class PureConfig {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PureConfig instance;

    private PureConfig() {
    }

    public static PureConfig getInstance() {
        // The outer test skips locking once the instance exists. The inner test stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PureConfig.class) {
                if (instance == null) {
                    instance = new PureConfig();
                }
            }
        }
        return instance;
    }

    //<editor-fold desc="config">
    /**
     * token
     */
    private String token;

    /**
     * 预取号结果
     */
    private PreVerifyResult preVerifyResult;

    /**
     * 授权码
     */
    private AccessCode accessCode;


    /**
     * Operator and network types have setters but no getters in this class.
     */
    private int operatorType;

    private int networkType;
    private int connectTimeout;
    private int readTimeout;
    private int retryCount;
    private int maxRetries;
    private int pollInterval;
    private int batchSize;
    private List<String> scopes;

    private boolean enabled = false;
    private int maxLength;
    private int minLength;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public PreVerifyResult getPreVerifyResult() {
        return preVerifyResult;
    }

    public void setPreVerifyResult(PreVerifyResult preVerifyResult) {
        this.preVerifyResult = preVerifyResult;
    }

    public void setAccessCode(AccessCode accessCode) {
        this.accessCode = accessCode;
    }

    public AccessCode getAccessCode() {
        return accessCode;
    }


    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getConnectTimeout() {
        // 未设置或非法时默认 4000
        if (connectTimeout <= 0) {
            connectTimeout = 4000;
        }
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        // 未设置或非法时默认 4000
        if (readTimeout <= 0) {
            readTimeout = 4000;
        }
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Unlike the timeouts, the retry, poll and batch values have no fallback and read 0 until set.
     */
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public List<String> getScopes() {
        // An unset list reads as empty rather than null. The created list is stored, so items
        // added to it persist across calls.
        if (scopes == null) {
            scopes = new ArrayList<>();
        }
        return scopes;
    }

    /**
     * Keeps the given reference as is, so the caller's later changes show through getScopes, and
     * passing null makes the next read create a fresh empty list.
     */
    public void setScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The length bounds default to 0 and are not checked against each other here.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
    //</editor-fold>

}
