/*
 * Stand-in for the wearable data API: a data item put through a connected client reaches the
 * watch, which keeps the newest item per path in items.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataApi {
    public final Map<String, DataMap> items = new ConcurrentHashMap<String, DataMap>();

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        boolean delivered = client.isConnected();
        if (delivered) {
            items.put(request.getPath(), request.getDataMap());
        }
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(delivered)));
    }
}
