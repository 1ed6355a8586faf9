package com.ximalaya.ting.android.xmtrace.view;

/**
 * 标记控件：实现它的控件容器在埋点路径中作为一个独立的模块边界（其子控件的点击按此容器归组）。
 */
public interface TraceMarkedView {
}
