/*
 * Declares no members of its own; it only extends TraceMarkedView.
 */
package com.ximalaya.ting.android.xmtrace.view;

public interface TraceViewContract extends TraceMarkedView {

}
