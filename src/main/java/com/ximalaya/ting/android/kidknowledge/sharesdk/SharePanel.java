/*
 * Contract for a share UI that shows a set of channels for a content type and reports the content
 * type and channel the user picks through PanelListener.onAction.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk;

import android.view.View;

public interface SharePanel {
    public static interface PanelListener {
        public void onAction(ShareService.ShareContentType contentType, ShareService.ShareChannel channel);
    }

    public void setListener(PanelListener listener);

    public void setChannels(ShareService.ShareChannel[] channels);

    public void setShareType(ShareService.ShareContentType contentType);

    public void show(View view);

    public void dismiss2();
}
