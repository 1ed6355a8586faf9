package com.ximalaya.kidknowledge.app.base;

/**
 * A command a view model hands its screen, run against that screen (show a dialog, say).
 */
public interface ResultCallback<T> {
    void execute(T target);
}
