// Stand-in for Play services' PendingResult: the loopback data layer has its result at once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Never blocks and may be called on the main thread, unlike Play services' await().
     */
    public R await() {
        return result;
    }

    // As in Play services, the callback runs on the main thread.
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
