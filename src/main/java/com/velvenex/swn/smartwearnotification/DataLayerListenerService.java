/*
 * Receives data items, messages and file channels from a paired wearable and turns them into app
 * actions through AppUtils. Changed data items on /testpic and /newwebpage are saved as an image
 * or a webpage, but only once setup is done. Each message marks the watch as connected, has its
 * counter suffix removed and is dispatched by its content in handleMessage. sendMessage replies to
 * the node that sent the last message, so onMessageReceived must have set sourceNodeId first.
 * onChannelOpened and onInputClosed share the path field: the first saves the incoming file at the
 * channel's path, and the second reacts to that file once the transfer finishes.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.velvenex.swn.link.store.WearMessage;

import java.io.File;
import java.io.IOException;

public class DataLayerListenerService extends WearableListenerService {
	private String logTag = "DataLayerListenerService";
	public static Context serviceContext;
	private GoogleApiClient apiClient;
	private String sourceNodeId;
	/**
	 * storeSentMessages controls whether outgoing messages are stored, and messageCounter numbers
	 * each sent message, starting at zero for every service instance.
	 */
	Boolean storeSentMessages = true;
	Boolean isEnabled = false;
	int messageCounter = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is connected once here and reused by sendMessage and by channel file
		// transfers.
		apiClient = new GoogleApiClient.Builder( this).addApi( Wearable.API).build();
		apiClient.connect();
		// This field is static so other code can reach the service as a Context, and it is set
		// only after onCreate has run.
		serviceContext = this;
		Log.d( "DataLayerSample", "onDataChanged: WearableListenerService");
		AppUtils.log( serviceContext, logTag, "DataLayerListenerService", "launcherwear");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.log( serviceContext, logTag, "DataLayerListenerService", "onDestroy");
	}

	@Override
	public void onDataChanged( DataEventBuffer dataEvents) {
		AppUtils.log( serviceContext, logTag, "onDataChanged", "onDataChanged");
		for( DataEvent event: dataEvents) {

			// Only changed items are handled and deletions are ignored, and nothing is saved until
			// setup is done.
			if( event.getType() == DataEvent.TYPE_CHANGED) {
				DataMap dataMap = DataMapItem.fromDataItem( event.getDataItem()).getDataMap();
				String path = event.getDataItem().getUri().getPath();

				if( AppUtils.isSetupDone( serviceContext)) {
					if( path.equalsIgnoreCase( "/testpic")) {
						showTestPicture( dataMap);
					} else if( path.equalsIgnoreCase( "/newwebpage")) {
						showWebpage( dataMap);
					}
				}
			}
		}
	}

	private void showWebpage( DataMap dataMap) {
		String webpage = dataMap.getString( "webpage");
		AppUtils.logInt( serviceContext, logTag, "webpage.length()", webpage.length());
		AppUtils.saveWebpage( serviceContext, webpage, R.string.webpage, R.string.webcache);
		AppUtils.log( serviceContext, logTag, "webpagex", webpage);
	}

	private void showTestPicture( DataMap dataMap) {
		String title = dataMap.getString( "titre");
		AppUtils.log( serviceContext, logTag, "title", title);

		byte[] byteArray = dataMap.getByteArray( "BACKGROUND_IMAGE");
		// The bytes are decoded as one whole image, which is always saved under the same name,
		// /sws/test.jpg.
		Bitmap bitmap = BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length);

		AppUtils.logInt( serviceContext, logTag, "bitmap.getHeight()", bitmap.getHeight());
		String cacheFileName = "/sws/" + "test.jpg";
		AppUtils.saveBitmap( bitmap, cacheFileName);
	}

	@Override
	public void onMessageReceived( MessageEvent messageEvent) {
		
		AppUtils.logMessage( logTag, "onMessageReceived00","onMessageReceived");
		// Any incoming message counts as proof that the watch is connected. The isconnected
		// preference changes only on the false-to-true transition, and command 4 is sent only then
		// and only if the service is enabled.
		if( !AppUtils.getBoolean( "isWatchConnected", false))
			AppUtils.putBoolean( "isWatchConnected", true);
		if( !AppUtils.getPrefBoolean( serviceContext, "isconnected", false)) {
			AppUtils.putPrefBoolean( serviceContext, "isconnected", true);
			
			if( AppUtils.isServiceEnabled( serviceContext)) {
				AppUtils.sendServiceCommand( serviceContext, 4, 0);
			}
		}

		// Remembered so that sendMessage can reply to whichever node sent the last message.
		sourceNodeId = messageEvent.getSourceNodeId();
		handleMessage( messageEvent.getPath());
		if( messageEvent.getPath().equals( "/start-activity")) {
			AppUtils.log( this, logTag, "onMessageReceived", "onMessageReceived");
		}
	}

	/**
	 * Set on every connection and never cleared by onPeerDisconnected.
	 */
	Node connectedPeer;

	@Override
	public void onPeerConnected( Node p) {
		super.onPeerConnected( p);
		connectedPeer = p;

		AppUtils.logMessage( "connectionstate", "onPeerConnected", "onPeerConnected");
		AppUtils.logBoolean("connectionstate", "onPeerConnected isNearby", p.isNearby());

		AppUtils.putBoolean( "isNearby", p.isNearby());
		AppUtils.putBoolean( "isWatchConnected", true);
		AppUtils.setWatchConnected( true);

		Log.e( "DataLayerSample", "onPeerConnected: " );
		String id = p.getId();
		String name = p.getDisplayName();
		AppUtils.putPrefBoolean( serviceContext, "isconnected", true);
		// Unlike onMessageReceived and onPeerDisconnected, this path sends command 4 without
		// checking whether the service is enabled.
		AppUtils.sendServiceCommand( serviceContext, 4, 0);
		AppUtils.log( this, logTag, "Connected peer name & ID: ", name + "|" + id);
	}

	@Override
	public void onPeerDisconnected( Node p) {
		super.onPeerDisconnected( p);
		AppUtils.setWatchConnected( false);

		AppUtils.logMessage( "connectionstate", "onPeerDisconnected", "onPeerDisconnected");
		AppUtils.putBoolean( "isWatchConnected", false);

		String id = p.getId();
		String name = p.getDisplayName();
		AppUtils.putPrefBoolean( serviceContext, "isconnected", false);
		if( AppUtils.isServiceEnabled( serviceContext)) {
			AppUtils.sendServiceCommand( serviceContext, 4, 0);
		}
		AppUtils.log( this, logTag, "DisConnected peer name & ID: ", name + "|" + id);
	}

	private void handleMessage( String message) {

		// Drop the counter suffix appended by the sender
		int pos = message.lastIndexOf( "$");
		// The split uses the last $, so "a$b$7" becomes "a$b", and a message without $ is kept
		// whole.
		if( pos != -1) {
			message = message.substring( 0, pos);
		}
		// For long messages, only the first 499 characters are logged.
		if( message.length() < 500) {
			AppUtils.log( serviceContext, logTag, "received message", message);
		} else {
			AppUtils.log( serviceContext, logTag, "received message", message.substring( 0, 499));
		}

		// The text stored here already has its counter suffix removed.
		if( AppUtils.isServiceEnabled( serviceContext)) {
			AppUtils.storeReceivedMessage( serviceContext, message);
		}

		// /start is always answered with ok. Before setup, it only raises the FirstLaunch init
		// broadcast, and only while the first launch is not done. After setup, it also sends SMS
		// to linked contacts and, when firstwearrun is set, sends the app list.
		if( message.equals( "/start")) {
			if( AppUtils.isSetupDone( serviceContext)) {
				AppUtils.sendToWear( serviceContext, "ok");
				AppUtils.log( serviceContext, logTag, "SendSMStoLinked", "ok");
				AppUtils.sendSmsToLinked( serviceContext);
				if( AppUtils.getPrefBoolean( serviceContext, "firstwearrun", false)) {
					AppUtils.sendToWear( serviceContext, "remoteallApp/" + AppUtils.getAppList( serviceContext));
				}
			} else {
				AppUtils.sendToWear( serviceContext, "ok");
				if( !AppUtils.getPrefBoolean( serviceContext, "firstlaunchdone", false)) {
					AppUtils.sendLocalBroadcast( serviceContext, "FirstLaunch", "Message", "init");
				}
			}
		} else if( message.equals( "ok")) {
		} else if( message.startsWith( "curpref")) {
			// Drops the seven-character curpref prefix plus one separator character, so
			// "curpref:x" passes on "x".
			message = message.substring( 8);

			AppUtils.applyPreferences( serviceContext, message);
		} else if( message.startsWith( "updatehotzone")) {
			AppUtils.sendLocalBroadcast( serviceContext, "AppOverlayService", "Message",
					"update");
		} else {
			message.substring( 0, message.length() - 1);

			// Any other message is parsed as a WearMessage and handed to AppUtils.
			WearMessage m = new WearMessage( serviceContext, message);
			AppUtils.handleWearMessage( serviceContext, m);
		}

	}

	/**
	 * Sending happens in a background AsyncTask. A message equal to the last one sent, as kept in
	 * the lastsentmessage preference, is skipped entirely.
	 */
	public void sendMessage( final String message) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground( Void... args) {
				
				String old = AppUtils.getPrefString( serviceContext, "lastsentmessage", "");
				if( !old.equals( message)) {
					// With messageCounter at 3, "ping" goes out as "ping$3", and the receiving
					// side strips this suffix again in handleMessage. The counter only increases
					// for messages that are actually sent.
					String numberedMessage = message + "$" + String.valueOf( messageCounter);
					messageCounter++;
					if( AppUtils.isServiceEnabled( serviceContext) & storeSentMessages)
						AppUtils.storeSentMessage( serviceContext, message);

					if( message.length() < 500) {
						AppUtils.log( serviceContext, logTag, "sendMessage", message);
					} else {
						AppUtils.log( serviceContext, logTag, "sendMessage", message.substring( 0,
								499));
					}

					// The target is the node that sent the last received message, and the result
					// callback ignores the outcome.
					Wearable.MessageApi.sendMessage( apiClient, sourceNodeId, numberedMessage, null).setResultCallback(
							new ResultCallback<MessageApi.SendMessageResult>() {
								@Override
								public void onResult( MessageApi.SendMessageResult sendMessageResult) {
								}

							});
					// The preference is updated right after the send is queued, whatever its
					// result, so an immediate repeat of the same text is dropped.
					AppUtils.putPrefString( serviceContext, "lastsentmessage", message);
				} else {
					AppUtils.log( serviceContext, logTag, "sendMessage2", "oldmessage");
				}

				return null;
			}
		}.execute();

	}

	/**
	 * Shared with onInputClosed, which reads path once the transfer completes, so a second channel
	 * opening in between replaces it.
	 */
	File file;
	String path;

	@Override
	public void onChannelOpened( Channel channel) {

		AppUtils.logMessage( logTag, "onChannelOpened", channel.getPath());
		path = channel.getPath();
		// The channel path is used directly as the local file path. If createNewFile throws, the
		// exception is ignored and the transfer still starts.
		file = new File( path);
		try {
			file.createNewFile();
		} catch( IOException e) {
		}
		// Passing false overwrites the file instead of appending to it.
		channel.receiveFile( apiClient, Uri.fromFile( file), false);
	}

	@Override
	public void onInputClosed( Channel channel, int i, int i1) {

		// Nothing happens unless an activity is current, because the reaction runs on that
		// activity's UI thread.
		if( MyApp.currentActivity != null) {
			MyApp.currentActivity.runOnUiThread( new Runnable() {
				public void run() {

					AppUtils.logMessage( logTag, "File received! filename", path);
					// A WhatsApp.mp3 file triggers its own handler. The received file is also
					// played when its path contains the configured incoming sound name.
					if( path.contains( "WhatsApp.mp3")) {
						AppUtils.onWhatsAppSoundReceived();
					}
					String soundToPlay = AppUtils.getString( "IncomingSoundtoPlay",
							"");
					AppUtils.logMessage( logTag, "soudtoplay", soundToPlay);
					if( path.contains( soundToPlay))
						MyApp.playAssetSound( soundToPlay, true);
				}
			});
		}

	}

	/**
	 * Local broadcasts whose Message is "Send" forward their Data extra to sendMessage, and other
	 * message types are only logged.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context c, Intent intent) {
			Bundle extras = intent.getExtras();
			String messageType = extras.getString( "Message");
			AppUtils.log( c, logTag, "BroadcastReceiver", messageType);
			if( messageType.equals( "Send")) {
				String messageToSend = extras.getString( "Data");
				sendMessage( messageToSend);

			}
		}
	};

}
