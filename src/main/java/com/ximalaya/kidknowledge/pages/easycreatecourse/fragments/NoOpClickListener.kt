/*
 * A click listener that ignores every click.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.view.View

private object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
