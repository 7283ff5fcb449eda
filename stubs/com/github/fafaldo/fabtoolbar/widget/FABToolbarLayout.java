// Stand-in for the FABToolbarLayout library (not served): a layout holding a floating button and its toolbar.
package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class FABToolbarLayout extends RelativeLayout {

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Folds the toolbar back: its children go, the floating button (an ImageButton) stays.
    public void hide() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child instanceof ImageButton ? View.VISIBLE : View.GONE);
        }
    }
}
