// Stand-in for the xmlog SDK (log recording and upload, not served): XmLog.init keeps the manager; log() hands a
// "type=..&&subType=..&&logStr=.." entry to the manager's uploader when uploading is on, and prints it when printing is on.
package com.ximalaya.ting.android.xmlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.manager.LogPrinter;
import com.ximalaya.ting.android.xmlog.manager.Manager;

public class XmLog {
    private static volatile Manager manager;

    public static void init(Context context, Manager m) {
        manager = m;
    }

    public static void log(String type, String subType, String logStr) {
        Manager m = manager;
        if (m == null) {
            return;
        }
        if (m.isPrintEnabled()) {
            LogPrinter.debug(m.getTag() == null ? "xmlog" : m.getTag(), type + "/" + subType + " " + logStr);
        }
        if (m.isUploadEnabled() && m.getUploader() != null) {
            m.getUploader().submitLog(type, subType, "type=" + type + "&&subType=" + subType + "&&logStr=" + logStr);
        }
    }
}
