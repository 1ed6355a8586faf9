/*
 * Checked exception that carries the action and service names involved, as well as its message;
 * callers read both back through the two getters.
 */
package com.ximalaya.ting.android.hybridview.exception;

public class ServiceNotFoundException extends Exception {

    private final String action;
    private final String service;

    public ServiceNotFoundException(String message, String action, String service) {
        super(message);
        this.action = action;
        this.service = service;
    }

    public String getAction() {
        return action;
    }

    public String getService() {
        return service;
    }
}
