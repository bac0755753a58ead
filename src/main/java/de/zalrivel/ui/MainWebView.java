/*
 * Web view that marks requests as coming from the app with a query parameter and an X-Client
 * header, reports page start, end and errors to one listener, and hands links to other apps when
 * the menu's lists say so. init must run before pages load, because it installs the client that
 * feeds the listener and does the link check. Touch events also drive the optional scroll
 * callbacks.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.zalrivel.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's web view: loads pages as the app client, reports loading to a listener and sends
 * addresses outside the menu's white list (or on its black list) to another app.
 */
public class MainWebView extends URLCatchWebView {

    private static final String CLIENT_PARAM = "x-client=app";

    public interface ScrollCallbacks {
        void onScrollStarted();

        void onScrollStopped();
    }

    public interface WebViewListener {
        void onLoadFinished(boolean wasSuccessful, String url);

        void onShareRequest(String url);

        void onStartLoading(String url);

        void onReceivedError(int errorCode, String description, String failingUrl);
    }

    private ScrollCallbacks scrollCallbacks;

    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, as in flight mode, counts as offline.
        return info != null && info.isConnected();
    }

    public static String prepareUrl(String url) {
        if (url.contains(CLIENT_PARAM)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + CLIENT_PARAM;
    }

    public void init(String homeUrl, final WebViewListener listener, String userAgent) {
        getSettings().setJavaScriptEnabled(true);
        // Keeps the default user agent and adds the app's text after a space, so the server sees
        // both.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + userAgent);
        setWebViewClient(new WebViewClient() {
            // Set by an error and cleared at each page start, so onLoadFinished reports failure
            // only for errors since the current load began.
            private boolean failed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                listener.onStartLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onLoadFinished(!failed, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                listener.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the address itself; returning
                // false lets it load in place.
                if (openLinkExternal(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Needed because the view's context need not be an activity, and starting an
                    // activity from another kind of context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    public void loadWithHeaders(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        // Sent as a header in addition to the query parameter that prepareUrl adds.
        headers.put("X-Client", "app");
        loadUrl(prepareUrl(url), headers);
    }

    public boolean openLinkExternal(String url) {
        String whitelist = MyApplication.getWhitelist();
        // A black-list match always sends the address out. Otherwise, a white list that is set
        // sends out every address matching none of its entries. Example: with white list
        // "news.example" and black list "/anzeigen", ".../anzeigen" goes out,
        // "news.example/politik" stays, and "other.example/x" goes out.
        return containsEntry(url, MyApplication.getBlacklist()) || (whitelist != null && !containsEntry(url, whitelist));
    }

    /** Whether the address contains one of the entries of the comma-joined list (none when null). */
    private static boolean containsEntry(String url, String list) {
        if (list != null) {
            // Entries are plain substrings, not patterns. Empty entries from doubled or trailing
            // commas are skipped, because every address contains the empty string.
            for (String entry : list.split(",")) {
                if (!entry.isEmpty() && url.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCallbacks(ScrollCallbacks scrollCallbacks) {
        this.scrollCallbacks = scrollCallbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollCallbacks != null) {
            // Down and move count as scrolling, and up and cancel as its end. The event is always
            // passed on so the web view still scrolls.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollCallbacks.onScrollStarted();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollCallbacks.onScrollStopped();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
