/*
 * Callback that receives a page after its data has been replaced.
 */
package com.velvenex.swn.link.wizardpager.steps;

public interface PageListener {
	void onPageChanged(PageModel page);
}
