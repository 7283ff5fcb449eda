// Stand-in for the MaterialRefreshLayout library (not served): callbacks of a pull-to-refresh.
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
