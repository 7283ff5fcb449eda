/*
 * Owns the wizard's page list, which the subclass's createPageList builds once during
 * construction, and relays page changes to registered listeners in registration order. Pages use
 * the controller as their listener. Page data is saved and restored as a Bundle of per-page
 * Bundles keyed by each page's buildKey.
 */
package com.velvenex.swn.link.wizardpager.steps;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PageController implements PageListener {

	private List<PageListener> listeners = new ArrayList<PageListener>();
	protected Context context;
	private PageList rootPages;

	public PageController(Context context) {
		this.context = context;
		// Calls the subclass override before the subclass constructor body runs, so createPageList
		// must not depend on subclass fields set there.
		this.rootPages = createPageList();
	}

	protected abstract PageList createPageList();

	@Override public void onPageChanged (PageModel page) {

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onPageChanged(page);
		}

	}

	public PageModel findPage (String pagekey) {
		return rootPages.findPage(pagekey);
	}

	public void restoreState (Bundle savedInstanceState) {

		Iterator<String> keys = savedInstanceState.keySet().iterator();
		while (keys.hasNext()) {
			String k = keys.next();
			// A saved key may not match any page; findPage then returns null and the key is
			// skipped.
			PageModel page = rootPages.findPage(k);
			if (page != null) {
				page.setData(savedInstanceState.getBundle(k));
			}
		}
	}

	public void addListener(PageListener listener) {
		listeners.add(listener);
	}

	public Bundle saveState() {
		Bundle dataSaved = new Bundle();
		for (PageModel p : getPages()) {
			// These keys match what restoreState looks up through findPage, so saved data returns
			// to the page with the same title-based key.
			dataSaved.putBundle(p.buildKey(), p.getData());
		}
		return dataSaved;
	}

	public List<PageModel> getPages() {
		// Builds a new list on each call, so callers may keep or modify it without changing the
		// controller's own page list.
		ArrayList<PageModel> allPages = new ArrayList<PageModel>();
		rootPages.collectPages(allPages);
		return allPages;
	}

	public void removeListener(PageListener listener) {
		listeners.remove(listener);
	}

}
