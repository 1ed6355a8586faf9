/*
 * Mutable holder of three viewfinder colour ints; two default to the R.color.main_c1 resource id.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import com.ximalaya.kidknowledge.R

class ViewfinderColors(var reactColor: Int = R.color.main_c1,
                       var frameLineColor: Int = -1,
                       var scanLineColor: Int = R.color.main_c1
)
