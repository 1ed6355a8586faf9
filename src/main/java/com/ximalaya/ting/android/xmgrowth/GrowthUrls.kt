/*
 * Builds the activate and update URLs from the local server override when one is set, otherwise
 * from the host that matches GrowthManager.mode. Both are computed once when the object is first
 * accessed, so mode must be set before then.
 */
package com.ximalaya.ting.android.xmgrowth

import com.ximalaya.kidknowledge.network.ServerEnvironment

object GrowthUrls {
    private const val PROD_HOST = "https://mobile.example/"
    private const val TEST_HOST = "https://mobile.test.example/"
    private const val UAT_HOST = "https://mobile.uat.example/"

    private fun selectBaseUrl(): String = ServerEnvironment.localServer()?.let { "$it/" } ?: when (GrowthManager.mode) {
        ActivateMode.FOUR -> TEST_HOST
        ActivateMode.SIX -> UAT_HOST
        else -> PROD_HOST
    }

    val activeUrl: String = selectBaseUrl() + "device-mobile/v3/active"
    val updateUrl: String = selectBaseUrl() + "device-mobile/v3/update"
}
