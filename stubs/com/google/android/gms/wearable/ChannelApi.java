// Stand-in for Play services' ChannelApi: opens a Channel to the peer.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ChannelApi {

    public static class OpenChannelResult implements Result {
        private final Status status;
        private final Channel channel;

        OpenChannelResult(Status status, Channel channel) {
            this.status = status;
            this.channel = channel;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Channel getChannel() {
            return channel;
        }
    }

    // The peer sees the channel open when something is sent over it.
    public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
        // Only the loopback id succeeds, and success does not check that a listener service is
        // declared, so a later sendFile may reach no one.
        OpenChannelResult result = Loopback.PEER_ID.equals(nodeId)
                ? new OpenChannelResult(new Status(WearableStatusCodes.SUCCESS), new Channel(nodeId, path, null, null))
                : new OpenChannelResult(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED), null);
        return new PendingResult<OpenChannelResult>(result);
    }
}
