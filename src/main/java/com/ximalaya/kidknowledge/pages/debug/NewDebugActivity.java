/*
 * Internal debug hub. It shows the app's channel, sub-channel and channel source in one line and
 * opens the mini program jump screen from a button. Clicks are reported to the tracking agent
 * through a join point that is built once in the static initializer and wrapped per click with
 * this activity and the clicked view.
 */
package com.ximalaya.kidknowledge.pages.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.NewDebugBinding;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NewDebugActivity extends BaseBindingActivity<NewDebugBinding> {
    @Override
    public void beforeView(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_new_debug;
    }

    @Override
    public void initViews() {
        setupToolbar("内部调试页");
        // The three values are read from the application singleton and joined with " / ", in the
        // same order as in the format string.
        mBinding.tvChannelInfo.setText(String.format("渠道到相关信息：%s / %s / %s",
                MainApplication.getInstance().getChannel(),
                MainApplication.getInstance().getSubChannel(),
                MainApplication.getInstance().getChannelSource()
        ));
    }

    @Override
    public void afterView() {
        super.afterView();
        // The lambda forwards the view so the tracking call can include it.
        mBinding.btnJumpSmallApp.setOnClickListener(v -> openJumpSmallApp(v));
    }

    private static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    // 点击埋点所需的切点信息
    private static void initJoinPoints() {
        Factory factory = new Factory("NewDebugActivity.java", NewDebugActivity.class);
        // Identifies the afterView click lambda as a method execution, in the same shape used by
        // the jump screen.
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$afterView$0", "com.ximalaya.kidknowledge.pages.debug.NewDebugActivity", "android.view.View", "v", "", "void"), 36);
    }

    private void openJumpSmallApp(View v) {
        JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, v);
        // The click is reported before the new screen is started.
        PluginAgent.aspectOf().onClick(clickJoinPoint);
        Intent newIntent = new Intent(this, DebugJumpSmallAppActivity.class);
        startActivity(newIntent);
    }
}
