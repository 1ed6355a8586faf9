// Stand-in for the xmlog SDK (not served): extra parameters the host adds to an upload.
package com.ximalaya.ting.android.xmlog.manager;

import java.util.Map;

public interface ExtraParamsProvider {
    Map<String, Object> getExtraParams(String path, String data);
}
