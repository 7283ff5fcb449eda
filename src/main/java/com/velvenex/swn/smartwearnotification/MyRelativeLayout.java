/*
 * Lays out like a RelativeLayout but ignores the parent's height limit.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout( Context context, AttributeSet attrs) {

		super( context, attrs);

	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {

		// A spec of 0 is UNSPECIFIED mode, so the layout takes whatever height its children need.
		super.onMeasure( widthMeasureSpec, 0);

	}

}
