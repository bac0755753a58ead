package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API key such as Wearable.API.
 */
public class Api {
}
