/*
 * A wizard step that only shows text: it renders as a PageInfoFragment looked up by the page's
 * key, and it always counts as valid, so it never limits the pager.
 */
package com.velvenex.swn.link.wizardpager.steps;

import android.support.v4.app.Fragment;

import com.velvenex.swn.link.wizardpager.pageinfo.PageInfoFragment;

public class InfoPage extends PageModel {

	public InfoPage(PageListener listener, String pageName, int resourceTitle, int resourceDescription) {
		super(listener, pageName, resourceTitle, resourceDescription);
	}

	@Override
	public Fragment createFragment() {
		return PageInfoFragment.newInstance(buildKey());
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
