package com.google.android.gms.wearable;

// Stand-in (stubs/) for Play Services' DataEventBuffer: the events of one change, released by
// close().

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(DataEvent... events) {
        this.events = new ArrayList<>(Arrays.asList(events));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void close() {
        events.clear();
    }
}
