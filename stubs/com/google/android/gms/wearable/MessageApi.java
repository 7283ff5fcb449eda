// Stand-in for Play services' MessageApi: a message to the peer goes to this app's own listener service.
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    // No caller reads a message's data, so only the path is handed on.
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Intent event = new Intent(Loopback.MESSAGE_RECEIVED).putExtra("path", path);
        // A wrong node id and a missing listener service both give TARGET_NODE_NOT_CONNECTED.
        return new PendingResult<SendMessageResult>(new SendMessageResult(Loopback.send(client, nodeId, event)));
    }
}
