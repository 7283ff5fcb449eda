// Stand-in for the MaterialRefreshLayout library (not served): pull-to-refresh on the support SwipeRefreshLayout.
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MaterialRefreshLayout extends SwipeRefreshLayout {

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Load-more (pull up) is off by default in the library and nothing turns it on, so only
    // onRefresh is ever called.
    public void setMaterialRefreshListener(final MaterialRefreshListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(MaterialRefreshLayout.this);
            }
        });
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
