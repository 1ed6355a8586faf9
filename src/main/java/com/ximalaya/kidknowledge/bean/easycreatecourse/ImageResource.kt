/*
 * Image resource that adds an optional Uri to the id passed to Resource.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.net.Uri

class ImageResource(id: Long) : Resource(id) {

    var uri: Uri? = null
}
