/*
 * Keeps the navigation menus keyed by their source URL: load fetches each URL of the phone or
 * tablet set once, parses it with the injected parser and stores the non-null results.
 * setXmlMenuParser has to be called before load, since loadUrl uses the parser without a check.
 * reload clears the flag and loads again, replacing entries by URL, while URLs whose fetch fails
 * keep their old lists.
 */
package de.zalrivel.menuxml;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

public class XmlMenu {
    private static final String TAG = "XmlMenu";

    private XmlMenuParserAbstract xmlMenuParser;

    private final String[] urls = new String[4];
    private final String[] urlsTablet = new String[4];


    /**
     * ConcurrentHashMap rejects null keys and values, which is why only non-null item lists for
     * non-null URLs are put.
     */
    private Map<String, ArrayList<XmlMenuItem>> menus = new ConcurrentHashMap<String, ArrayList<XmlMenuItem>>();

    /**
     * Prevents a second load; it is set after every URL has been tried, even if all of them
     * failed.
     */
    private boolean loaded = false;

    public XmlMenu() {
        urls[0] = "http://m.newsportal.example/wrapper-images-mobile";
        urls[1] = "http://m.newsportal.example/wrapper-service-navigation-mobile";
        urls[2] = "http://m.newsportal.example/wrapper-navigation-mobile";
        urls[3] = "";

        urlsTablet[0] = "http://www.newsportal.example/wrapper-images-tablet";
        urlsTablet[1] = "http://www.newsportal.example/wrapper-service-navigation-tablet";
        urlsTablet[2] = "http://www.newsportal.example/wrapper-navigation-tablet";
        urlsTablet[3] = "";

    }

    public void setXmlMenuParser(final XmlMenuParserAbstract xmlMenuParser) {
        this.xmlMenuParser = xmlMenuParser;
    }

    public void load(boolean isTablet) {
        Log.d(TAG, "load()");
        if (!loaded) {
            if (!isTablet) {
                for (String url : urls) {
                    Log.d(TAG, "loading menu: " + url);
                    loadUrl(url);
                }
            } else {
                for (String url : urlsTablet) {
                    Log.d(TAG, "loading menu: " + url);
                    loadUrl(url);
                }
            }
            loaded = true;
        }

    }

    public void loadUrl(String url) {

        // A null URL, or a document that fails to load or parse, leaves the map unchanged.
        if (url != null) {
            final Document doc = XmlMenuLoader.loadMenuDocument(url);
            if (doc != null) {
                final ArrayList<XmlMenuItem> items = xmlMenuParser.parseMenuStr(doc, url);
                if (items != null) {
                    Log.d(TAG, "put menu to map: " + url);
                    menus.put(url, items);
                }
            }
        }
    }

    public void reload(boolean isTablet) {
        Log.d(TAG, "reload()");
        loaded = false;
        load(isTablet);
    }

    /**
     * Returns null for a URL never loaded successfully; the key has to be the exact URL string
     * used by load.
     */
    public ArrayList<XmlMenuItem> getItems(String what) {

        return menus.get(what);
    }

}
