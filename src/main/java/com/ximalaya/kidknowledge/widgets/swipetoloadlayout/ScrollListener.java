/*
 * Single no-argument callback telling an implementer that scrolling occurred.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

public interface ScrollListener {
	void onScroll();
}
