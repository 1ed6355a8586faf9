/*
 * Sends behaviour events to the trace library through PluginAgent, each built by
 * Event.createUbtEvent from a metaId, a service id and string properties. Every public method ends
 * in send with one of the three service ids. The page view methods also set the trace library's
 * current page name before the event is built.
 */
package com.ximalaya.kidknowledge.utils.ubt;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.model.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * User-behaviour events named by a metaId, handed to the trace library as manual ubt events. Three
 * kinds: an action on the page ("click"), a page shown ("pageview", which also makes it the current
 * page for later events) and a page left ("pageExit"). The several names of each kind are the
 * forms the screens call.
 */
public class UbtTracker {

    /**
     * Service ids given to createUbtEvent; each public method passes one of them.
     */
    public static final String SERVICE_CLICK = "click";
    public static final String SERVICE_PAGE_VIEW = "pageview";
    public static final String SERVICE_PAGE_EXIT = "pageExit";

    public static void track(int metaId, Map<String, ?> props) {
        send(metaId, SERVICE_CLICK, props);
    }

    public static void trackEvent(int metaId, Map<String, ?> props) {
        track(metaId, props);
    }

    public static void trackClick(int metaId, Map<String, ?> props) {
        track(metaId, props);
    }

    public static void trackModuleShow(int metaId, Map<String, ?> props) {
        track(metaId, props);
    }

    public static void trackShow(int metaId, Map<String, ?> props) {
        track(metaId, props);
    }

    public static void trackPageView(int metaId, String pageName, Map<String, ?> props) {
        // Set before the event is built, so the page name is already in place when this view event
        // and the events after it are created.
        Event.setExternalCurrPage(pageName);
        send(metaId, SERVICE_PAGE_VIEW, props);
    }

    public static void onPageShow(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    public static void trackPageStart(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    public static void onPageStart(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    public static void trackWithPage(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    public static void trackPageShow(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    /**
     * Despite its name, this sends a page view and sets the current page, like trackPageView.
     */
    public static void trackHide(int metaId, String pageName, Map<String, ?> props) {
        trackPageView(metaId, pageName, props);
    }

    public static void trackPageExit(int metaId, Map<String, ?> props) {
        send(metaId, SERVICE_PAGE_EXIT, props);
    }

    public static void onPageExit(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    public static void trackPageStop(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    public static void onPageEnd(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    public static void trackEnd(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    public static void trackStop(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    public static void trackPageHide(int metaId, Map<String, ?> props) {
        trackPageExit(metaId, props);
    }

    private static void send(int metaId, String serviceId, Map<String, ?> props) {
        // A fresh map each call, so the caller's map is never changed.
        Map<String, String> values = new HashMap<>();
        if (props != null) {
            for (Map.Entry<String, ?> entry : props.entrySet()) {
                // Values become text with String.valueOf, for example Integer 3 gives "3"; null
                // values stay null, which HashMap accepts; null props give an empty map.
                values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        PluginAgent.sendEvent(Event.createUbtEvent(metaId, serviceId, values));
    }
}
