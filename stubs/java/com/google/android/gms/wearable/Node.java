/*
 * Stand-in for a device reached through Google Play services' wearable API.
 */
package com.google.android.gms.wearable;

public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
