/*
 * Copies page-supplied text to the system clipboard as a plain-text clip and reports success, or
 * reports failure when there is nothing to copy.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 复制内容到剪切板命令执行器
 * 参数: {"content": "post message to native"}
 * 副作用:
 * 复制内容到剪切板
 */

public class ClipboardCopyAction extends PageCommand {

    @Override
    public void onCommand(HybridPageContainer hybrid, JSONObject params, Callback2 callback, Component comp, String method) {
        super.onCommand(hybrid, params, callback, comp, method);
        // A null params object is treated as empty text. trim makes whitespace-only content such
        // as "  " fail the check below.
        String content = params == null ? "" : params.optString("content");
        content = content.trim();
        if (TextUtils.isEmpty(content)) {
            callback.deliver(NativeResponse.failResponse());
            return;
        }
        // The clipboard service is taken from the application context rather than directly from
        // the page's activity.
        ClipboardManager cmb = (ClipboardManager) hybrid.getActivityContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries no label; only the trimmed text is stored.
        ClipData mClipData = ClipData.newPlainText(null, content);
        cmb.setPrimaryClip(mClipData);
        callback.deliver(NativeResponse.successResponse());
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
