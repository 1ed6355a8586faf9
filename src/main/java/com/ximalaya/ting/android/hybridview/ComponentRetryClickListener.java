/*
 * Handles clicks on the retry tip shown when a component page opens from history. Each click first
 * hands a tracing join point to PluginAgent, then hides and resets the tip. It opens the stored
 * page through the owning callback's host and fallback url, and marks that callback loaded so its
 * later status reports are ignored.
 */
package com.ximalaya.ting.android.hybridview;

import android.view.View;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ComponentRetryClickListener implements View.OnClickListener {
	final ComponentOpenCallback outer;
	final Component component;
	final CompPage page;

	private static JoinPoint.StaticPart clickJoinPoint = null;

	static {
		initJoinPoints();
	}

	ComponentRetryClickListener(ComponentOpenCallback host, Component component, CompPage page) {
		this.outer = host;
		this.component = component;
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);

		PluginAgent.getInstance().onClickAdvice(joinPoint);

		outer.host.getTipView().hideTip();
		outer.host.getTipView().resetTips();
		outer.host.loadComponentPage(component, page, outer.degradeUrl);
		outer.componentLoaded = true;
	}

	private static void initJoinPoints() {
		// Builds, once per class load, the static method-signature descriptor that each onClick
		// wraps in a join point for PluginAgent.
		Factory factory = new Factory("HybridView.java", ComponentRetryClickListener.class);
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.hybridview.HybridView$3$1", "android.view.View", "v", "", "void"), 1173);
	}
}
