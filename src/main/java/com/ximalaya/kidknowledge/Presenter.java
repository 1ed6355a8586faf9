/*
 * Presenter contract with a single start method taking no arguments.
 */
package com.ximalaya.kidknowledge;

public interface Presenter {

    void start();
}
