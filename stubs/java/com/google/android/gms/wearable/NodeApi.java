package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' NodeApi: this device is the data layer's one node.

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class NodeApi {

    public interface GetLocalNodeResult {
        Node getNode();
    }

    NodeApi() {
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        final Node node = new Node() {
            @Override
            public String getId() {
                return DataLayer.LOCAL_NODE_ID;
            }
        };
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            @Override
            public Node getNode() {
                return node;
            }
        });
    }
}
