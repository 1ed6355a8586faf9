/*
 * Debug screen that launches a WeChat mini program from typed inputs. It reads an AppId and
 * original id, both required, plus an optional page path. It picks the release, test or preview
 * build from a radio group and sends the request through the WeChat open SDK. Each button click is
 * first reported to the tracking agent, using a join point built once when the class loads.
 */
package com.ximalaya.kidknowledge.pages.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.DebugJumpSmallAppBinding;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DebugJumpSmallAppActivity extends BaseBindingActivity<DebugJumpSmallAppBinding> {
    @Override
    public void beforeView(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_debug_jump_small_app;
    }

    @Override
    public void initViews() {
        setupToolbar("跳转小程序");
    }

    @Override
    public void afterView() {
        super.afterView();
        // The lambda passes the clicked view on so the tracking call inside launchMiniProgram
        // receives it.
        mBinding.btnJump.setOnClickListener(v -> launchMiniProgram(v));
    }

    private static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    // 点击埋点所需的切点信息
    private static void initJoinPoints() {
        Factory factory = new Factory("DebugJumpSmallAppActivity.java", DebugJumpSmallAppActivity.class);
        // Describes the click lambda registered in afterView as a method execution, so the
        // tracking agent records each click as that method running.
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$afterView$0", "com.ximalaya.kidknowledge.pages.debug.DebugJumpSmallAppActivity", "android.view.View", "v", "", "void"), 39);
    }

    private void launchMiniProgram(View v) {
        JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
        // Tracking runs before validation, so clicks that end with an empty-field error are still
        // reported.
        PluginAgent.aspectOf().onClick(clickJoinPoint);
        String appId = mBinding.etAppId.getText().toString().trim();
        // setError shows an inline message on the field. Returning keeps the SDK from being called
        // with a blank id.
        if (TextUtils.isEmpty(appId)) {
            mBinding.etAppId.setError("AppId不能为空");
            return;
        }
        String originalId = mBinding.etOriginalId.getText().toString().trim();
        if (TextUtils.isEmpty(originalId)) {
            mBinding.etOriginalId.setError("小程序原始id不能为空");
            return;
        }
        String path = mBinding.etPath.getText().toString().trim();
        // The API object is created with whatever AppId was typed, on each click.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        // An empty path is left unset, which opens the mini program's default page.
        if (!TextUtils.isEmpty(path)) req.path = path;                        //拉起小程序页面的可带参路径
        // Test maps to 1 and preview to 2. Anything else, including no button checked (id -1),
        // falls through to 0.
        if (mBinding.rgMiniProgramType.getCheckedRadioButtonId() == mBinding.rbTest.getId()) {
            req.miniprogramType = 1;
        } else if (mBinding.rgMiniProgramType.getCheckedRadioButtonId() == mBinding.rbPreview.getId()) {
            req.miniprogramType = 2;
        } else {
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        }
        iwxapi.sendReq(req);
    }
}
