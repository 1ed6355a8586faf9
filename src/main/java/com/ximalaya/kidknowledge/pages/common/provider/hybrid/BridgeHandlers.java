package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import com.ximalaya.kidknowledge.pages.common.provider.hybrid.encrypt.EncryptComponent;
import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class BridgeHandlers extends AuthorizedJsService {

    public BridgeHandlers() {
        register("uploadFile", UploadFileHandler.class);
        register("share", ShareHandler.class);
        register("previewImage", PreviewImageHandler.class);
        register("downloadImage", DownloadImageAction.class);
        register("scan", ScanCodeComponent.class);
        register("encrypt", EncryptComponent.class);
        register("saveTempData", SaveDataAction.class);
        register("slideClose", SlideSwitchComponent.class);
        register("openUrl", OpenUrlHandler.class);

    }

}
