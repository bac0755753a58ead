/*
 * A scroll-observable WebView that intercepts URLs marked for external opening. Each loadUrl and
 * postUrl override checks for the openExternal=1 marker and, if present, hands the URL to another
 * app through an ACTION_VIEW intent instead of loading it in the view. Any other URL loads
 * normally with its headers or post data.
 */
package de.zalrivel.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import java.util.Map;

public class URLCatchWebView extends ObservableWebView {

    public URLCatchWebView(Context context) {
        super(context);
    }

    public URLCatchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLCatchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // A null URL is ignored and nothing loads.
        if (url != null) {
            if (checkIfModalURL(url))
                openModal(url);
            else
                super.loadUrl(url, additionalHttpHeaders);
        }
    }


    @Override
    public void loadUrl(String url) {
        if (checkIfModalURL(url))
            openModal(url);
        else
            super.loadUrl(url);
    }


    @Override
    public void postUrl(String url, byte[] postData) {
        // For a marked URL the post data is dropped; only the URL goes into the intent.
        if (url != null) {
            if (checkIfModalURL(url))
                openModal(url);
            else
                super.postUrl(url, postData);
        }
    }


    /**
     * checks if modal url
     *
     * @param url
     * @return bool
     */
    private boolean checkIfModalURL(String url) {
        // Matches the marker anywhere in the string, e.g. a query of page=2&openExternal=1 opens
        // externally.
        return url.contains("openExternal=1");
    }


    /**
     * opens url in external Browser
     *
     * @param urlString
     */
    private void openModal(String urlString) {
        Log.d("openModal", "d" + urlString);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        // Starts an ACTION_VIEW intent from the view's context; a non-Activity context needs the
        // new-task flag, and a URL that no app handles is only logged.
        if (!(getContext() instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.d("openModal", "no app for " + urlString);
        }
    }
}
