package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' NodeApi: this device is the data layer's one node, and no
// other device is connected to it here.

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public interface GetLocalNodeResult {
        Node getNode();
    }

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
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

    /** The nodes of the other devices connected to this one: none, as no other device is here. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<>();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }
        });
    }
}
