/*
 * Empty marker interface; IshareDataModel.IshareDataListener extends it.
 */
package com.ximalaya.ting.android.kidknowledge.router.annotations;

public interface NoProguard {
}
