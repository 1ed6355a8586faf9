/*
 * Image upload response; data holds one entry per uploaded file with its urls, media type,
 * original size and file info.
 */
package com.ximalaya.kidknowledge.bean.uploaduser;

import com.ximalaya.kidknowledge.bean.BaseBean;

import java.util.List;

/**
 * 图片上传Bean
 */
public class UploadImageBean extends BaseBean {

    public List<InerData> data;

    public static class InerData {
        public String url;
        public String mediaType;
        public String originUrl;
        public int originWidth;
        public int originHeight;
        public String fileName;
        /**
         * Boxed Long, so fileSize and uploadId can be null, and auto-unboxing a null throws
         * NullPointerException.
         */
        public Long fileSize;
        public Long uploadId;
    }

}
