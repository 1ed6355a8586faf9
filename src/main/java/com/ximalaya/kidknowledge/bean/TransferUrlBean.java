package com.ximalaya.kidknowledge.bean;

/**
 * /api/qrCode/v1/transfer: the real URL a scanned short link stands for.
 */
public class TransferUrlBean extends BaseBean {
    public Data data;

    public static class Data {
        public String realUrl;
    }
}
