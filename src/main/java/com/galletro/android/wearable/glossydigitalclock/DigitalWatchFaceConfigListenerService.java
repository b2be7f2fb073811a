/*
 * Receives Wearable API messages and, for the config path, decodes the payload into a DataMap. It
 * then passes that map, with a connected GoogleApiClient, to
 * DigitalWatchFaceUtil.overwriteKeysInConfigDataMap. The client is built on the first matching
 * message and connected with a blocking call of up to 30 seconds. It is kept for later messages
 * and disconnected in onDestroy. The connection callbacks only log.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

/**
 * {@link WearableListenerService} listening for watch face config messages and
 * overwriting the received keys in the config data item.
 */
public class DigitalWatchFaceConfigListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "DigitalListenerService";

    private GoogleApiClient mGoogleApiClient;
    private String myPhoneBatLevel ="0"; 
	
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Messages on any other path are ignored.
        if (messageEvent.getPath().equals(DigitalWatchFaceUtil.PATH_WITH_FEATURE)) {
	            byte[] rawData = messageEvent.getData();
	            // It's allowed that the message carries only some of the keys used in the config DataItem
	            // and skips the ones that we don't want to change.
	            DataMap configKeysToOverwrite = DataMap.fromByteArray(rawData);
	            Log.d(TAG, "Received watch face config message: " + configKeysToOverwrite);
				// The client is built lazily and reused across messages for the service's
				// lifetime.
				if (mGoogleApiClient == null) {
	                mGoogleApiClient = new GoogleApiClient.Builder(this)
	                        .addConnectionCallbacks(this)
	                        .addOnConnectionFailedListener(this)
	                        .addApi(Wearable.API)
	                        .build();
	            }
	
	            // A blocking connect must stay off the main thread, and WearableListenerService
	            // delivers messages on a background thread. If the connection fails, the message
	            // is dropped without a retry.
	            if (!mGoogleApiClient.isConnected()) {
	                ConnectionResult connectionResult =
	                        mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
	                if (!connectionResult.isSuccess()) {
	                    Log.e(TAG, "Failed to connect to GoogleApiClient.");
	                    return;
	                }
	            }
	
	            // Set the data of the item and send it out
	            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, configKeysToOverwrite);
        }
    }

    @Override
    public void onDestroy() {
        // Disconnect only a client that exists and is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // These callbacks log only when the tag is enabled for debug output.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnected: " + connectionHint);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onConnectionFailed: " + result);
        }
    }
}
