/*
 * Defines the wizard's steps: eight informational pages, each built from a page name plus title
 * and description string resources, and each marked not completed. The PageController constructor
 * calls createPageList, so this list is built while the superclass is still being constructed.
 */
package com.velvenex.swn.link.wizardpager;

import android.content.Context;

import com.velvenex.swn.link.wizardpager.steps.InfoPage;
import com.velvenex.swn.link.wizardpager.steps.PageController;
import com.velvenex.swn.link.wizardpager.steps.PageList;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

public class WizardModel extends PageController {
	
	private Context activity;

	public WizardModel(Context context) {
		super(context);
	}
	
	@Override
	protected PageList createPageList() {

		// Read from the shared PhoneActivity context because this runs inside the superclass
		// constructor; PageModel's constructor also needs PhoneActivity.appContext to be set so it
		// can resolve the string resources.
		activity = PhoneActivity.appContext;
		
		// Argument order is the order in which the pager shows the steps; each page is later found
		// by its title-based key, not by the name passed first.
		return new PageList(
		new InfoPage(this, "icone", R.string.swapplauncher, R.string.welcomtoswapplauncher).setCompleted(false),
		new InfoPage(this, "setswipedist", R.string.launchingswapp, R.string.launchingswapptip).setCompleted(false),
		new InfoPage(this, "touchfeedback", R.string.settingshorcuts, R.string.settingshorcutstip).setCompleted(false),
		new InfoPage(this, "uipref", R.string.onepanel, R.string.onepaneltip).setCompleted(false),
		new InfoPage(this, "savefile", R.string.savingshorcuts, R.string.savingshorcutstip).setCompleted(false),
		new InfoPage(this, "swapppng", R.string.background, R.string.lagforpic).setCompleted(false),
		new InfoPage(this, "notificationsvibrate", R.string.addvibrate,R.string.addvibratetip).setCompleted(false),
		new InfoPage(this, "email", R.string.support,R.string.supporttip).setCompleted(false)
		);	
	}
}
