package com.velvenex.swn.link.Receivers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velvenex.swn.link.store.WearMessage;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the data layer handed to the paired device: the loopback delivers each message to this
 * app's listener service with an Intent, which Robolectric records instead of starting it.
 */
public final class PeerMessages {

    // Runs the main looper (the sender works on its own threads) until the peer got at least
    // count messages with this text, and returns every message it got meanwhile.
    public static List<Intent> await(String text, int count) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        for (int round = 0; round < 100 && matching(received, text) < count; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if ("com.google.android.gms.wearable.MESSAGE_RECEIVED".equals(next.getAction())) {
                    received.add(next);
                }
            }
            Thread.sleep(10);
        }
        return received;
    }

    public static int matching(List<Intent> received, String text) {
        int n = 0;
        for (Intent intent : received) {
            if (text.equals(message(intent).getMessageText())) {
                n++;
            }
        }
        return n;
    }

    // The message path, without the sender's "$n" counter.
    public static WearMessage message(Intent intent) {
        String path = intent.getStringExtra("path");
        return new WearMessage(RuntimeEnvironment.getApplication(), path.substring(0, path.lastIndexOf('$')));
    }
}
