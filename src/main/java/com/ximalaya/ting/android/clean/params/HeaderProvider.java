/*
 * Supplies header name and value pairs for a given request, plus separate default and extra lists.
 */
package com.ximalaya.ting.android.clean.params;

import android.util.Pair;

import com.ximalaya.ting.android.clean.UseCase;

import java.util.List;

public interface HeaderProvider {

    List<Pair<String,String>> getHeaders(UseCase.RequestValues values);

    List<Pair<String,String>> getDefaultHeaders();

    List<Pair<String,String>> getExtraHeaders();

}
