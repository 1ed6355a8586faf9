/*
 * Each step reads its collaborator from the XmPushServiceManager singleton and skips that step
 * when it is null, so with nothing registered the activity just calls
 * GTServiceManager.onActivityCreate. The order is fixed: guard success is reported first, then the
 * optional wait, then the GeTui hand-off.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.app.Activity;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;
import com.ximalaya.ting.android.xmpushservice.IPushGuardListener;
import com.ximalaya.ting.android.xmpushservice.IPushProcessWorkListener;
import com.ximalaya.ting.android.xmpushservice.PushGuardConfig;
import com.ximalaya.ting.android.xmpushservice.XmPushServiceManager;

/**
 * 个推守护拉起的Activity：通知守护监听，按配置延时后交给GTServiceManager处理。
 */
public class GeTuiGuardIgnoreDauActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IPushGuardListener pushGeTuiGuardListener = XmPushServiceManager.getInstance().getPushGuardListener();
        if (null != pushGeTuiGuardListener) {
            pushGeTuiGuardListener.onGuardSuccess();
        }

        PushGuardConfig guardConfig = XmPushServiceManager.getInstance().getPushGuardConfig();
        if (null != guardConfig && guardConfig.guardDelayMillis > 0) {
            try {
                // Blocks the thread running onCreate; a missing config or a delay of zero or less
                // skips it, and an interrupt only ends the wait early.
                Thread.sleep(guardConfig.guardDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        IPushProcessWorkListener pushProcessWorkListener = XmPushServiceManager.getInstance().getPushProcessWorkListener();
        if (null != pushProcessWorkListener) {
            // GTServiceManager learns of this activity only when the listener runs the work item;
            // the item argument itself is ignored.
            pushProcessWorkListener.onGuardBeforePushAutoInit(item -> GeTuiGuardIgnoreDauActivity.this.launchGetuiActivity(item));
        } else {
            GTServiceManager.getInstance().onActivityCreate(this);
        }
    }

    private void launchGetuiActivity(Object item) {
        GTServiceManager.getInstance().onActivityCreate(this);
    }
}
