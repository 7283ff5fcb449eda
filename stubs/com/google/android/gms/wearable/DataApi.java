// Stand-in for Play services' DataApi: a data item put here changes on the peer, this app's own listener service.
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DataApi {

    public static class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    // The item is put whether or not a peer is there to see it change.
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Loopback.deliver(client.getContext(), new Intent(Loopback.DATA_CHANGED)
                .putExtra("path", request.path).putExtra("dataMap", request.dataMap.bundle));
        // SUCCESS even when deliver finds no listener service and the change reaches no one.
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(WearableStatusCodes.SUCCESS)));
    }
}
