package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' MessageApi. A message to this device's node is delivered,
// on the main thread, to the WearableListenerService that the manifest declares; a message to a
// node that does not exist is dropped, as Play Services drops it.

import com.google.android.gms.common.api.GoogleApiClient;

public class MessageApi {

    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!DataLayer.LOCAL_NODE_ID.equals(nodeId)) {
            return;
        }
        final DataLayer layer = DataLayer.of(client);
        final MessageEvent event = new MessageEvent(path, data);
        DataLayer.post(new Runnable() {
            @Override
            public void run() {
                WearableListenerService service = layer.listenerService();
                if (service != null) {
                    service.onMessageReceived(event);
                }
            }
        });
    }
}
