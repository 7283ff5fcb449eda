/*
 * An ordered list of pages that searches and flattens by delegating to each page.
 */
package com.velvenex.swn.link.wizardpager.steps;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PageList extends ArrayList<PageModel> {

	public PageList (PageModel... items) {
		for (PageModel item : items) {
			add(item);
		}
	}

	public PageModel findPage (String pagekey) {
		
		PageModel result = null;

		// Returns the first page whose matchPage accepts the key, or null when no page does or the
		// list is empty.
		for (PageModel page : this) {
			result = page.matchPage(pagekey);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	public void collectPages (ArrayList<PageModel> dest) {
		for (PageModel page : this) {
			page.collectPages(dest);
		}
	}
}
