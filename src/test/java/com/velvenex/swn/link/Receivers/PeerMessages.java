/*
 * Captures, for the tests in this package, every intent carrying a "path" extra that the app asks
 * to start. These go into one static list that lives until reset clears it. reset must run before
 * a test creates its services: it replaces the LocalBroadcastManager singleton and empties both
 * that list and the sender's pending queue. await and settle repeatedly drain the main looper
 * through collect, so service starts queued by posted or background work are picked up. intents
 * and messages then select captured entries by text, and messages parses them into WearMessage
 * objects.
 */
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the data layer handed to the paired device: the loopback delivers each message (and each
 * file sent over a channel) to this app's listener service with an Intent, which Robolectric
 * records instead of starting it.
 */
public final class PeerMessages {

    /**
     * Holds only intents that have a "path" extra, so every entry can be read by intents() without
     * a null check.
     */
    private static final List<Intent> received = new ArrayList<>();

    // LocalBroadcastManager is one instance per process: receivers registered by services of an
    // earlier test would still get this test's messages, and messages they kept for a sender
    // service would go out once this test's one starts.
    public static void reset() throws Exception {
        // The private static mInstance field is set to null through reflection, so the next
        // getInstance builds a fresh manager with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        received.clear();
        SendMessageService.pendingMessages.clear();
    }

    // Runs the main looper (the sender works on its own threads) until the peer got at least
    // count messages with this text; returns all the peer got since reset().
    public static List<Intent> await(String text, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // collect runs before each check, so a message that is already due counts without any
        // sleep. Between checks the thread sleeps 10 ms, up to the 10 s deadline.
        for (collect(); intents(text).size() < count; collect()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("in 10 s the peer got " + intents(text).size() + " of " + count + " \"" + text + "\" messages");
            }
            Thread.sleep(10);
        }
        // Returns the whole captured list, not only the messages matching the text.
        return received;
    }

    // Runs the main looper until no thread of the app is at work: the sender's tasks are back in
    // their pool, its threads have ended, each sound or vibration thread waits in its looper. Then
    // the peer has got all it will get. A task handed to a waiting pool thread shows only once that
    // thread runs, so the app must be seen idle twice in a row.
    public static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The 10 ms sleep sits in the loop's update clause, so the first round checks at once. Any
        // busy thread resets the count of idle rounds to 0.
        for (int idleRounds = 0; ; Thread.sleep(10)) {
            collect();
            List<String> busy = busyThreads();
            idleRounds = busy.isEmpty() ? idleRounds + 1 : 0;
            if (idleRounds == 2) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app is still at work after 10 s: " + busy);
            }
        }
    }

    private static void collect() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs tasks already due on the main looper first, so the service starts they trigger are
        // queued before the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedService removes each intent it returns, so every started intent is looked
        // at once. Those without a "path" extra are dropped.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getStringExtra("path") != null) {
                received.add(next);
            }
        }
    }

    // AsyncTask's pool threads while they run a task; the app's own threads (the sender's, the
    // sound and vibration threads) unless they wait in their looper, also just started ones.
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            String frames = Arrays.toString(thread.getValue());
            // A thread counts as waiting only if its stack is in MessageQueue.next and its state
            // is not RUNNABLE.
            boolean waiting = frames.contains("android.os.MessageQueue.next") && thread.getKey().getState() != Thread.State.RUNNABLE;
            // A pool thread is busy unless it is parked in getTask. Another thread is busy if it
            // is not waiting and either has a frame from the app's package or is an unnamed
            // "Thread-N" with an empty stack, i.e. one that has just started.
            boolean atWork = name.startsWith("AsyncTask #") ? !frames.contains("ThreadPoolExecutor.getTask")
                    : (frames.contains("com.velvenex.") || name.matches("Thread-\\d+") && frames.equals("[]")) && !waiting;
            // The calling thread and threads that have ended are never reported.
            if (atWork && thread.getKey() != Thread.currentThread() && thread.getKey().isAlive()) {
                busy.add(name + " " + frames);
            }
        }
        return busy;
    }

    // Messages with this text, or whose raw path starts with it ("/start", "curpref", a file's path).
    public static List<Intent> intents(String text) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : received) {
            String path = intent.getStringExtra("path");
            // For example, intents("/start") matches a path beginning "/start", and
            // intents("NotifAction") matches a path containing "::MessageText::NotifAction::".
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
        // Everything from the last '$' onwards is cut off, so a path ending "$3" is parsed without
        // that suffix.
        return new WearMessage(RuntimeEnvironment.getApplication(), path.substring(0, path.lastIndexOf('$')));
    }
}
