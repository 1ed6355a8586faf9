/*
 * Unchecked exception for log-upload errors that carries an integer code along with its message.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

/** xlog上传异常 */
public class UploadLogException extends UnsupportedOperationException {

    final static int DEFAULT_CODE = 5;
    private int code;

    public UploadLogException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
