/*
 * Base for one wizard step: holds the title and description resolved from string resources, a data
 * Bundle, a completed flag, and the listener told about changes. Subclasses supply the fragment
 * and may override validity. Pages are matched and saved under buildKey, which is derived from the
 * title, not from the page name that getKey returns.
 */
package com.velvenex.swn.link.wizardpager.steps;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvenex.swn.smartwearnotification.PhoneActivity;

import java.util.ArrayList;

public abstract class PageModel {

	protected PageListener listener;
	protected String keyPrefix;
	protected String title;
	protected Bundle data = new Bundle();
	protected boolean completed = false;
	protected String pageName;
	protected String description;
	protected String summary;
	protected String hint;
	protected int depth;

	public PageModel(PageListener listener, String pageName, int resourceTitle, int resourceDescription) {

		this.listener = listener;
		// PhoneActivity.appContext must be set before any page is built.
		this.title = PhoneActivity.appContext.getString(resourceTitle);
		this.description = PhoneActivity.appContext.getString(resourceDescription);
		this.pageName = pageName;
		summary = "";
		hint = "";
		this.depth = 0;
	}

	public abstract Fragment createFragment();

	public Bundle getData() {
		return data;
	}

	public String getTitle () {
		return title;
	}

	public String getKey () {
		return pageName;
	}
	public String getDescription() {
		return description;
	}

	public boolean isCompleted() {
		return completed;
	}

	public PageModel matchPage (String pagekey) {
		if (this.buildKey().equals(pagekey)) {
			return this;
		}

		return null;
	}

	public void collectPages (ArrayList<PageModel> dest) {

		dest.add(this);
	}

	public String buildKey () {
		// Without a prefix the key is the title alone; with prefix "a" and title "Info" it is
		// "a:Info".
		return keyPrefix != null ? keyPrefix + ":" + title : title;
	}

	public boolean isValid () {
		return true;
	}

	public void setData (Bundle data) {
		// Replaces the bundle rather than merging into it, then notifies; the listener must not be
		// null.
		this.data = data;
		notifyListener();
	}

	public void notifyListener() {
		this.listener.onPageChanged(this);
	}

	/**
	 * Returns this so that construction can chain the call, as WizardModel does.
	 */
	public PageModel setCompleted (boolean completed) {
		this.completed = completed;
		return this;
	}

}
