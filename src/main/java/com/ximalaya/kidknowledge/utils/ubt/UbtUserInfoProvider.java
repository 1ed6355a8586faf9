package com.ximalaya.kidknowledge.utils.ubt;

import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.ting.android.xmtrace.XlogTraceHost;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.util.Map;

/**
 * The app's trace delegate for the signed-in user: the SDK's store-and-upload, with the user's id on every batch.
 */
public class UbtUserInfoProvider extends XlogTraceHost {
    private final UserInfo userInfo;

    public UbtUserInfoProvider(UserInfo userInfo) {
        super(AppHelper.getApplication());
        this.userInfo = userInfo;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if (userInfo != null) {
            headers.put("x-trace-uid", String.valueOf(userInfo.uid));
        }
        return headers;
    }
}
