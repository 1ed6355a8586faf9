/*
 * Component used in debug mode: its files live in ComponentManager's debug directory, and it never
 * compares equal to anything.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;

public class DebugComponent extends Component {

    public DebugComponent(String id, String url) {
        // The version is fixed to "debug", with no md5 and no force flag.
        super(id, url, null, "debug", 0);
    }

    @Override
    protected String getDefaultCacheDir() {
        // Outside debug mode the cache dir is null, so getVersionDir is null and no config file
        // can be found.
        return HybridEnv.isCacheStale() ? ComponentManager.getInstance().getDebugDir() : null;
    }

    /* 调试组件与任何对象都不相等 */
    @Override
    public boolean equals(Object o) {
        return false;
    }
}
