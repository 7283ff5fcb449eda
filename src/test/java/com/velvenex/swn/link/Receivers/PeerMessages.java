package com.velvenex.swn.link.Receivers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velvenex.swn.link.store.WearMessage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the data layer handed to the paired device: the loopback delivers each message (and each
 * file sent over a channel) to this app's listener service with an Intent, which Robolectric
 * records instead of starting it.
 */
public final class PeerMessages {

    private static final List<Intent> received = new ArrayList<>();

    // LocalBroadcastManager is one instance per process: receivers registered by services of an
    // earlier test would still get this test's messages, and messages they kept for a sender
    // service would go out once this test's one starts.
    public static void reset() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        received.clear();
        SendMessageService.pendingMessages.clear();
    }

    // Runs the main looper (the sender works on its own threads) until the peer got at least
    // count messages with this text; returns all the peer got since reset().
    public static List<Intent> await(String text, int count) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100 && intents(text).size() < count; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getStringExtra("path") != null) {
                    received.add(next);
                }
            }
            Thread.sleep(10);
        }
        return received;
    }

    // Messages with this text, or whose raw path starts with it ("/start", "curpref", a file's path).
    public static List<Intent> intents(String text) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : received) {
            String path = intent.getStringExtra("path");
            if (path.startsWith(text) || path.contains("::MessageText::" + text + "::")) {
                found.add(intent);
            }
        }
        return found;
    }

    public static List<WearMessage> messages(String text) {
        List<WearMessage> found = new ArrayList<>();
        for (Intent intent : intents(text)) {
            found.add(message(intent));
        }
        return found;
    }

    // The message path, without the sender's "$n" counter.
    public static WearMessage message(Intent intent) {
        String path = intent.getStringExtra("path");
        return new WearMessage(RuntimeEnvironment.getApplication(), path.substring(0, path.lastIndexOf('$')));
    }
}
