/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.brilelia.ting.android.statisticsservice;

public interface NoProguard {

}
