/*
 * Runs the setup wizard as a full-screen activity: a ViewPager shows one fragment per page from
 * WizardModel, a PageStrip mirrors the position, and next and previous buttons move between pages.
 * onCreate builds the controller, restores saved page data, then wires the adapter, strip, buttons
 * and listeners before refreshPages fills the shared pages list; until then that list is null.
 * Moving past the last page, by swipe or by the next button, records completion in preferences and
 * finishes the activity.
 */
package com.velvenex.swn.link.wizardpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velvenex.swn.link.wizardpager.pageinfo.PageFragmentCallbacks;
import com.velvenex.swn.link.wizardpager.pageinfo.PageStrip;
import com.velvenex.swn.link.wizardpager.steps.PageController;
import com.velvenex.swn.link.wizardpager.steps.PageListener;
import com.velvenex.swn.link.wizardpager.steps.PageModel;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class WizardPager extends FragmentActivity
	implements PageListener, PageFragmentCallbacks {
	
	private PageController controller;
	private ViewPager pager;
	private PageAdapter adapter;
	private boolean navigating = false;
	private boolean skipNextSelect;
	private Button nextButton;
	private Button prevButton;
	private PageStrip strip;
	/**
	 * Flattened page list from the controller; it stays null until refreshPages runs, and while it
	 * is null the adapter reports a count of zero.
	 */
	private List<PageModel> pages;
	private Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		setContentView(R.layout.wizardpager_activity_main);

		appContext = this.getBaseContext();
		// Marks the wizard as running until onDestroy clears the flag, and records that the wizard
		// has been shown.
		AppUtils.savePreference(appContext, "wizardrunning", true);
		AppUtils.savePreference(appContext, "wizardasbeendone", true);

		// A controller stores the set of pages.  We
		// can now populate the UI with the model's data.
		controller = new WizardModel(this);
		
		// Restored before this activity is added as a listener, so the setData notifications this
		// triggers don't reach onPageChanged while pages and the adapter are still unset.
		if (savedInstanceState != null) {
			controller.restoreState(savedInstanceState.getBundle("model"));
		}
		
		controller.addListener(this);

		adapter = new PageAdapter(getSupportFragmentManager());

		// A view pager actually shows a pager view representing each page.
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// This page strip depicts the current and potential child pages.
		strip = (PageStrip)findViewById(R.id.strip);

		// Selecting a page in the strip moves the pager to it.
		strip.setOnPageSelectedListener(new PageStrip.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int i) {
				// Clamps a strip tap to the last adapter position; with a count of 9, a tap
				// reported at 10 goes to 8.
				i = Math.min(adapter.getCount() - 1, i);
				if (pager.getCurrentItem() != i) {
					pager.setCurrentItem(i);
				}
			}
		});

		nextButton = (Button)findViewById(R.id.next_button);
		prevButton = (Button)findViewById(R.id.prev_button);

		// Whenever the active page changes, set certain UI elements appropriately.
		pager.setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int i) {

							Log.i("onPageSelected", String.valueOf(i));
							// With 8 pages the adapter holds 9 positions, so reaching position 8,
							// the extra slot, means the user swiped past the last page; the wizard
							// is then marked done and closed.
							if (i > (pages.size() - 1)) {
								AppUtils.savePreference(appContext, "wizardasbeendone", true);
								AppUtils.updateState(appContext, 7, 0);
								finish();
							} else {
								// The strip follows the pager even when the button refresh below
								// is skipped.
								strip.setCurrentPage(i);

								if (skipNextSelect) {
									skipNextSelect = false;
									return;
								}

								navigating = false;
								updateButtons();
							}
						}
				});

		// Set the behaviour of the next button.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// True only on the last page (position 7 of 8 pages, since 7 > 6), where the
				// button finishes the wizard instead of advancing.
				if (pager.getCurrentItem() > (pages.size()-2)) {
					AppUtils.savePreference(appContext, "wizardasbeendone", true);
					AppUtils.updateState(appContext, 7, 0);
					finish();
				} else {
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}

			}
		});

		// Set the behaviour of the previous button.
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Not reached from position 0 in normal use, because updateButtons hides this
				// button there.
				pager.setCurrentItem(pager.getCurrentItem() - 1);

			}
		});

		// Finally, refresh the page outline to reflect the state of the
		// backing model
		refreshPages();
		updateButtons();
	}
	
	/**
	 * Reloads the pages, recomputes the visible limit, resizes the strip and makes the adapter
	 * rebuild its fragments; call it whenever the controller's page set may have changed.
	 */
	public void refreshPages() {
		pages = controller.getPages();
		syncPageCount();
		strip.setPageCount(pages.size());
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	private void updateButtons() {

		int position = pager.getCurrentItem();
		// The last real page gets the finish text style; every other position falls back to the
		// theme's medium text appearance.
		if (position == pages.size() - 1) {
			nextButton.setTextAppearance(this, R.style.TextAppearanceFinish);
		} else {
			TypedValue v = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v, true);
			nextButton.setTextAppearance(this, v.resourceId);
		}

		// Set the availability of the Previous button.
		prevButton.setVisibility((position <= 0) ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.savePreference(appContext, "wizardrunning", false);
		// Stops the controller from calling back into this destroyed activity.
		controller.removeListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under the same key that onCreate reads back, so page data survives recreation of
		// the activity.
		outState.putBundle("model", controller.saveState());
	}

	/**
	 * Supplies fragments for positions 0 to pages.size(), one more than the page count, so the
	 * user can swipe past the end to finish.
	 */
	public class PageAdapter extends FragmentStatePagerAdapter {

		/**
		 * Number of leading pages allowed to show; it starts at 0 and is set by syncPageCount.
		 */
		private int limit;
		private Fragment primaryFragment;

		public PageAdapter (FragmentManager fm) {
			super(fm);
		}

		// The extra position past the last page shows the last page again.
		@Override public Fragment getItem (int position) {
			// Maps the extra last position onto the final page; with 8 pages, position 8 returns
			// page 7's fragment.
			if (position >= pages.size()) {
				position = position - 1;
			}

			return pages.get(position).createFragment();
		}

		@Override public int getItemPosition (Object object) {
			// Keeps only the fragment on screen; every other fragment reports POSITION_NONE, so
			// notifyDataSetChanged recreates it.
			if (object == primaryFragment) {
				return POSITION_UNCHANGED;
			}
			
			return POSITION_NONE;
		}

		@Override public void setPrimaryItem (ViewGroup container,
											  int position, Object object) {
			super.setPrimaryItem(container, position, object);
			primaryFragment = (Fragment)object;
		}

		@Override public int getCount () {
			if (pages == null) {
				return 0;
			}

			// With 8 pages and a limit of 9 this gives min(10, 9) = 9; a limit of i from
			// syncPageCount stops the pager at i + 1 positions.
			return Math.min(limit + 1, pages.size() + 1);
		}

		public void setLimit (int limit) {
			// A negative limit means no limit.
			this.limit = limit < 0 ? Integer.MAX_VALUE : limit;
		}

		public int getLimit () {
			return limit;
		}
	}

	@Override public void onPageChanged (PageModel page) {

		// Only a completed page can move the limit, and the views refresh only when the limit
		// actually changed.
		if (page.isCompleted() && syncPageCount()) {
			adapter.notifyDataSetChanged();
			updateButtons();
		}
	}
	
	@Override
	public PageModel createPage (String pagekey) {
		
		PageModel page = null;
		
		try {
			// findPage returns null when no page's key matches; a NullPointerException during the
			// lookup is logged and also yields null.
			page = controller.findPage(pagekey);
		}catch (NullPointerException e) {
			Log.e("onGetPage","error info",e);
		}
		
		return page;
	}

	/**
	 * Limits the adapter to the pages up to the first completed but invalid
	 * page; returns true if the limit changed.
	 */
	private boolean syncPageCount() {

		boolean r = false;

		// The default of size + 1 lets every page plus the extra finish slot show; with only
		// InfoPage pages, which are always valid, the value never drops lower.
		int acceptedPage = pages.size() + 1;
		for (int i = 0; i < pages.size(); i++) {
			PageModel page = pages.get(i);
			if (page.isCompleted() && !page.isValid()) {
				acceptedPage = i;
				break;
			}
		}

		// Because the adapter's limit starts at 0, the first sync reports a change unless the
		// first page is both completed and invalid.
		if (adapter.getLimit() != acceptedPage) {
			adapter.setLimit(acceptedPage);
			r = true;
		}

		return r;
	}
	
}
