/*
 * Wraps one integer page type chosen from four constants and exposes it through the public field
 * and through getType and setType.
 */
package com.ximalaya.kidknowledge.pages.common.model;

import androidx.annotation.IntDef;

public class PageType {
	public final static int TYPE_LIST = 1001;
	public final static int TYPE_DETAIL = 1011;
	public final static int TYPE_SETTINGS = 1021;
	public final static int TYPE_DEFAULT = 1010;
	/**
	 * The IntDef lets Android lint flag an argument annotated with Type2 that is not one of these
	 * four constants.
	 */
	@IntDef({TYPE_LIST, TYPE_DETAIL, TYPE_SETTINGS, TYPE_DEFAULT})
	public @interface Type2{}
	@Type2
	public int type = TYPE_DEFAULT;

	public PageType(@Type2 int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * This parameter has no Type2 annotation, so lint accepts any int here.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
