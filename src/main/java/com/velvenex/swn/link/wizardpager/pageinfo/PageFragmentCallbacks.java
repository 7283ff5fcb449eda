/*
 * Lets a host hand a wizard page fragment its page model by key.
 */
package com.velvenex.swn.link.wizardpager.pageinfo;

import com.velvenex.swn.link.wizardpager.steps.PageModel;

public interface PageFragmentCallbacks {
	PageModel createPage(String key);
}
