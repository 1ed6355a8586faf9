/*
 * Empty marker interface with no members; implementing it adds no behavior.
 */
package com.ximalaya.ting.android.hybridview;

public interface ContainerMarker {

}
