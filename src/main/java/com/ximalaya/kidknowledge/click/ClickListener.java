/*
 * Forwards each click on a view to a ClickCallback, along with the fixed position given at
 * construction. Before the callback runs, onClick builds an AspectJ join point and hands it to
 * PluginAgent's click advice. That join point comes from a static part created once when the class
 * loads.
 */
package com.ximalaya.kidknowledge.click;

import android.view.View;

import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class ClickListener implements View.OnClickListener {


    public interface ClickCallback {
        void onViewClicked(int position, View view);
    }

    final ClickCallback callback;

    final int position;

    public ClickListener(ClickCallback clickCallback, int position) {
        callback = clickCallback;
        this.position = position;
    }

    private static JoinPoint.StaticPart joinPoint = null;

    static {
        initJoinPoints();
    }

    // 点击埋点切面的静态连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("OnClickListener.java", ClickListener.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.generated.callback.OnClickListener", "android.view.View", "callbackArg_0", "", "void"), 11);
    }

    @Override
    public void onClick(View field) {
        // The join point uses this listener as both the executing object and the target, and the
        // clicked view as its only argument. The advice runs before the callback.
        JoinPoint clickPoint = Factory.makeJP(joinPoint, this, this, field);
        PluginAgent.getInstance().onClickAdvice(clickPoint);
        callback.onViewClicked(position, field);
    }
}
