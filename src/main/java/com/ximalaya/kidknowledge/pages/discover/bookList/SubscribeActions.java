/*
 * Subscription operations; StudyDetailViewBinder calls toggleSubscription when its subscribe
 * button is tapped.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

public interface SubscribeActions {
    void toggleSubscription();
    void subscribe();
    void unsubscribe();
}
