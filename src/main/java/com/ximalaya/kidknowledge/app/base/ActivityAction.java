package com.ximalaya.kidknowledge.app.base;

/**
 * An action a view model hands its host activity, run against that activity.
 */
public interface ActivityAction<T> {
    void execute(T activity);
}
