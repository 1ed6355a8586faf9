// Stand-in for the xmlog SDK (not served): a host hook that receives the SDK's own debug lines.
package com.ximalaya.ting.android.xmlog.debug;

public interface DebugLogger {
    void log(String tag, String msg);
}
