/*
 * Maps each command name a hybrid page can send to the handler class that serves it. It calls
 * registerCommandClass once per name inside the constructor, so every mapping is in place as soon
 * as an instance is built.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import com.ximalaya.kidknowledge.pages.common.provider.hybrid.encrypt.EncryptComponent;
import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class BridgeHandlers extends AuthorizedJsService {

    public BridgeHandlers() {
        registerCommandClass("uploadFile", UploadFileHandler.class);
        registerCommandClass("share", ShareHandler.class);
        registerCommandClass("previewImage", PreviewImageHandler.class);
        registerCommandClass("downloadImage", DownloadImageAction.class);
        registerCommandClass("scan", ScanCodeComponent.class);
        registerCommandClass("encrypt", EncryptComponent.class);
        registerCommandClass("saveTempData", SaveDataAction.class);
        registerCommandClass("slideClose", SlideSwitchComponent.class);
        registerCommandClass("openUrl", OpenUrlHandler.class);

    }

}
