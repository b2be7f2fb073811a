package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' DataApi: data items kept by uri (wear://node/path) in this
// device's DataLayer. Storing an item whose data changed tells every data listener with a
// TYPE_CHANGED event, on the main thread.

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult {
        Status getStatus();

        DataItem getDataItem();
    }

    DataApi() {
    }

    /**
     * Returns nothing, where Play Services returns a PendingResult of Status for the registration.
     */
    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.remove(listener);
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        return new PendingResult<>(result(DataLayer.of(client).items.get(uri.toString())));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataLayer layer = DataLayer.of(client);
        Uri uri = new Uri.Builder().scheme("wear").authority(DataLayer.LOCAL_NODE_ID)
                .path(request.getPath()).build();
        final DataItem item = new DataItem(uri, request.getData());
        DataItem previous = layer.items.put(uri.toString(), item);
        if (previous == null || !Arrays.equals(previous.getData(), item.getData())) {
            for (final DataListener listener : new ArrayList<>(layer.listeners)) {
                DataLayer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (layer.listeners.contains(listener)) {
                            listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                        }
                    }
                });
            }
        }
        return new PendingResult<>(result(item));
    }

    private static DataItemResult result(final DataItem item) {
        return new DataItemResult() {
            @Override
            public Status getStatus() {
                return new Status(Status.SUCCESS);
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
    }
}
