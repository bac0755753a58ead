/*
 * Builds the app-wide objects when the process starts and hands them out statically: the menu with
 * its parser, a Volley image loader over an in-memory cache, and the white and black lists that
 * MainWebView reads. The static getters return null until onCreate has run. The lists stay null
 * until they are set, and MainWebView then applies no check for them.
 */
package de.zalrivel;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.zalrivel.menuxml.XmlMenu;
import de.zalrivel.menuxml.XmlMenuParser;
import de.zalrivel.service.Crashanalytic;

public class MyApplication extends Application {
    private static final String TRACKING_ID = "UA-00000000-0";
    /**
     * Counted in entries, not bytes, because the LruCache below does not override sizeOf. At most
     * 20 bitmaps are kept, and the least recently used one is dropped first.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static XmlMenu xmlMenu;
    private static ImageLoader imageLoader;
    private static String whitelist;
    private static String blacklist;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        new Crashanalytic(this);
        xmlMenu = new XmlMenu();
        xmlMenu.setXmlMenuParser(new XmlMenuParser());
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static XmlMenu getXmlMenu() {
        return xmlMenu;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static String getWhitelist() {
        return whitelist;
    }

    public static void setWhitelist(String whitelist) {
        MyApplication.whitelist = whitelist;
    }

    public static String getBlacklist() {
        return blacklist;
    }

    public static void setBlacklist(String blacklist) {
        MyApplication.blacklist = blacklist;
    }

    /**
     * Synchronized so that threads calling at the same moment share one tracker, which is created
     * on the first call.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
