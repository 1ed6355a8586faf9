/*
 * Model contract whose single method receives the presenter to attach.
 */
package com.ximalaya.kidknowledge;

public interface Model<T> {

    void attachPresenter(T presenter);
}
