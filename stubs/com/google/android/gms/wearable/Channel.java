// Stand-in for Play services' Channel: a file sent over it is opened on the peer, this app's own listener service.
package com.google.android.gms.wearable;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Channel {
    private final String nodeId;
    private final String path;
    private final Uri source;
    private final WearableListenerService listener;

    // source and listener are set on the receiving side only.
    Channel(String nodeId, String path, Uri source, WearableListenerService listener) {
        this.nodeId = nodeId;
        this.path = path;
        this.source = source;
        this.listener = listener;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns void, unlike Play services' PendingResult<Status>, so a missing listener service
     * goes unnoticed by the caller.
     */
    public void sendFile(GoogleApiClient client, Uri uri) {
        Loopback.send(client, nodeId, new Intent(Loopback.CHANNEL_EVENT).putExtra("path", path).putExtra("uri", uri));
    }

    // The whole file is read before the target is opened: on the loopback both can be one file.
    public void receiveFile(GoogleApiClient client, Uri uri, boolean append) {
        // onInputClosed runs here, on the caller's thread, before receiveFile returns, rather than
        // later through the listener as in Play services.
        int closeReason = 0;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = listener.getContentResolver().openInputStream(source);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            OutputStream out = listener.getContentResolver().openOutputStream(uri, append ? "wa" : "w");
            bytes.writeTo(out);
            out.close();
        } catch (IOException e) {
            // CLOSE_REASON_LOCAL_CLOSE
            closeReason = 3;
        }
        listener.onInputClosed(this, closeReason, 0);
    }
}
