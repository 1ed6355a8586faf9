/*
 * Contract for a share backend: init prepares it with a Context, then share sends a Bundle for a
 * channel and media type and may throw.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk;

import android.content.Context;
import android.os.Bundle;

public interface ShareProvider {

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 调用的分享实现接口
     */
    void share(Bundle bundle, ShareService.ShareChannel channel, ShareService.ShareMediaType mediaType) throws Exception;
}
