/*
 * Shows one informational wizard step. The hosting activity supplies the page model by key, and
 * the view shows the page's title, its description and a bitmap named by the page key. The host
 * must implement PageFragmentCallbacks, because onAttach stores it and onCreate relies on it to
 * build the page.
 */
package com.velvenex.swn.link.wizardpager.pageinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.link.wizardpager.steps.InfoPage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

public class PageInfoFragment extends Fragment {
	private Context c;
	private String pageKey;
	private InfoPage page;
	private TextView inputView;
	private PageFragmentCallbacks callbacks;

	/**
	 * The key travels in the arguments bundle, so onCreate can read it again when the fragment is
	 * recreated.
	 */
	public static PageInfoFragment newInstance(String key) {
		Bundle args = new Bundle();
		args.putString("key", key);

		PageInfoFragment fragment = new PageInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageKey = getArguments().getString("key");
		// This relies on onAttach having stored callbacks first, and the cast fails if the host
		// returns a page that is not an InfoPage.
		page = (InfoPage) callbacks.createPage(pageKey);
		c = PhoneActivity.appContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate( R.layout.wizardpager_fragment_page_info, container, false);
		// Any NullPointerException, such as one from a missing view id, is swallowed and leaves
		// the remaining views as inflated.
		try {
			((TextView) rootView.findViewById(R.id.title)).setText( page.getTitle());
			((TextView) rootView.findViewById(R.id.tiptext)).setText( page.getDescription());
			// The page key doubles as the bitmap name, and an empty key hides the image view
			// instead of loading a bitmap.
			if( !page.getKey().equals( "")) {
				Bitmap image = AppUtils.loadBitmap( c, page.getKey());
				((ImageView) rootView.findViewById(R.id.image)).setImageBitmap( image);
			} else {
				((ImageView) rootView.findViewById(R.id.image)).setVisibility( View.GONE);
			}
		} catch( NullPointerException e) {
		}
		return rootView;
	}

	@Override
	public void onAttach( Activity activity) {
		super.onAttach( activity);
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException( "Activity must implement PageFragmentCallbacks");
		}
		callbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the detached fragment holds no reference to the activity.
		callbacks = null;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
		super.onViewCreated( view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility( boolean menuVisible) {
		super.setMenuVisibility( menuVisible);
		if( inputView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if( !menuVisible) {
				imm.hideSoftInputFromWindow( getView().getWindowToken(), 0);
			}
		}
	}
}
