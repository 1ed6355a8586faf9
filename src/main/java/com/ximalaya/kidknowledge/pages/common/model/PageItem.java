/*
 * Holds one page entry: a required name plus optional text, description, string parameters, a
 * click listener, an extra string and a named Action. Each constructor fills a different subset of
 * these fields, and the rest stay null. putParams merges entries into the parameter map and
 * creates the map if it is absent. Action pairs a name with a listener and cannot be changed after
 * it is built.
 */
package com.ximalaya.kidknowledge.pages.common.model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class PageItem {

	@Nullable
	public String desc;
	/**
	 * Stays null unless a constructor sets it or putParams runs.
	 */
	public Map<String, String> params;
	public View.OnClickListener clickListener;
	@NonNull
	public String name;
	@Nullable
	public String text;
	/**
	 * Package-private, so code outside this package reads and writes it through getExtra and
	 * setExtra.
	 */
	String extra;
	@Nullable
	private Action action;

	public PageItem(@NonNull String name) {
		this.name = name;
	}

	public PageItem(@NonNull String name, @NonNull String text, @NonNull View.OnClickListener listener) {
		this.name = name;
		this.text = text;
		this.clickListener = listener;
	}

	public PageItem(@NonNull String name, @Nullable Action action) {
		this.name = name;
		this.action = action;
	}

	/**
	 * The second argument is stored in extra, not in text, so text stays null for items built this
	 * way.
	 */
	public PageItem(@NonNull String name, String text, @Nullable String desc, Map<String, String> params) {
		this.name = name;
		this.extra = text;
		this.desc = desc;
		this.params = params;
	}

	public PageItem(@NonNull String name, String desc, Map<String, String> params) {
		this.name = name;
		this.desc = desc;
		this.params = params;
	}

	@Nullable
	public Action getAction() {
		return action;
	}

	/**
	 * Creates an empty HashMap on first use, even when ps is null, so the result is never null.
	 * Each entry of ps is copied in, and a duplicate key overwrites the existing value. The caller
	 * gets the item's own map, so changes to it change the item.
	 */
	public Map<String, String> putParams(Map<String, String> ps) {
		if (params == null) {
			params = new HashMap();
		}
		if (ps != null) {
			for (Map.Entry<String, String> entry : ps.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		return this.params;
	}

	@NonNull
	public String getName() {
		return this.name;
	}

	public void setName(@NonNull String name) {
		this.name = name;
	}

	public String getExtra() {
		return this.extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Its fields are private, have no setters, and are set only by the constructor.
	 */
	public final static class Action {

		private String name;
		private View.OnClickListener listener;

		public Action(String name, View.OnClickListener listener) {
			this.name = name;
			this.listener = listener;
		}

		public String getName() {
			return name;
		}

		public View.OnClickListener getListener() {
			return listener;
		}
	}


}
