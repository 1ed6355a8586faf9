/*
 * Rx mapping step that places a share info's link on the clipboard as labelled plain text;
 * ShareDialogFragment runs it in its copy-link chain and ignores the Unit result.
 */
package com.ximalaya.kidknowledge.pages.share

import android.content.ClipData
import android.content.ClipboardManager

import com.ximalaya.kidknowledge.pages.HaiBaoActivity

import io.reactivex.functions.Function

internal class CopyLinkFunction(private val manager: ClipboardManager) : Function<HaiBaoActivity.HaiBaoInfo, Unit> {
    override fun apply(t: HaiBaoActivity.HaiBaoInfo) {
        copyShareLink(t)
    }

    private fun copyShareLink(haiBaoInfo: HaiBaoActivity.HaiBaoInfo) {
        manager.setPrimaryClip(ClipData.newPlainText("QXT share link.", haiBaoInfo.link))
    }
}
