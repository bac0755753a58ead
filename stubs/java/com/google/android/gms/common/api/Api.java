/*
 * Stand-in for a Google Play services API key such as Wearable.API.
 */
package com.google.android.gms.common.api;

public class Api {
}
