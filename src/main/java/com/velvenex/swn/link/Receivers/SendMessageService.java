/*
 * Relays text, files and data items from the phone to connected Wear nodes through a static
 * GoogleApiClient with the Wearable API. onCreate stores this service, then builds and connects
 * the client and sends "/start" to each connected node. It then registers a local broadcast
 * receiver for "SendMessageService" and flushes pendingMessages. The client, peerNode, both
 * contexts and the counter are static and shared by every static sender, so those senders work
 * only after onCreate has set serviceInstance. Text travels inside the message path with a
 * rotating suffix and a null payload. Web pages and a test image go as data items, and files go
 * over a channel.
 */
package com.velvenex.swn.link.Receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SendMessageService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    final private int NONE_STATE = 0;
    final private int ACTIVE_STATE = 1;
    /**
     * This is the node id used by sendOverChannel. Each call refreshes it to the first connected
     * node, and it keeps the value from an earlier call when no node is connected.
     */
    static String peerNodeId;
    static String currentMessagePath;
    private static String logTag = "";
    /**
     * This is the node that direct sends target. The callback of any "/start" or all-node send
     * sets it, so the node whose callback finishes last wins.
     */
    private static Node peerNode;
    private static GoogleApiClient apiClient;
    private static android.content.Context serviceContext;
    private static android.content.Context serviceInstance;
    private android.content.Context phoneContext;

    private static int messageCounter = 0;
    Boolean enabled = true;
    // what was sent before the receiver was registered; sent once the service is up
    public static List<String> pendingMessages = new ArrayList<String>();
    Boolean sending = false;
    private boolean connected = false;

    /**
     * Set in onCreate; sendMessage does nothing while this is false.
     */
    public static Boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logWithContext(serviceContext, logTag, "SendMessageService", "starting");
        serviceContext = getApplicationContext();
        // serviceContext is the application context; serviceInstance is this service and is what
        // the client is built with.
        serviceInstance = this;
        phoneContext = PhoneActivity.activeActivity;
        // connectApiClient builds the client from serviceInstance, so it must run after the
        // assignment above.
        connectApiClient();
        // receiverRegistered belongs to the instance and starts false, so each new service
        // instance registers messageReceiver once. onDestroy unregisters it and resets the flag.
        if (!receiverRegistered) {
            AppUtils.logWithContext(serviceContext, logTag, "SendMessageService", "registerReceiver");
            LocalBroadcastManager
                    .getInstance(serviceContext).registerReceiver(
                    messageReceiver, new IntentFilter("SendMessageService"));
            receiverRegistered = true;
        } else {
            AppUtils.logWithContext(serviceContext, logTag, "SendMessageService", "already registerReceiver");

        }

        AppUtils.putPreference(this, "SendMessageServiceOn", true);
        // running is set before the flush because sendMessage ignores every call until it is true.
        running = true;
        for (String message : pendingMessages) {
            sendMessage(message);
        }
        // Clearing after the loop, not inside it, avoids changing the list while iterating over
        // it.
        pendingMessages.clear();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logWithContext(serviceContext, logTag, "SendMessageService", "onStartCommand");
        // START_STICKY lets the system recreate the service after it is killed, and so run
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are cleared so that other code sees the service as stopped. The static client
        // and peerNode are kept.
        AppUtils.putRuntimeFlag(serviceContext, "SendMessageServiceRunning", false);
        AppUtils.putPreference(serviceContext, "SendMessageServiceOn", false);
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(serviceContext).unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private static void sendStartMessages() {
        // Runs on a background thread because await blocks until the node list is returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppUtils.logWithContext(serviceContext, logTag, "sendStartMessage", "sendStartMessage");
                NodeApi.GetConnectedNodesResult getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                for (final Node node : connectedNodes) {
                    AppUtils.logWithContext(serviceContext, logTag, "Node: ", node.getId());
                    // A "/start" message with no payload goes to every connected node. Each
                    // completion callback stores its node as peerNode whatever the send status, so
                    // later sends can target one node directly.
                    PendingResult<MessageApi.SendMessageResult> start = Wearable.MessageApi
                            .sendMessage(apiClient, node.getId(), "/start", null);
                    start.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult result) {
                            AppUtils.logWithContext(serviceContext, logTag, "connectDevice", "Our callback is done.");
                            peerNode = node;

                        }
                    });
                }
                return null;
            }
        }.execute();
    }




    /**
     * Replaces any existing static client with a new one built on serviceInstance, starts an
     * asynchronous connect and at once queues the "/start" broadcast. The static callers depend on
     * onCreate having set serviceInstance.
     */
    private static void connectApiClient() {
        apiClient = new GoogleApiClient.Builder(serviceInstance).addApi(Wearable.API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult pResult) {
                        // Only an out-of-date Play services failure is handled, by showing a toast
                        // and storing a "playserviceoutofdate" flag. The check searches the
                        // result's string form for the code name, and other failures are ignored
                        // here.
                        if (pResult.toString().contains("SERVICE_VERSION_UPDATE_REQUIRED")) {
                            AppUtils.showToast(serviceContext, R.string.servicetoupdate);
                            AppUtils.putPreference(serviceContext, "playserviceoutofdate", true);

                        }
                    }
                })
                .build();
        apiClient.connect();
        sendStartMessages();
    }


    /**
     * Entry point for text. With running false the call does nothing, and with no client it builds
     * and connects one. Otherwise the text goes to sendMessageToPeer.
     */
    public static void sendMessage(final String pData) {
        AppUtils.logFlag(logTag, "sendMessage mGoogleApiClient == null", apiClient == null);
        AppUtils.logFlag(logTag, "sendMessage isrunningl", running);
        if (running) {
            if (apiClient == null) {
                connectApiClient();
            } else {
                sendMessageToPeer(pData);

            }
        }
    }


    /**
     * Sends one text as a Wear message path on the thread pool, and skips it when it equals the
     * last text stored under "lastsentmessage". For example, sending "abc" twice in a row sends
     * only the first, while "abc", "x", "abc" sends all three. The stored text is updated once a
     * send is started, without waiting for its result. Exceptions thrown while queuing the task
     * are logged and swallowed.
     */
    public static void sendMessageToPeer(final String message) {
        try {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The duplicate check compares the raw text, not the suffixed path, so the
                    // counter does not let a repeat through.
                    if (!AppUtils.getStoredString("lastsentmessage").equals(message)) {
                        // The suffix cycles 0..99. For example, "abc" sent when the counter is 2
                        // gives the path "abc$2". After 99 the counter wraps back to 0.
                        // The path is this task's own: currentMessagePath is shared by all the
                        // sender's tasks, which run at once.
                        final String messagePath = message + "$" + String.valueOf(messageCounter);
                        // currentMessagePath holds the path from whichever task set it most
                        // recently.
                        currentMessagePath = messagePath;
                        messageCounter++;
                        if (messageCounter > 99) {
                            messageCounter = 0;
                        }
                        AppUtils.logFlagWithContext(serviceContext, logTag, "sendMessage3  peerNode = null", peerNode == null);
                        // With no known peer, the message goes to every connected node and a node
                        // is remembered from the callback. With no nodes connected, nothing is
                        // sent and the payload is not stored.
                        if (peerNode == null) {
                            AppUtils.logWithContext(serviceContext, logTag, "sendMessage3 4", "sendMessage3 4");
                            NodeApi.GetConnectedNodesResult getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                            List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                            if (connectedNodes.isEmpty()) {
                                return null;
                            }
                            for (final Node node : connectedNodes) {
                                PendingResult<MessageApi.SendMessageResult> start = Wearable.MessageApi
                                        .sendMessage(apiClient, node.getId(), messagePath, null);
                                start.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                    @Override
                                    public void onResult(MessageApi.SendMessageResult result) {
                                        AppUtils.logWithContext(serviceContext, logTag, "connectDevice", "sendMessage2 callback is done.");
                                        peerNode = node;

                                    }
                                });
                            }
                        } else {
                            // The send to the known peer runs on its own thread. Its callback only
                            // logs the status, so a failed send is not retried and the text still
                            // counts as last sent.
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    AppUtils.logWithContext(serviceContext, logTag, "sendMessage3 5", "sendMessage3 5");
                                    PendingResult<MessageApi.SendMessageResult> start = null;
                                    try {
                                        start = Wearable.MessageApi.sendMessage(apiClient, peerNode.getId(),
                                                messagePath, null);
                                        AppUtils.log(logTag, "peerNode.getId()", peerNode.getId());
                                        start.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                            @Override
                                            public void onResult(MessageApi.SendMessageResult result) {
                                                AppUtils.logWithContext(serviceContext, logTag, "sendMessage2", result.getStatus().toString());
                                                com.google.android.gms.common.api.Status status = result.getStatus();
                                                AppUtils.log(logTag, "Status", status.toString());
                                                AppUtils.logFlag(logTag, "!= WearableStatusCodes.SUCCESS", status.getStatusCode() != WearableStatusCodes.SUCCESS);
                                            }
                                        });
                                    } catch (NullPointerException e) {
                                        AppUtils.log(logTag, "NullPointerException", e.toString());
                                    }
                                }
                            });
                            t.start();


                        }

                        // This line is reached whether the text went to one peer or to all nodes,
                        // but not when no node was connected, so that text can be sent again
                        // later.
                        AppUtils.storeString(serviceContext, "lastsentmessage", message);
                    } else {
                        AppUtils.logWithContext(serviceContext, logTag, "sendMessage2", "oldmessage");
                    }


                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            AppUtils.log(logTag, "sendMessage3 Exception", e.toString());
        }

    }

    /**
     * Receives local broadcasts on action "SendMessageService". The "Message" extra must be
     * present and picks the job. "Send" forwards the "Data" extra, which must then be present,
     * through sendMessage. "testimage" and "sendWebPage" push data items, and other values are
     * ignored.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String data;
            String message = intent.getStringExtra("Message");
            String swn = intent.getStringExtra("sbox");
            if (AppUtils.isNotEmpty(swn)) {
                PairList sb = new PairList(swn);
            }


            if (message.equals("Send")) {
                data = intent.getStringExtra("Data");
                // Only the first ten characters are logged: "hello world!" logs "hello worl", and
                // shorter data is logged whole.
                AppUtils.logWithContext(context, logTag, "Send", data.substring(0, Math.min(10, data.length())));
                sendMessage(data);

            } else if (message.equals("testimage")) {
                sendTestImage();

            } else if (message.equals("sendWebPage")) {
                sendWebPage();

            }


        }
    };
    Boolean receiverRegistered = false;

    /**
     * Puts the cached web page as a data item at "/newwebpage". The timestamp makes each put
     * differ from the last, because the Data API reports only items whose contents changed. The
     * callback only logs success or failure.
     */
    private void sendWebPage() {
        String webPageContent = AppUtils.loadCachedString(serviceContext, R.string.webcache, R.string.webpage);
        String wpath = "/newwebpage";
        PutDataMapRequest dataMap = PutDataMapRequest.create(wpath);
        dataMap.getDataMap().putString("webpage", webPageContent);
        dataMap.getDataMap().putString("time", AppUtils.getTimestamp());
        PutDataRequest request = dataMap.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult =
                Wearable.DataApi.putDataItem(apiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                if (!result.getStatus().isSuccess()) {
                    AppUtils.logWithContext(serviceContext, logTag, "sendWebPage", "echec");
                } else {
                    AppUtils.logWithContext(serviceContext, logTag, "sendWebPage", "succes");

                }
            }
        });
    }

    /**
     * Puts a test data item at "/testpic" that holds a title, a timestamp and a bitmap compressed
     * to JPEG at quality 50 under "BACKGROUND_IMAGE". Like sendWebPage, it uses the static client
     * and only logs the outcome.
     */
    private void sendTestImage() {
        String wpath = "/testpic";
        PutDataMapRequest dataMap = PutDataMapRequest.create(wpath);
        dataMap.getDataMap().putString("titre", "here is the pic");
        dataMap.getDataMap().putString("time", AppUtils.getTimestamp());
        //retrieve picture
        Bitmap icon = AppUtils.getBitmap(serviceContext, "whatsappicone");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        dataMap.getDataMap().putByteArray("BACKGROUND_IMAGE", stream.toByteArray());


        PutDataRequest request = dataMap.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult =
                Wearable.DataApi.putDataItem(apiClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                if (!result.getStatus().isSuccess()) {
                    AppUtils.logWithContext(serviceContext, logTag, "askWatchForUpdate", "echec");
                } else {
                    AppUtils.logWithContext(serviceContext, logTag, "askWatchForUpdate", "succes");

                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // These three callbacks keep the connected flag in step with the connection events they
        // receive.
        connected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connected = false;

    }


    /**
     * Streams a file to a Wear node over a channel named by path. It runs on the thread pool
     * because each await blocks. The uri is resolved on the caller's thread before the task
     * starts. If the client is not connected at the moment of the check, nothing is sent and no
     * retry follows.
     */
    public static void sendOverChannel(final String path) {
        AppUtils.log(logTag, "sendOverChannel path", path);
        final Uri uri = AppUtils.getUri(path);
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    if (apiClient == null) {
                        connectApiClient();
                    }
                    if (apiClient.isConnected()) {
                        NodeApi.GetConnectedNodesResult getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(apiClient).await();
                        List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                        if (connectedNodes.size() > 0) {
                            // The first connected node wins. With none connected, a peerNodeId
                            // from an earlier call is reused, and if none was ever set the send is
                            // skipped.
                            peerNodeId = connectedNodes.get(0).getId();
                        }
                        if (peerNodeId != null) {
                            ChannelApi.OpenChannelResult result =
                                    Wearable.ChannelApi.openChannel(apiClient, peerNodeId, path).await();
                            Channel channel = result.getChannel();
                            if (!result.getStatus().isSuccess() || channel == null) {
                                return null;
                            }

                            channel.sendFile(apiClient, uri);
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            AppUtils.log(logTag, "sendMessage3 Exception", e.toString());
        }

    }
}
