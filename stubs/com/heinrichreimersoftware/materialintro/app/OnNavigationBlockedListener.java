// Stand-in for the material intro library (not served): told when a slide refuses to be left.
package com.heinrichreimersoftware.materialintro.app;

public interface OnNavigationBlockedListener {
    void onNavigationBlocked(int position, int direction);
}
