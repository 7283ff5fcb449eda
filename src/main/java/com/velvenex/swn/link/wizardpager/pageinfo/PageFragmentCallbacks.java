package com.velvenex.swn.link.wizardpager.pageinfo;

import com.velvenex.swn.link.wizardpager.wizard.model.PageModel;

public interface PageFragmentCallbacks {
	PageModel createPage(String key);
}
