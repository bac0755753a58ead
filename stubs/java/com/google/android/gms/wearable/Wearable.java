/*
 * Stand-in for Google Play services' wearable API, which needs the Play services app and a paired
 * watch: the watch is one connected node that keeps what is sent to it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final Node WATCH = new Node("watch");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
