/*
 * Stand-in for the wearable message API: a message sent through a connected client to the watch's
 * node id is kept, by its path, in received.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {
    public final List<String> received = new CopyOnWriteArrayList<String>();

    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        boolean delivered = client.isConnected() && Wearable.WATCH.getId().equals(nodeId);
        if (delivered) {
            received.add(path);
        }
        return new PendingResult<Status>(new Status(delivered));
    }
}
